/*
 * Runs the main update cycle as a one-off job that schedules its own next run. If the reset
 * interval has passed since the last completed analysis, a run refetches and re-requests all APKs;
 * otherwise it only checks them. It then updates device data, queues the installer-APK job and
 * schedules the next update run, plus the upload job if nothing failed. Progress goes out as local
 * broadcasts. The shared preferences hold the completed flag that UpdateInstallerApksJobService
 * reads, along with the last reset time and the has_reports flag.
 */
package com.renvelia.sdk_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.renvelia.sdk_android.domain.commands.CheckAllAPKsCommand;
import com.renvelia.sdk_android.domain.commands.GetAllApksCommand;
import com.renvelia.sdk_android.domain.commands.RequestAllApksCommand;
import com.renvelia.sdk_android.domain.commands.UpdateDeviceCommand;
import com.renvelia.sdk_android.tools.TimeUtils;

public class UpdateJobService extends JobService {
  private static String TAG = "UpdateJobService";
  /**
   * Written by setAnalysisCompleted and setAnalysisIncompleted. It is read by isAnalysisCompleted,
   * which UpdateInstallerApksJobService and makeJob(context, dispatcher, int) use to decide
   * whether to start work now.
   */
  protected static final String PREF_ANALYSIS_COMPLETED = "analysis_completed";
  /**
   * Stored in the unit TimeUtils.milliSecondsToSeconds returns and compared against the reset
   * interval in hasToResetData.
   */
  private static final String ID_LAST_RESET = "last_reset";
  private static String PREF_SP_HASREPORTS = "has_reports";

  @Override public boolean onStartJob(JobParameters job) {
    task(job).start();
    return true;
  }

  @Override public boolean onStopJob(JobParameters params) {
    Log.d(TAG, "onStopJob");
    return true;
  }

  private Thread task(final JobParameters job) {
    return new Thread(new Runnable() {
      @Override public void run() {
        Log.d(TAG, "start Task");
        // reschedule also serves as the failure flag: sendBroadcast sends its negation as
        // isSuccessful, and true makes the next run start immediately.
        boolean reschedule = false;
        sendBroadcast(Renvelia.STARTED_UPDATE_RENVELIA, reschedule);
        if (hasToResetData()) {
          GetAllApksCommand getAllApksCommand = new GetAllApksCommand(getBaseContext(), true);
          getAllApksCommand.execute();
          if (getAllApksCommand.getStatusCode().isSuccessful()) {
            sendBroadcast(Renvelia.HAS_BASIC_DATA_UPDATE_RENVELIA, reschedule);
            // has_reports is cleared between fetching and requesting, so it is true only after a
            // request has succeeded.
            updateHasReportsFlag(false);
            RequestAllApksCommand requestAllApksCommand =
                new RequestAllApksCommand(getBaseContext(), true);
            requestAllApksCommand.execute();
            if (requestAllApksCommand.getStatusCode().isSuccessful()) {
              updateHasReportsFlag(true);
              reschedule = false;
              // Only a fully successful fetch and request records a new reset time, so after a
              // failure hasToResetData stays true for the next run.
              setAnalysisCompleted();
            } else {
              setAnalysisIncompleted();
              reschedule = true;
            }
          } else {
            setAnalysisIncompleted();
            reschedule = true;
          }
          sendBroadcast(Renvelia.FINISHED_UPDATE_RENVELIA, reschedule);
        } else {
          // Between resets only a check runs; its result is not read, and FINISHED always reports
          // success on this path.
          CheckAllAPKsCommand command = new CheckAllAPKsCommand(getBaseContext(), true);
          command.execute();
          sendBroadcast(Renvelia.FINISHED_UPDATE_RENVELIA, reschedule);
        }

        // These steps run after either branch, in this order; the upload job is queued only when
        // no step failed.
        new UpdateDeviceCommand(getBaseContext()).execute();
        programUpdateInstallersApks();
        programNextJob(reschedule);
        if (!reschedule) {
          programUploadApkJobService();
        }
        // needsReschedule is false because programNextJob has already queued the follow-up run.
        jobFinished(job, false);
        Log.d(TAG, "stop task");
      }
    });
  }

  private void setAnalysisCompleted() {
    PreferenceManager.getDefaultSharedPreferences(getBaseContext())
        .edit()
        .putLong(ID_LAST_RESET, TimeUtils.milliSecondsToSeconds(System.currentTimeMillis()))
        .putBoolean(PREF_ANALYSIS_COMPLETED, true)
        .apply();
  }

  private void setAnalysisIncompleted() {
    PreferenceManager.getDefaultSharedPreferences(getBaseContext())
        .edit()
        .putBoolean(PREF_ANALYSIS_COMPLETED, false)
        .apply();
  }

