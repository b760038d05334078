/*
 * Uploads a push-messaging token in a one-off background job. Renvelia.updateGCMToken builds the
 * job through makeJob, which puts the token into the job extras and asks for a run within the
 * first hour once any network is available. onStartJob then runs UpdateGCMCommand on a new thread
 * and reports through jobFinished whether the dispatcher should retry.
 */
package com.renvelia.sdk_android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.renvelia.sdk_android.domain.commands.UpdateGCMCommand;
import com.renvelia.sdk_android.tools.TimeUtils;

public class UpdateGCMTokenJobService extends JobService {
  private static final String TAG = "UpdateGCMTokenJobS";
  /**
   * Prefixed with TAG so that the extras key is specific to this service.
   */
  private static final String EXTRA_GCM_TOKEN = TAG + ":GCM_token";

  /**
   * Returning true tells the dispatcher that the work continues on the thread, which ends it
   * through jobFinished.
   */
  @Override public boolean onStartJob(JobParameters job) {
    task(job).start();
    return true;
  }

  private Thread task(final JobParameters job) {
    return new Thread(new Runnable() {
      @Override public void run() {
        Log.d(TAG, "start task");

        if (job.getExtras() != null && job.getExtras().containsKey(EXTRA_GCM_TOKEN)) {
          String token = job.getExtras().getString(EXTRA_GCM_TOKEN);
          try {
            UpdateGCMCommand command = new UpdateGCMCommand(getBaseContext(), token);
            boolean isSuccessful = command.execute();
            // A false result or any exception calls jobFinished with needsReschedule true, so the
            // dispatcher retries with exponential backoff.
            if (isSuccessful) {
              jobFinished(job, false);
            } else {
              jobFinished(job, true);
            }
          } catch (Exception e) {
            jobFinished(job, true);
          }
        }
        Log.d(TAG, "stop task");
      }
    });
  }

  public static Job makeJob(Context context,
      FirebaseJobDispatcher dispatcher, String gcmToken) {
    Bundle b = new Bundle();
    b.putString(EXTRA_GCM_TOKEN, gcmToken);
    return makeJob(dispatcher, b);
  }

  private static Job makeJob(
      FirebaseJobDispatcher dispatcher, Bundle b) {
    Log.d(TAG, "makeJob");
    // Window [0, one hour]: the run may start at once and must start within the hour.
    int windowStart = TimeUtils.minutesToSeconds(0);
    int windowEnd = windowStart + TimeUtils.hoursToSeconds(1);
    Log.d(TAG, "next work start in: [" + windowStart + " - " + windowEnd + "]");
    // The fixed tag plus replaceCurrent means a job for a newer token replaces a still-pending job
    // for an older one.
    return dispatcher.newJobBuilder()
        .setService(UpdateGCMTokenJobService.class)
        .setTag(UpdateGCMTokenJobService.class.getSimpleName())
        .setRecurring(false)
        .setLifetime(Lifetime.FOREVER)
        .setTrigger(Trigger.executionWindow(windowStart, windowEnd))
        .setReplaceCurrent(true)
        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
        .setConstraints(Constraint.ON_ANY_NETWORK)
        .setExtras(b)
        .build();
  }

  /**
   * Returning true asks the dispatcher to reschedule a run that was stopped before it finished.
   */
  @Override public boolean onStopJob(JobParameters job) {
    return true;
  }
}
