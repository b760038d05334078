/*
 * Holds the application lists, their loading flags, a message resource id and the selected
 * application for the applications screen. It also checks whether a hash is stored in hashinfo
 * with status 'F'.
 */
package com.renvelia.android.ui.applications;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.scan.ApkUploader;
import app.scan.ScanStore;

import java.util.List;

import app.report.ApplicationHashInfo;

public class ApplicationsViewModel extends AndroidViewModel {

    /**
     * Neither field is assigned by the constructor. apkUploader must be set before
     * loadApplications uses it, and scanStore before isFalsePositiveSent uses it.
     */
    public ApkUploader apkUploader;
    public ScanStore scanStore;

    public final MutableLiveData<List<ApplicationHashInfo>> userApps = new MutableLiveData<>(null);
    public final MutableLiveData<List<ApplicationHashInfo>> systemApps = new MutableLiveData<>(null);
    public final MutableLiveData<Boolean> userAppsLoading = new MutableLiveData<>(true);
    public final MutableLiveData<Boolean> systemAppsLoading = new MutableLiveData<>(true);
    public final MutableLiveData<Integer> messageResId = new MutableLiveData<>(null);
    public ApplicationHashInfo selectedApplication = null;

    public ApplicationsViewModel(Application app) {
        super(app);
    }

    /**
     * Returns true when at least one hashinfo row with status 'F' matches. The hash is passed as a
     * bound query argument, and the cursor is closed before the method returns.
     */
    public boolean isFalsePositiveSent(String sha256) {
        String[] args = new String[] { sha256 };
        Cursor cursor = this.scanStore.database.helper.getReadableDatabase()
                .rawQuery("SELECT sha256 FROM hashinfo WHERE status='F' AND sha256=?", args);
        boolean flagged = cursor.moveToNext();

        cursor.close();
        return flagged;
    }
}
