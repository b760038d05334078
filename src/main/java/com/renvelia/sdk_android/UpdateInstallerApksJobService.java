/*
 * Sends installer APK data in a one-off background job that UpdateJobService schedules after each
 * update run. makeJob builds the job only when RenveliaDBUtils reports stored reports. At start
 * the job does nothing unless UpdateJobService has recorded a completed analysis; otherwise it
 * runs UpdateInstallersApksCommand on a new thread and asks for a retry if that fails.
 */
package com.renvelia.sdk_android;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.renvelia.sdk_android.domain.commands.UpdateInstallersApksCommand;
import com.renvelia.sdk_android.tools.RenveliaDBUtils;
import com.renvelia.sdk_android.tools.TimeUtils;

public class UpdateInstallerApksJobService extends JobService {
  private static final String TAG = "UpdateInstallerApksJS";

  /**
   * Returning false tells the dispatcher no work is pending, so without a completed analysis the
   * job ends and is not retried.
   */
  @Override public boolean onStartJob(JobParameters job) {
    if (UpdateJobService.isAnalysisCompleted(this)) {
      task(job).start();
      return true;
    } else {
      return false;
    }
  }

  private Thread task(final JobParameters job) {
    return new Thread(new Runnable() {
      @Override public void run() {
        Log.d(TAG, "start task");
        // Reports are checked again at run time; if none are present the job ends without asking
        // for a retry.
        if (!RenveliaDBUtils.hasReports(getBaseContext())) {
          Log.e(TAG, getBaseContext().getString(R.string.error_not_data));
          jobFinished(job, false);
        } else {
          boolean isSuccessful =
              new UpdateInstallersApksCommand(getBaseContext()).execute();
          // A false result asks for a retry under exponential backoff.
          if (isSuccessful) {
            jobFinished(job, false);
          } else {
            jobFinished(job, true);
          }
        }
        Log.d(TAG, "stop task");
      }
    });
  }

  public static Job makeJob(Context context,
      FirebaseJobDispatcher dispatcher) {
    // A job is made only when there are reports, the only case in which its task sends anything.
    return makeJob(dispatcher, RenveliaDBUtils.hasReports(context));
  }

  private static Job makeJob(
      FirebaseJobDispatcher dispatcher, boolean hasReports) {
    Log.d(TAG, "makeJob");
    if (hasReports) {
      // The window runs from two minutes to two minutes plus three hours after scheduling.
      int windowStart = TimeUtils.minutesToSeconds(2);
      int windowEnd = windowStart + TimeUtils.hoursToSeconds(3);
      Log.d(TAG, "next work start in: [" + windowStart + " - " + windowEnd + "]");
      // replaceCurrent false keeps an already pending job with this tag and its window, so
      // repeated update runs do not push it back.
      return dispatcher.newJobBuilder()
          .setService(UpdateInstallerApksJobService.class)
          .setTag(UpdateInstallerApksJobService.class.getSimpleName())
          .setRecurring(false)
          .setLifetime(Lifetime.FOREVER)
          .setTrigger(Trigger.executionWindow(windowStart, windowEnd))
          .setReplaceCurrent(false)
          .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
          .setConstraints(Constraint.ON_ANY_NETWORK)
          .build();
    } else {
      // Callers check for null and schedule nothing in that case.
      return null;
    }
  }

  @Override public boolean onStopJob(JobParameters job) {
    return true;
  }
}
