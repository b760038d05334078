package loaders;

import com.renvelia.android.ui.uploadlist.ApkUploadListViewModel;

import java.util.List;
import java.util.function.Consumer;

import uploads.AppSummary;

/** Hands the loaded uploads to the uploads list's view model, from any thread. */
public final class LoadApkUploadsTask implements Consumer<List<AppSummary>> {
    public final ApkUploadListViewModel viewModel;

    public LoadApkUploadsTask(ApkUploadListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(List<AppSummary> uploads) {
        viewModel.apkUploadList.postValue(uploads);
        viewModel.isLoading.postValue(false);
    }
}
