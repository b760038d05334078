package com.renvelia.android.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.renvelia.android.StandInServer;
import com.renvelia.sdk_android.Renvelia;
import com.renvelia.sdk_android.SdkTestBase;
import com.renvelia.sdk_android.background.ChangeInAppService;

import org.junit.After;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The earlier program's screens over its SDK: apps installed, the SDK's first run done. */
public abstract class EarlierProgramTest extends SdkTestBase {

    /** A job left pending by one test (the job stand-in keeps them in a static map) would hold back the next test's. */
    @After
    public void forgetPendingJobs() throws Exception {
        Field pending = FirebaseJobDispatcher.class.getDeclaredField("PENDING");
        pending.setAccessible(true);
        ((Map<?, ?>) pending.get(null)).clear();
    }

    /** Installs a user app "Notes", an infected user app "Flashlight" and a system app "Clock"; runs the SDK's first run. */
    protected void firstRunWithOneInfection() throws Exception {
        install("com.example.notes", "Notes", "a notes app");
        StandInServer.markKnownBad(install("com.example.flashlight", "Flashlight", "a flashlight with a trojan"));
        install("com.example.clock", "Clock", "the system clock");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.clock").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // The rows, not only the broadcast: an earlier test's SDK thread may still be sending.
        runUntil(() -> received(Renvelia.FINISHED_UPDATE_RENVELIA) && rows().size() == 4
                && "1".equals(rows().get("com.example.flashlight").get("detected")));
    }

    /** The system removes an app and tells the SDK, as on a device. */
    protected void removed(String packageName) throws Exception {
        uninstall(packageName);
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, packageName);
    }

    /** The system's broadcast reaches the receiver the SDK registers at its start, which starts the SDK's service. */
    protected void packageChanged(String action, String packageName) throws Exception {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(ChangeInAppService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    /** As runUntil, letting animations run (the clock moves on 100 ms a step). */
    protected void animateUntil(BooleanSupplier done) throws InterruptedException {
        for (int step = 0; !done.getAsBoolean(); step++) {
            assertTrue("timed out", step < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, checked to be of the given type. */
    protected Intent started(Activity activity, Class<?> type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row a list shows at a position, as its adapter binds it. */
    @SuppressWarnings("unchecked")
    protected static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The grid row showing the given package. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, String packageName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(com.renvelia.android.R.id.tv_packageapk_row);
            if (packageName.contentEquals(name.getText())) {
                return list.getChildViewHolder(child);
            }
        }
        return null;
    }
}
