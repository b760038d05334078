/*
 * Receives numbered messages with a Bundle payload, logs each one at verbose level, and forwards
 * named events with their params to one of two sinks chosen by the params' _o origin key.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

import b5.a_2;
import logging.EventSink;

public class AnalyticsMessageListener implements a_2.b_2 {
    /**
     * Both sinks start null because no constructor sets them.
     */
    public EventSink crashlyticsLogger;
    public EventSink analyticsLogger;
    @Override
    public void a(int messageCode, Bundle messagePayload) {
        final String messageString = String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", messageCode, messagePayload);
        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
            Log.v("FirebaseCrashlytics", messageString, null);
        }
        final String eventName = messagePayload.getString("name");
        if (eventName == null) {
            return;
        }

        Bundle params = messagePayload.getBundle("params");
        if (params == null) {
            params = new Bundle();
        }
        final String source = params.getString("_o");
        EventSink sink;
        // Only an _o of exactly clx goes to crashlyticsLogger; a missing or other value, e.g. app,
        // goes to analyticsLogger.
        if ("clx".equals(source)) {
            sink = crashlyticsLogger;
        } else {
            sink = analyticsLogger;
        }
        if (sink != null) {
            sink.onEvent(eventName, params);
        }
    }
}
