package app.scheduling;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.work.Data;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.snackbar.SnackbarManager;
import com.renvelia.android.R;
import com.renvelia.android.ui.home.HomeFragment;
import com.renvelia.android.ui.home.HomeViewModel;
import com.renvelia.android.ui.home.ScanStepAdapter.ScanStep;
import com.renvelia.android.ui.registerdevice.RegisterDeviceActivity;
import com.renvelia.android.ui.uploadmyapp.UploadMyAppFragment;

import analytics.AnalyticsConnector;
import analytics.AnalyticsConnector.AnalyticsListener;
import api.ApiException;
import async.Task;
import async.TaskCompletionListener;
import async.TaskCompletionSource;
import app.analytics.AnalyticsConnectorHolder;
import app.analytics.AnalyticsMessageListener;
import deferred.Connector;
import deferred.DeferredProvider;
import events.EventStore;
import executors.ReportExecutors;
import firebase.AnalyticsLogger;
import logging.CacheLog;
import network.NetworkResponse;
import common.PermissionResultCallback;
import queue.ListenerQueue;
import registration.ListenerRegistration;
import repository.ResponseMapper;
import repository.ScanRepository;
import app.home.StatsAdapter;
import tasks.ApkHashCache;
import tasks.ApkHashCache.ApkHashEntry;
import tasks.TaskDatabase;
import timing.TimedExecutor;
import transport.TransportJob;
import util.ViewBindings;
import work.WorkInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One object adapts many callback interfaces. The target is cast to whatever type the invoked
 * method expects, so pairing a target with the wrong interface or kind fails with
 * ClassCastException. Only call() and onChanged() read kind; other methods ignore it.
 */
