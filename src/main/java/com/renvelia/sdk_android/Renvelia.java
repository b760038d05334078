/*
 * Configures the SDK and starts its background work. Builder.with hands out one Builder, whose
 * setters fill in a Renvelia's settings. Builder.init checks the ApiSecret and calls
 * Renvelia.init. That call writes the token, identifier and settings to the default shared
 * preferences, registers a receiver for package installs and removals, and schedules the first
 * UpdateJobService run. The static helpers either read local state or queue more jobs:
 * updateGCMToken queues a token upload, while linkAnalystAccount and resetAccount change the
 * analyst flag and queue an immediate update run. UpdateJobService later reads the stored
 * intervals under the same preference keys.
 */
package com.renvelia.sdk_android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.renvelia.sdk_android.background.ChangeInAppReceiver;
import com.renvelia.sdk_android.domain.commands.LinkAnalystCommand;
import com.renvelia.sdk_android.tools.RenveliaDBUtils;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.TimeUtils;
import com.renvelia.sdk_android.tools.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Renvelia {
  private static final String TAG = "Renvelia";
  /**
   * Defaults used when the matching Builder setter is not called; UpdateJobService also falls back
   * to the two interval defaults when no value is stored.
   */
  static final int DEFAULT_UPDATE_INTERVAL = TimeUtils.hoursToSeconds(12);
  static final int DEFAULT_RESET_INTERVAL = TimeUtils.daysToSeconds(2);
  static final boolean DEFAULT_ALLOW_APKS_UPLOAD = true;
  static final boolean DEFAULT_UPLOAD_ONLY_WITH_WIFI = true;
  static final boolean DEFAULT_UPLOAD_ONLY_WHEN_IS_CHARGING = true;

  /**
   * Shared-preference keys; UpdateJobService reads ID_UPDATE_INTERVAL and ID_RESET_INTERVAL under
   * these same names, so renaming one changes what it finds.
   */
  static final String ID_UPDATE_INTERVAL = "update_interval";
  static final String ID_RESET_INTERVAL = "reset_interval";
  static final String ID_ALLOW_APKS_UPLOAD = "allow_apks_upload";
  static final String ID_UPLOAD_ONLY_WITH_WIFI = "upload_only_with_wifi";
  static final String ID_UPLOAD_ONLY_WHEN_IS_CHARGING = "upload_only_when_is_charging";
  private static final String ID_RENVELIA_IS_OPERATIONAL = "renvelia_operational";

  private Context mContext;
  private ApiSecret mApiSecret;
  private int mUpdateInterval = DEFAULT_UPDATE_INTERVAL;
  private int mResetDataInterval = DEFAULT_RESET_INTERVAL;
  private boolean mAllowApksUpload = DEFAULT_ALLOW_APKS_UPLOAD;
  private boolean mUploadOnlyWithWifi = DEFAULT_UPLOAD_ONLY_WITH_WIFI;
  private boolean mUploadOnlyWhenIsCharging = DEFAULT_UPLOAD_ONLY_WHEN_IS_CHARGING;

  @Retention(RetentionPolicy.SOURCE) public @interface RenveliaAction {
  }

  /**
   * UpdateJobService sends STARTED, HAS_BASIC_DATA and FINISHED through LocalBroadcastManager,
   * each with a boolean "isSuccessful" extra.
   */
  public static final String STARTED_UPDATE_RENVELIA = "com.renvelia.sdk_android.ACTION_STARTED_UPDATE";
  public static final String FINISHED_UPDATE_RENVELIA = "com.renvelia.sdk_android.ACTION_ENDED_UPDATE";
  public static final String HAS_BASIC_DATA_UPDATE_RENVELIA = "com.renvelia.sdk_android.ACTION_HAS_BASIC_DATA_UPDATE";
  public static final String MALWARE_DETECTED_RENVELIA = "com.renvelia.sdk_android.MALWARE_DETECTED";

  private Renvelia(Context context) {
    this.mContext = context;
  }

  /**
   * Needs setApiSecret to have been called, since mApiSecret is dereferenced here. The preferences
   * are written with apply, so the write may still be pending when programJobs runs; programJobs
   * therefore passes mUpdateInterval directly instead of reading it back.
   */
  private void init() {
    Log.d(TAG, "init");
    PreferenceManager.getDefaultSharedPreferences(mContext)
        .edit()
        .putString("sdk_token", mApiSecret.getSdkToken())
        .putString("user_identifier", mApiSecret.getUserIdentify())
        .putInt(ID_UPDATE_INTERVAL, mUpdateInterval)
        .putInt(ID_RESET_INTERVAL, mResetDataInterval)
        .putBoolean(ID_ALLOW_APKS_UPLOAD, mAllowApksUpload)
        .putBoolean(ID_UPLOAD_ONLY_WITH_WIFI, mUploadOnlyWithWifi)
        .putBoolean(ID_UPLOAD_ONLY_WHEN_IS_CHARGING, mUploadOnlyWhenIsCharging)
        .putBoolean(ID_RENVELIA_IS_OPERATIONAL, true)
        .apply();

    // Installs and removals reach ChangeInAppReceiver only through a receiver registered while the
    // app runs: from Android 8 the system no longer delivers them to one the manifest declares.
    IntentFilter packageChanges = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
    packageChanges.addAction(Intent.ACTION_PACKAGE_REMOVED);
    packageChanges.addDataScheme("package");
    mContext.registerReceiver(new ChangeInAppReceiver(), packageChanges);

    programJobs();
  }

  /**
   * UpdateJobService.makeJob runs the job now until an analysis has completed, otherwise after
   * mUpdateInterval. It returns null when that interval is zero or less and no immediate run is
   * due, and then nothing is scheduled.
   */
  private void programJobs() {
    Log.d(TAG, "programJobs");
    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(mContext));
    Job job = UpdateJobService.makeJob(mContext, dispatcher, mUpdateInterval);
    if (job != null) {
      dispatcher.mustSchedule(job);
    }
  }

  public static boolean hasData(Context context) {
    return RenveliaDBUtils.hasData(context);
  }

  public static boolean hasReports(Context context) {
    return RenveliaDBUtils.hasReports(context);
  }

  public static boolean isAnalyst(Context context) {
    return Util.isAnalyst(context);
  }

  /**
   * Queues a one-off UpdateGCMTokenJobService run carrying the token; mustSchedule throws rather
   * than returning a result code if the dispatcher rejects the job.
   */
  public static void updateGCMToken(Context context, String token) {
    Log.d(TAG, "programJobs");
    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    Job job = UpdateGCMTokenJobService.makeJob(context, dispatcher, token);
    dispatcher.mustSchedule(job);
  }

  /**
   * Calls execute and then checks the command's status code. Only c_OK sets the analyst flag and
   * queues an immediate update run; any other code returns false and changes nothing here.
   */
  public static boolean linkAnalystAccount(Context context, String code) {
    LinkAnalystCommand command = new LinkAnalystCommand(context, code);
    command.execute();
    Log.d(TAG, "LinkAnalystAccount successfuly");
    if (command.getStatusCode() == NetworkUtils.Code.c_OK) {
      Util.putIsAnalyst(context, true);

      FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
      // now=true uses Trigger.NOW and replaces any pending update job, so the first run after
      // linking does not wait for the update interval.
      Job job = UpdateJobService.makeJob(context, dispatcher, true);//run now
      if (job != null) {
        dispatcher.mustSchedule(job);
      }
      return true;
    } else {
      return false;
    }
  }

  public static void resetAccount(Context context) {
    Util.putIsAnalyst(context, false);
    Util.resetToken(context);
    programUpdateJob(context);
  }

  /**
   * With now=true the private makeJob never returns null, and this overload uses
   * DEFAULT_UPDATE_INTERVAL rather than the stored interval.
   */
  private static void programUpdateJob(Context context) {
    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    Job job = UpdateJobService.makeJob(context, dispatcher, true);
    if (job != null) {
      dispatcher.mustSchedule(job);
    }
  }

  /**
   * Process-wide single Builder: every call to with() after the first returns the same Builder and
   * its Renvelia, and the new context is not used.
   */
  public static final class Builder {
    /**
     * Shared by every with() call; volatile makes the written reference visible to other threads.
     */
    private volatile static Builder builder;
    private Renvelia renvelia;

    private Builder(Context context) {
      renvelia = new Renvelia(context);
    }

    public static Builder with(Context context) {
      if (builder == null) {
        builder = new Builder(context);
      }

      return builder;
    }

    /**
     * Must be called before init, which throws otherwise.
     */
    public Builder setApiSecret(@NonNull ApiSecret apiSecret) {
      this.renvelia.mApiSecret = apiSecret;
      return this;
    }

    /**
     * Seconds between update runs. A value of zero or less makes UpdateJobService schedule no
     * timed follow-up runs, leaving only immediate ones.
     */
    public Builder setUpdateInterval(int secs) {
      this.renvelia.mUpdateInterval = secs;
      return this;
    }

    /**
     * Seconds after the last completed analysis before UpdateJobService fetches and requests all
     * APKs again instead of only checking them.
     */
    public Builder setResetDataInterval(int secs) {
      this.renvelia.mResetDataInterval = secs;
      return this;
    }

    public Builder setAllowApksUpload(boolean allowApksUpload) {
      this.renvelia.mAllowApksUpload = allowApksUpload;
      return this;
    }

    public Builder setUploadOnlyWithWifiNetwork(boolean uploadOnlyWithWifi) {
      this.renvelia.mUploadOnlyWithWifi = uploadOnlyWithWifi;
      return this;
    }

    public Builder setUploadOnlyWhenIsCharging(boolean isUploadOnlyWhenIsCharging) {
      this.renvelia.mUploadOnlyWhenIsCharging = isUploadOnlyWhenIsCharging;
      return this;
    }

    /**
     * Both checks throw NullPointerException with a message taken from the app's string resources.
     * On success the settings are persisted and jobs scheduled; each call also registers one more
     * ChangeInAppReceiver.
     */
    public void init() {
      if (renvelia.mApiSecret == null) {
        throw new NullPointerException(renvelia.mContext.getString(R.string.error_null_apisecret));
      }

      if (renvelia.mApiSecret.getSdkToken() == null) {
        throw new NullPointerException(renvelia.mContext.getString(R.string.error_null_sdktoken));
      }
      renvelia.init();
    }
  }
}
