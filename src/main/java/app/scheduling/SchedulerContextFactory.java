/*
 * Supplies a new SchedulerContext on each get() call, taking one value from each of its four
 * providers at that moment.
 */
package app.scheduling;

import di.Provider;
import events.EventStore;
import tasks.TaskDatabase;

import java.util.concurrent.Executor;

public final class SchedulerContextFactory implements Provider {
    public final Provider<TaskDatabase> backendProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<EventScheduler> schedulerProvider;
    public final Provider<EventStore> eventStoreProvider;

    public SchedulerContextFactory(Provider<Executor> executor, Provider<TaskDatabase> backend, Provider<EventScheduler> scheduler, Provider<EventStore> eventStore) {
        this.executorProvider = executor;
        this.backendProvider = backend;
        this.schedulerProvider = scheduler;
        this.eventStoreProvider = eventStore;
    }

    @Override
    public final Object get() {
        // Arguments go executor first, then backend, matching SchedulerContext's constructor, even
        // though the backend provider field is declared first.
        return new SchedulerContext(this.executorProvider.get(), this.backendProvider.get(), this.schedulerProvider.get(), this.eventStoreProvider.get());
    }
}
