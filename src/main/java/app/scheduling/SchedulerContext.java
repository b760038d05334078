/*
 * Groups the executor, task database, event scheduler and event store into one object whose
 * references cannot be reassigned after construction.
 */
package app.scheduling;

import events.EventStore;
import tasks.TaskDatabase;

import java.util.concurrent.Executor;

public class SchedulerContext {
	public final Executor executor;
	public final TaskDatabase backend;
	public final EventScheduler scheduler;
	public final EventStore eventStore;

	public SchedulerContext(Executor backgroundExecutor, TaskDatabase storage, EventScheduler scheduler, EventStore eventStore) {
		executor = backgroundExecutor;
		backend = storage;
		this.scheduler = scheduler;
		this.eventStore = eventStore;
	}
}
