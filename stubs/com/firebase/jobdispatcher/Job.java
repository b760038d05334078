// Stand-in for firebase-jobdispatcher (not served by any registry): a job and its builder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    final FirebaseJobDispatcher dispatcher;
    Class<? extends JobService> service;
    String tag;
    JobTrigger trigger = Trigger.NOW;
    boolean replaceCurrent;
    RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
    int[] constraints = new int[0];
    Bundle extras;
    int attempts;

    private Job(FirebaseJobDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {
        private final Job job;

        Builder(FirebaseJobDispatcher dispatcher) {
            job = new Job(dispatcher);
        }

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        /**
         * This stub ignores the flag, so a job runs once; in firebase-jobdispatcher,
         * setRecurring(true) makes the job repeat.
         */
        public Builder setRecurring(boolean recurring) {
            return this;
        }

        /**
         * Ignored here, so jobs live only in memory; in firebase-jobdispatcher, Lifetime.FOREVER
         * keeps a job across reboots.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            job.constraints = constraints;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            job.extras = extras;
            return this;
        }

        public Job build() {
            if (job.service == null || job.tag == null) {
                throw new IllegalArgumentException("a job needs a service and a tag");
            }
            return job;
        }
    }
}
