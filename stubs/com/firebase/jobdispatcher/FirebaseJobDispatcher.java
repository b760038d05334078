// Stand-in for firebase-jobdispatcher (not served by any registry; the real one needs Google Play
// services). A job runs in this process on the main looper once its window opens and the
// constraints it can check hold (network, unmetered network, charging); otherwise it is checked
// again a minute later. A pending job with the same tag is kept unless the new one replaces it.
// Jobs are not persisted.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseJobDispatcher {
    private static final Map<String, Pending> PENDING = new HashMap<>();

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder(this);
    }

    public void mustSchedule(Job job) {
        job.attempts = 0;
        schedule(job, job.trigger.windowStart * 1000L);
    }

    void schedule(Job job, long delayMillis) {
        synchronized (PENDING) {
            Pending old = PENDING.get(job.tag);
            if (old != null && old.handler.hasCallbacks(old)) {
                if (!job.replaceCurrent) {
                    return;
                }
                old.handler.removeCallbacks(old);
            }
            Pending run = new Pending(context, job);
            PENDING.put(job.tag, run);
            run.handler.postDelayed(run, delayMillis);
        }
    }

    private static final class Pending implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Context context;
        final Job job;

        Pending(Context context, Job job) {
            this.context = context;
            this.job = job;
        }

        @Override
        public void run() {
            if (!constraintsHold()) {
                handler.postDelayed(this, 60_000L);
                return;
            }
            try {
                job.service.getDeclaredConstructor().newInstance().start(context, job);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start " + job.service, e);
            }
        }

        private boolean constraintsHold() {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (int constraint : job.constraints) {
                if (constraint == Constraint.DEVICE_CHARGING) {
                    Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (battery == null || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0) {
                        return false;
                    }
                } else {
                    NetworkInfo network = connectivity.getActiveNetworkInfo();
                    if (network == null || !network.isConnected()) {
                        return false;
                    }
                    if (constraint == Constraint.ON_UNMETERED_NETWORK && connectivity.isActiveNetworkMetered()) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
