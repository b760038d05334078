/*
 * Builds a new SchedulingRuntime on every get() call from nine injected providers, calling each
 * provider once per call. It keeps no instance of its own, so a caller that needs one shared
 * runtime has to hold on to the first result.
 */
package app.scheduling;

import android.content.Context;

import config.Config;
import di.Provider;
import events.EventStore;
import tasks.TaskDatabase;
import tasks.WorkScheduler;
import time.UptimeClock;

import java.util.concurrent.Executor;

public final class RuntimeFactory implements Provider {
    public final Provider<Config> configProvider;
    public final Provider<Context> contextProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<EventStore> eventStoreProvider;
    public final Provider<EventScheduler> schedulerProvider;
    public final Provider<WorkScheduler> workSchedulerProvider;
    public final Provider<UptimeClock> clockProvider;
    public final Provider<UptimeClock> uptimeClockProvider;
    public final Provider<TaskDatabase> databaseProvider;

    /**
     * Parameters come in a different order from the field declarations; get() passes the values on
     * in this constructor's order.
     */
    public RuntimeFactory(Provider<Context> context, Provider<Config> config, Provider<TaskDatabase> database, Provider<EventScheduler> scheduler, Provider<Executor> executor, Provider<EventStore> eventStore, Provider<UptimeClock> clock, Provider<UptimeClock> uptimeClock, Provider<WorkScheduler> workScheduler) {
        this.contextProvider = context;
        this.configProvider = config;
        this.databaseProvider = database;
        this.schedulerProvider = scheduler;
        this.executorProvider = executor;
        this.eventStoreProvider = eventStore;
        this.clockProvider = clock;
        this.uptimeClockProvider = uptimeClock;
        this.workSchedulerProvider = workScheduler;
    }

    @Override
    public final Object get() {
        // The two UptimeClock providers share a type, so swapping them here would still compile:
        // clockProvider goes first and uptimeClockProvider second.
        return new SchedulingRuntime(this.contextProvider.get(), this.configProvider.get(), this.databaseProvider.get(), this.schedulerProvider.get(), this.executorProvider.get(), this.eventStoreProvider.get(), this.clockProvider.get(), this.uptimeClockProvider.get(), this.workSchedulerProvider.get());
    }
}
