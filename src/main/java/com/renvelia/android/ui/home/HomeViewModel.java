package com.renvelia.android.ui.home;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.maia.ApiConfig;
import app.maia.WorkScheduler;

import app.scan.ApkUploader;
import app.scan.ScanRepository;

import java.util.Calendar;
import java.util.Date;

/**
 * Scan state and statistics shared with HomeFragment through the activity-scoped provider.
 */
public class HomeViewModel extends AndroidViewModel {

    public final ApkUploader appRepository;

    /**
     * MutableLiveData of the last scan time.
     */
    public final MutableLiveData<Date> lastScanTime;

    /**
     * MutableLiveData of the scanned apps count.
     */
    public final MutableLiveData<Integer> scannedApps;

    /**
     * MutableLiveData indicating the total number of apps.
     */
    public final MutableLiveData<Integer> totalApps;

    /**
     * MutableLiveData of the number of issues found.
     */
    public final MutableLiveData<Integer> issueCount;

    /**
     * MutableLiveData of the scan state.
     */
    public final MutableLiveData<ScanState> state;

    public final MutableLiveData<String> analysisResult;

    public final MutableLiveData<String> subAnalysisResult;

    public final MutableLiveData<Integer> scanPercent;

    public final WorkScheduler maia;
    public final ScanRepository scanRepository;
    public final ScanStepAdapter scanStepAdapter;
    /**
     * The state that restoreStateAfterScan returns to when a scan is abandoned.
     */
    public HomeViewModel.ScanState stateBeforeScan;

    public HomeViewModel(Application app, ScanRepository scanRepository, ApkUploader appRepository) {
        super(app);

        /*
         * Default values for the MutableLiveData's
         */
        state = new MutableLiveData<>(ScanState.NOT_ANALYZED_YET);            // Default state
        lastScanTime = new MutableLiveData<>(null);                           // Default last scan time
        totalApps = new MutableLiveData<>(0);
        scannedApps = new MutableLiveData<>(0);                               // Default scanned apps
        issueCount = new MutableLiveData<>(0);                                // Default possible issue count
        analysisResult = new MutableLiveData<>(null);                         // Default analysis result
        subAnalysisResult = new MutableLiveData<>(null);                      // Default analysis analyzed app
        scanPercent = new MutableLiveData<>(0);                               // Default scan percentage
        stateBeforeScan = ScanState.NOT_ANALYZED_YET;                         // Default scan
        // Must run before ApiConfig.scheduler is read.
        ApiConfig.requireContext();
        maia = ApiConfig.scheduler;

        this.scanRepository = scanRepository;
        this.appRepository = appRepository;
        scanStepAdapter = new ScanStepAdapter();
    }

    /**
     * Does nothing unless the state is SCANNING. A repeated call while CANCELLING does not cancel
     * the job again.
     */
    public void cancelScan() {
        if (state.getValue() == ScanState.SCANNING) {
            setValueOnThread(state, ScanState.CANCELLING);
            maia.workManager.cancelAllWorkByTag("maia_check_hashes");
        }
    }

    /**
     * CANCELLING counts as scanning, so callers keep treating the scan as active until it settles.
     */
    public boolean isScanning() {
        ScanState s = state.getValue();
        return  s == ScanState.SCANNING || s == ScanState.CANCELLING;
    }

    /**
     * setValue is allowed only on the main thread. From other threads the value is posted, so a
     * getValue right after still returns the old value.
     */
    public static <T> void setValueOnThread(MutableLiveData<T> liveData, T value) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /**
     * Restores the state of HomeViewModel after scanning process
     */
    public void restoreStateAfterScan() {
        if (isScanning()) {
            state.setValue(stateBeforeScan);
        }
    }

    public void updateScanResult() {
        HomeViewModel.ScanState state;
        Integer issues = issueCount.getValue();
        // A null count is treated as no issues.
        if (issues != null && issues > 0) {
            state = HomeViewModel.ScanState.ISSUES_FOUND;
        } else {
            state = HomeViewModel.ScanState.NO_ISSUES_DETECTED;
        }
        setValueOnThread(this.state, state);
        // The new state itself: from a background thread it is only posted, not yet the value.
        stateBeforeScan = state;
    }

    /**
     * After a finished scan: the issue count from the stored detections, the scan time, the result
     * state.
     */
    public void refreshResults() {
        setValueOnThread(issueCount, scanRepository.getHashConfig().getDetected().size());
        saveScanTime();
        updateScanResult();
    }

    public void saveScanTime() {
        // The same millis go to the preference and the LiveData, so a later reload shows the same
        // time.
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        ApiConfig.prefs().edit().putLong("last_scan_time_millis", timeInMillis).apply();
        setValueOnThread(lastScanTime, new Date(timeInMillis));
    }

    /**
     * Enum representing the state of the scan process.
     */
    public enum ScanState {
        NOT_ANALYZED_YET,
        NO_ISSUES_DETECTED,
        ISSUES_FOUND,
        SCANNING,
        CANCELLING
    }
}
