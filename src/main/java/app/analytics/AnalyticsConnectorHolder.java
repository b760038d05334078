/*
 * Holds the analytics provider, a list of listener registrations and two logger slots that start
 * as no-op implementations, then asks the provider to run a callback once it becomes available.
 * The logger fields are volatile, so a reassignment made on another thread is seen by later
 * readers.
 */
package app.analytics;

import java.util.ArrayList;
import java.util.List;

import b5.a_2;
import components.DeferredRegistrar;
import deferred.DeferredProvider;
import eventlog.EventLogger;
import eventlog.ListenerRegistration;
import eventlog.NoOpEventLogger;
import fallback.NoOpAnalyticsLogger;
import logging.AnalyticsLogger;
import app.scheduling.CallbackAdapter;

public class AnalyticsConnectorHolder {
    public final DeferredProvider<a_2> analyticsProvider;
    public volatile AnalyticsLogger analyticsLogger;
    public volatile EventLogger eventLogger;
    public final List<ListenerRegistration> listeners;

    /**
     * Every field is assigned before the callback is registered, so if the provider runs it at
     * once it still sees a fully set up holder.
     */
    public AnalyticsConnectorHolder(DeferredProvider<a_2> analyticsProvider) {
        NoOpEventLogger eventLogger = new NoOpEventLogger();
        NoOpAnalyticsLogger logger = new NoOpAnalyticsLogger();
        this.analyticsProvider = analyticsProvider;
        this.eventLogger = eventLogger;
        this.listeners = new ArrayList<>();
        this.analyticsLogger = logger;
        ((DeferredRegistrar) analyticsProvider).whenAvailable(new CallbackAdapter(this, 3));
    }
}
