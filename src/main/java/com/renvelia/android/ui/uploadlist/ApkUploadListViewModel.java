/*
 * Holds the upload list screen's state across view recreation: the shared UploadRecordStore and
 * two LiveData values. The list starts as null and the loading flag as false until the fragment
 * starts a load.
 */
package com.renvelia.android.ui.uploadlist;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import uploads.AppSummary;
import uploads.UploadRecordStore;

public class ApkUploadListViewModel extends AndroidViewModel {

    public final UploadRecordStore repository;

    // Used to have values to paint the list to the screen
    public final MutableLiveData<List<AppSummary>> apkUploadList;
    public final MutableLiveData<Boolean> isLoading;

    public ApkUploadListViewModel(Application application) {
        super(application);
        // Shared store, created on first use.
        if (UploadRecordStore.instance == null) {
            UploadRecordStore.instance = new UploadRecordStore();
        }
        repository = UploadRecordStore.instance;
        // Null means nothing has loaded yet, which is distinct from an empty list.
        apkUploadList = new MutableLiveData<>(null);
        isLoading = new MutableLiveData<>(false);
    }
}
