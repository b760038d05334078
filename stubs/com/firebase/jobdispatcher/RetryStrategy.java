// Stand-in for firebase-jobdispatcher (not served by any registry): exponential back-off, 30 s doubling up to 1 h.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    private final int initialBackoffSeconds;
    private final int maximumBackoffSeconds;

    private RetryStrategy(int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }

    long backoffMillis(int attempt) {
        long seconds = (long) initialBackoffSeconds << Math.min(attempt - 1, 20);
        return Math.min(seconds, maximumBackoffSeconds) * 1000L;
    }
}