public final class CallbackAdapter implements EventStore.StoreListener, ApkHashCache.CacheListener, DeferredProvider.Listener, TaskCompletionListener, Observer, ActivityResultCallback, ResponseMapper {
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnalyticsConnectorAvailable(Connector connector) {
        AnalyticsConnectorHolder analyticsConnectorHolder = (AnalyticsConnectorHolder) this.target;
        Objects.requireNonNull(analyticsConnectorHolder);
        ViewBindings viewBindings = ViewBindings.instance;
        viewBindings.debug("AnalyticsConnector now available.");
        AnalyticsConnector analyticsConnector = (AnalyticsConnector) connector.get();
        AnalyticsLogger analyticsLogger = new AnalyticsLogger(analyticsConnector);
        AnalyticsMessageListener analyticsMessageListener = new AnalyticsMessageListener();
        // Registration is tried under the "clx" origin first and falls back to "crash". A null
        // handle from both means no listener was attached, and nothing below is set up.
        AnalyticsListener listenerHandle = analyticsConnector.registerListener("clx", analyticsMessageListener);
        if (listenerHandle == null) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", (Throwable) null);
            }
            listenerHandle = analyticsConnector.registerListener("crash", analyticsMessageListener);
            if (listenerHandle != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", (Throwable) null);
            }
        }
        if (listenerHandle != null) {
            viewBindings.debug("Registered Firebase Analytics listener.");
            ListenerQueue listenerQueue = new ListenerQueue(5);
            TimedExecutor timedExecutor = new TimedExecutor(analyticsLogger, 500, TimeUnit.MILLISECONDS);
            // The listener copy and the swap of both loggers happen under the holder's monitor. To
            // other code locking the holder, they appear as one step.
            synchronized (analyticsConnectorHolder) {
                // Listeners recorded on the holder before the connector arrived are moved into the
                // new queue.
                Iterator it = analyticsConnectorHolder.listeners.iterator();
                while (it.hasNext()) {
                    listenerQueue.add((ListenerRegistration) it.next());
                }
                analyticsMessageListener.analyticsLogger = listenerQueue;
                analyticsMessageListener.crashlyticsLogger = timedExecutor;
                analyticsConnectorHolder.eventLogger = listenerQueue;
                analyticsConnectorHolder.analyticsLogger = timedExecutor;
            }
            return;
        }
        viewBindings.warn("Could not register Firebase Analytics listener; a listener is already registered.");
    }

    @Override
    public final Object apply(Object obj) {
        // Rows are grouped by the long in column 0 into sets in the target map, which is changed
        // in place. Columns 1 and 2 fill each entry. An empty cursor leaves the map untouched. The
        // return value is always null.
        Map map = (Map) this.target;
        Cursor cursor = (Cursor) obj;
        CacheLog cacheLog = ApkHashCache.cacheLog;
        while (cursor.moveToNext()) {
            long key = cursor.getLong(0);
            Set set = (Set) map.get(key);
            if (set == null) {
                set = new HashSet();
                map.put(key, set);
            }
            set.add(new ApkHashEntry(cursor.getString(1), cursor.getString(2), null));
        }
        return null;
    }

    @Override
    public final Object call() {
        // Kind 0 runs the database cleanup. Every other kind treats the target as a
        // SchedulerContext and reschedules each pending job with attempt 1.
        switch (this.kind) {
            case 0:
                return ((TaskDatabase) this.target).cleanUp();
            default:
                SchedulerContext schedulerContext = (SchedulerContext) this.target;
                Iterator it = schedulerContext.backend.getPendingJobs().iterator();
                while (it.hasNext()) {
                    schedulerContext.scheduler.reschedule((TransportJob) it.next(), 1);
                }
                return null;
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        UploadMyAppFragment uploadMyAppFragment = (UploadMyAppFragment) this.target;
        Uri uri = (Uri) obj;
        int i = UploadMyAppFragment.NO_REQUEST;
        Objects.requireNonNull(uploadMyAppFragment);
        // A null Uri, as when nothing is picked, uploads nothing.
        if (uri != null) {
            uploadMyAppFragment.viewModel.upload(uri).observe(uploadMyAppFragment.requireActivity(), new PermissionResultCallback(uploadMyAppFragment));
        }
    }

    @Override
    public final Object onTaskComplete(Task task) {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.target;
        ExecutorService executorService = ReportExecutors.executor;
        // A failed task must carry an exception. A null one throws NullPointerException here, and
        // the source is never completed.
        if (task.isSuccessful()) {
            taskCompletionSource.setResult(task.getResult());
        } else {
            Exception exception = task.getException();
            Objects.requireNonNull(exception);
            taskCompletionSource.setException(exception);
        }
        return null;
    }

    @Override
    public final void onChanged(Object obj) {
        // Kinds 5 to 7 are LiveData observers. Any other kind treats the target as
        // RegisterDeviceActivity and the value as a string resource id.
        switch (this.kind) {
            case 5:
                StatsAdapter statsAdapter = (StatsAdapter) this.target;
                Integer num = (Integer) obj;
                int i = HomeFragment.initialScanCount;
                // The count goes into slot 0 of the stats adapter unchanged, including a null
                // value.
                statsAdapter.setCount(0, num);
                return;
            case 6:
                HomeFragment homeFragment = (HomeFragment) this.target;
                String str = (String) obj;
                int i2 = HomeFragment.initialScanCount;
                Objects.requireNonNull(homeFragment);
                // Step names arrive only while a scan runs. Null or unrecognised task names add no
                // step.
                if (str != null && homeFragment.viewModel.isScanning()) {
                    ScanStep scanStep = null;
                    if (str.equals("task_cache_new_hashes")) {
                        scanStep = new ScanStep(homeFragment.v(R.string.home_crosscheck), null);
                    } else if (str.equals("task_check_hashes")) {
                        // This step carries the current sub-analysis value alongside its label.
                        scanStep = new ScanStep(homeFragment.v(R.string.home_processing_apks), homeFragment.viewModel.subAnalysisResult.d());
                    }
                    if (scanStep != null) {
                        homeFragment.viewModel.scanStepAdapter.addOrUpdateStep(str, scanStep);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                final HomeViewModel homeViewModel = (HomeViewModel) this.target;
                WorkInfo workInfo = (WorkInfo) obj;
                Objects.requireNonNull(homeViewModel);
                if (workInfo != null) {
                    Data data = workInfo.progress;
                    // A missing or non-Integer percentage is shown as 0.
                    Object progress = data.a.get("progress_percentage");
                    homeViewModel.scanPercent.j(progress instanceof Integer ? ((Integer) progress).intValue() : 0);
                    homeViewModel.subAnalysisResult.j(data.getString("current_apk_name"));
                    homeViewModel.analysisResult.j(data.getString("current_task"));
                    // Progress is posted on every update. Outcome handling runs only once the work
                    // has finished.
                    if (workInfo.state.isFinished()) {
                        Data outputData = workInfo.outputData;
                        Context applicationContext = homeViewModel.context.getApplicationContext();
                        WorkInfo.WorkInfoState workInfoState = workInfo.state;
                        // On success, counts and lists are refreshed and finishScan is not called.
                        // Every other finished state calls finishScan, but only FAILED shows a
                        // toast.
                        if (workInfoState == WorkInfo.WorkInfoState.SUCCEEDED) {
                            HomeViewModel.postCount(homeViewModel.totalApps, homeViewModel.scanRepository.appDao().getAll().size());
                            homeViewModel.refreshResults();
                            homeViewModel.refreshAppList();
                        } else {
                            if (workInfoState == WorkInfo.WorkInfoState.FAILED) {
                                String string = applicationContext.getString(R.string.home_error_unknown);
                                String error = outputData.getString("error");
                                // A null or unrecognised error code keeps the generic
                                // unknown-error message.
                                if (error != null) {
                                    switch (error) {
                                        case "throttle": {
                                            Object retryAfter = outputData.a.get("retry_after");
                                            // A missing or non-Integer retry_after is formatted
                                            // into the message as -1.
                                            string = applicationContext.getString(R.string.error_throttle, Integer.valueOf(retryAfter instanceof Integer ? ((Integer) retryAfter).intValue() : -1));
                                            break;
                                        }
                                        case "io":
                                            string = applicationContext.getString(R.string.error_network);
                                            break;
                                        case "permission":
                                            string = applicationContext.getString(R.string.error_permission);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Duration 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(applicationContext, string, 0).show();
                            }
                            homeViewModel.finishScan();
                        }
                    }
                }
                return;
            default:
                RegisterDeviceActivity registerDeviceActivity = (RegisterDeviceActivity) this.target;
                Integer num2 = (Integer) obj;
                View view = registerDeviceActivity.binding.root;
                CharSequence text = registerDeviceActivity.getText(num2);
                int[] styleAttrs = Snackbar.r;
                ViewGroup viewGroup = null;
                // Walk up to a CoordinatorLayout or the content frame, else keep the outermost FrameLayout seen
                while (true) {
                    if (view instanceof CoordinatorLayout) {
                        viewGroup = (ViewGroup) view;
                        break;
                    }
                    if (view instanceof FrameLayout) {
                        if (view.getId() == 16908290) {
                            viewGroup = (ViewGroup) view;
                            break;
                        }
                        // The loop keeps climbing past other FrameLayouts, so this ends up holding
                        // the outermost one seen when neither stop condition is met.
                        viewGroup = (ViewGroup) view;
                    }
                    if (view != null) {
                        ViewParent parent = view.getParent();
                        view = parent instanceof View ? (View) parent : null;
                    }
                    if (view == null) {
                        break;
                    }
                }
                // With no CoordinatorLayout or FrameLayout anywhere up the tree, no snackbar is
                // shown and an exception is thrown.
                if (viewGroup != null) {
                    Context context = viewGroup.getContext();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Snackbar.r);
                    // -1 marks a theme attribute that is absent. If either one is missing, the
                    // design layout is inflated instead of the material one.
                    int resourceId = obtainStyledAttributes.getResourceId(0, -1);
                    int resourceId2 = obtainStyledAttributes.getResourceId(1, -1);
                    obtainStyledAttributes.recycle();
                    SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) inflater.inflate((resourceId == -1 || resourceId2 == -1) ? R.layout.design_layout_snackbar_include : R.layout.mtrl_layout_snackbar_include, viewGroup, false);
                    Snackbar snackbar = new Snackbar(context, viewGroup, snackbarContentLayout, snackbarContentLayout);
                    ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getMessageView().setText(text);
                    snackbar.e = -1;
                    SnackbarManager manager = SnackbarManager.b();
                    // The duration is read after the -1 assignment above, so the manager receives
                    // the updated value.
                    int duration = snackbar.i();
                    SnackbarManager.Callback callback = snackbar.m;
                    // Queuing goes through the shared manager and stays inside its lock, because
                    // the current and next records are read and replaced together.
                    synchronized (manager.a) {
                        if (manager.c(callback)) {
                            SnackbarManager.SnackbarRecord current = manager.c;
                            current.b = duration;
                            manager.b.removeCallbacksAndMessages(current);
                            manager.g(manager.c);
                        } else {
                            if (manager.d(callback)) {
                                manager.d.b = duration;
                            } else {
                                manager.d = new SnackbarManager.SnackbarRecord(duration, callback);
                            }
                            SnackbarManager.SnackbarRecord current = manager.c;
                            if (current == null || !manager.a(current, 4)) {
                                manager.c = null;
                                manager.h();
                            }
                        }
                    }
                    return;
                }
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
    }

    @Override
    public final Object map(NetworkResponse networkResponse) throws ApiException {
        // Response unwrapping is delegated to the repository, and any ApiException it throws
        // propagates unchanged.
        return ScanRepository.unwrapResponse((ScanRepository) this.target, networkResponse);
    }
}
