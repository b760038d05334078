/*
 * Declares how a TransportJob is scheduled for an attempt, optionally forced, or rescheduled.
 */
package app.scheduling;

import transport.TransportJob;

public interface EventScheduler {
    void schedule(TransportJob job, int attempt, boolean force);

    void reschedule(TransportJob job, int attempt);
}