  /**
   * A reset is due if none was ever recorded (-1) or the interval has passed. For example, with
   * lastReset 1000 and resetInterval 500 it is due once the current value exceeds 1500.
   */
  private boolean hasToResetData() {
    final SharedPreferences preferences =
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    int resetInterval =
        preferences.getInt(Renvelia.ID_RESET_INTERVAL, Renvelia.DEFAULT_RESET_INTERVAL);
    long lastReset = preferences.getLong(ID_LAST_RESET, -1);
    return (lastReset == -1) || ((lastReset + resetInterval)
        < TimeUtils.milliSecondsToSeconds(System.currentTimeMillis()));
  }

  private void updateHasReportsFlag(boolean hasReports) {
    PreferenceManager.getDefaultSharedPreferences(getBaseContext())
        .edit()
        .putBoolean(PREF_SP_HASREPORTS, hasReports)
        .apply();
  }

  private void programUpdateInstallersApks() {
    FirebaseJobDispatcher dispatcher =
        new FirebaseJobDispatcher(new GooglePlayDriver(getBaseContext()));
    Job job = UpdateInstallerApksJobService.makeJob(getBaseContext(), dispatcher);
    if (job != null) {
      dispatcher.mustSchedule(job);
    }
  }

  private void programUploadApkJobService() {
    FirebaseJobDispatcher dispatcher =
        new FirebaseJobDispatcher(new GooglePlayDriver(getBaseContext()));
    Job job = UploadApksJobService.makeJob(getBaseContext(), dispatcher);
    if (job != null) {
      dispatcher.mustSchedule(job);
    }
  }

  /**
   * now=true (after a failure) retries immediately; otherwise the stored update interval sets the
   * window, and a non-positive interval schedules nothing.
   */
  private void programNextJob(boolean now) {
    Context context = getBaseContext();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    int updateInterval =
        preferences.getInt(Renvelia.ID_UPDATE_INTERVAL, Renvelia.DEFAULT_UPDATE_INTERVAL);
    FirebaseJobDispatcher dispatcher =
        new FirebaseJobDispatcher(new GooglePlayDriver(getBaseContext()));
    Job job = makeJob(dispatcher, updateInterval, now);
    if (job != null) {
      dispatcher.mustSchedule(job);
    }
  }

  /**
   * failed is inverted into the isSuccessful extra, and LocalBroadcastManager delivers only within
   * this app's process.
   */
  private void sendBroadcast(String action, boolean failed) {
    Intent intent = new Intent();
    intent.setAction(action);
    intent.putExtra("isSuccessful", !failed);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  public static boolean isAnalysisCompleted(Context mContext) {
    return PreferenceManager.getDefaultSharedPreferences(mContext)
        .getBoolean(PREF_ANALYSIS_COMPLETED, false);
  }

  /**
   * Uses DEFAULT_UPDATE_INTERVAL and ignores both context and any stored interval.
   */
  public static Job makeJob(Context context, FirebaseJobDispatcher dispatcher, boolean now) {
    return makeJob(dispatcher, Renvelia.DEFAULT_UPDATE_INTERVAL, now);
  }

  /**
   * Runs now for as long as no analysis has completed, so a first install or an analysis marked
   * incomplete starts immediately.
   */
  public static Job makeJob(Context context, FirebaseJobDispatcher dispatcher, int updateInterval) {
    boolean isAnalysisCompleted = isAnalysisCompleted(context);
    return makeJob(context, dispatcher, updateInterval, !isAnalysisCompleted);
  }

  public static Job makeJob(Context context, FirebaseJobDispatcher dispatcher, int updateInterval,
      boolean now) {
    return makeJob(dispatcher, updateInterval, now);
  }

  private static Job makeJob(
      FirebaseJobDispatcher dispatcher, int updateInterval, boolean now) {
    Log.d(TAG, "makeJob");
    // Only a timed run needs a positive interval; an immediate run is always built.
    if (!now && updateInterval <= 0) {
      return null;
    }
    int windowStart = updateInterval;
    // For example, updateInterval 100 gives the window [100, 100 + minutesToSeconds(30)] after
    // scheduling.
    int windowEnd = windowStart + TimeUtils.minutesToSeconds(30);
    Log.d(TAG, "next work start in: [" + (now ? "now" : windowStart + " - " + windowEnd) + "]");
    // An immediate run replaces a pending update job with the same tag, while a timed run leaves a
    // pending job in place.
    return dispatcher.newJobBuilder()
        .setService(UpdateJobService.class)
        .setTag(UpdateJobService.class.getSimpleName())
        .setRecurring(false)
        .setLifetime(Lifetime.FOREVER)
        .setTrigger(now ? Trigger.NOW : Trigger.executionWindow(windowStart, windowEnd))
        .setReplaceCurrent(now)
        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
        .setConstraints(Constraint.ON_ANY_NETWORK)
        .build();
  }
}
