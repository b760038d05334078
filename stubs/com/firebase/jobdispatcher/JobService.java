// Stand-in for firebase-jobdispatcher (not served by any registry): FirebaseJobDispatcher makes the
// service itself and calls onStartJob on the main thread; jobFinished(job, true) schedules a retry.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    final void start(Context context, Job job) {
        attachBaseContext(context);
        onStartJob(job);
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (needsReschedule) {
            Job retry = (Job) job;
            retry.attempts++;
            retry.dispatcher.schedule(retry, retry.retryStrategy.backoffMillis(retry.attempts));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
