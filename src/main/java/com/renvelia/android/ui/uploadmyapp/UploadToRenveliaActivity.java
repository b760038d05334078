/*
 * Receives an APK shared through an intent's EXTRA_STREAM and prepares it for upload. onCreate
 * first makes sure ApiConfig is set up and storage permission is held, then binds the layout,
 * reads the URI, shows placeholder text and queues a CopyApkTask on BackgroundExecutor.
 * copyToTempApk copies the shared content into a temporary file and reads its package information
 * from that copy. Each failed precondition ends the activity with a short toast before any layout
 * is shown.
 */
package com.renvelia.android.ui.uploadmyapp;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import com.renvelia.android.R;

import base.BaseActivity;
import common.DeviceUtils;

import app.maia.ApiConfig;

import databinding.ActivityUploadToKoodousBinding;

import background.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tasks.CopyApkTask;

public class UploadToRenveliaActivity extends BaseActivity
{
    public ActivityUploadToKoodousBinding binding;
    public UploadMyAppViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A share intent can start this activity before any other screen has set ApiConfig up, so
        // the context is set and the stored device configuration loaded here.
        if (!ApiConfig.isInitialized())
        {
            ApiConfig.setApplicationContext(getApplicationContext());

            if (!ApiConfig.hasStoredConfig())
            {
                showErrorAndFinish(R.string.error_not_registered);
                // finish() does not stop onCreate, so every error path returns right after it to
                // skip the remaining setup.
                return;
            }
            else
            {
                ApiConfig.loadDeviceConfig();
            }
        }

        // The check runs before any view is inflated, so a missing permission costs no layout
        // work.
        if (!DeviceUtils.hasStoragePermission(getApplicationContext()))
        {
            showErrorAndFinish(R.string.uma_permission_denied);
            return;
        }

        // Scoped to this activity itself, so it is a different instance from the one the fragment
        // gets from its host activity.
        viewModel = new ViewModelProvider(this).get(UploadMyAppViewModel.class);
        // Inflated without a parent; the view becomes the content only later, through
        // setContentView.
        View view = getLayoutInflater().inflate(R.layout.activity_upload_to_renvelia, null, false);
        int missingId;

        // Every view of the layout must be present; the first missing one aborts the binding.
        bindViews:
        {
            missingId = R.id.btnUploadApk;
            Button btnUploadApk = ViewBindings.findChildViewById(view, R.id.btnUploadApk);

            if (btnUploadApk == null)
            {
                break bindViews;
            }

            missingId = R.id.clUploadToRenvelia;
            ConstraintLayout clUploadToRenvelia = ViewBindings.findChildViewById(view, R.id.clUploadToRenvelia);

            if (clUploadToRenvelia == null)
            {
                break bindViews;
            }

            missingId = R.id.imageIcon;
            ImageView imageIcon = ViewBindings.findChildViewById(view, R.id.imageIcon);

            if (imageIcon == null)
            {
                break bindViews;
            }

            missingId = R.id.imgAndroidLogo2;
            ImageView imgAndroidLogo2 = ViewBindings.findChildViewById(view, R.id.imgAndroidLogo2);

            if (imgAndroidLogo2 == null)
            {
                break bindViews;
            }

            missingId = R.id.imgAppFrame4;
            ImageView imgAppFrame4 = ViewBindings.findChildViewById(view, R.id.imgAppFrame4);

            if (imgAppFrame4 == null)
            {
                break bindViews;
            }

            missingId = R.id.pbUploading;
            ProgressBar pbUploading = ViewBindings.findChildViewById(view, R.id.pbUploading);

            if (pbUploading == null)
            {
                break bindViews;
            }

            missingId = R.id.scrollView2;
            ScrollView scrollView2 = ViewBindings.findChildViewById(view, R.id.scrollView2);

            if (scrollView2 == null)
            {
                break bindViews;
            }

            missingId = R.id.txtSha256;
            TextView txtSha256 = ViewBindings.findChildViewById(view, R.id.txtSha256);

            if (txtSha256 == null)
            {
                break bindViews;
            }

            missingId = R.id.txtUploadingDetected;
            TextView txtUploadingDetected = ViewBindings.findChildViewById(view, R.id.txtUploadingDetected);

            if (txtUploadingDetected == null)
            {
                break bindViews;
            }

            missingId = R.id.txtUploadingNotDetected;
            TextView txtUploadingNotDetected = ViewBindings.findChildViewById(view, R.id.txtUploadingNotDetected);

            if (txtUploadingNotDetected == null)
            {
                break bindViews;
            }

            missingId = R.id.txtUploadingNotUploaded;
            TextView txtUploadingNotUploaded = ViewBindings.findChildViewById(view, R.id.txtUploadingNotUploaded);

            if (txtUploadingNotUploaded == null)
            {
                break bindViews;
            }

            missingId = R.id.txtUploadingProcessing;
            TextView txtUploadingProcessing = ViewBindings.findChildViewById(view, R.id.txtUploadingProcessing);

            if (txtUploadingProcessing == null)
            {
                break bindViews;
            }

            missingId = R.id.txtUploadingSubtitle;
            TextView txtUploadingSubtitle = ViewBindings.findChildViewById(view, R.id.txtUploadingSubtitle);

            if (txtUploadingSubtitle == null)
            {
                break bindViews;
            }

            missingId = R.id.txtUploadingTitle;
            TextView txtUploadingTitle = ViewBindings.findChildViewById(view, R.id.txtUploadingTitle);

            if (txtUploadingTitle == null)
            {
                break bindViews;
            }

            binding = new ActivityUploadToKoodousBinding((ConstraintLayout) view, btnUploadApk, clUploadToRenvelia,
                imageIcon, imgAndroidLogo2, imgAppFrame4, pbUploading, scrollView2, txtSha256, txtUploadingDetected,
                txtUploadingNotDetected, txtUploadingNotUploaded, txtUploadingProcessing, txtUploadingSubtitle,
                txtUploadingTitle);
            Intent activityIntent = getIntent();
            Uri uri;

            // TIRAMISU is API 33, which added the type-safe getParcelableExtra overload; older
            // releases only offer the untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                uri = activityIntent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
            }
            else
            {
                uri = activityIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            }

            // An intent without EXTRA_STREAM, or with a value that is not a Uri, ends here with
            // the invalid-path message.
            if (uri == null)
            {
                showErrorAndFinish(R.string.uma_error_invalid_path);
                return;
            }

            // Show placeholders while the shared APK is processed in the background.
            binding.txtUploadingTitle.setText(R.string.loading);
            binding.txtUploadingSubtitle.setText(R.string.loading);
            // The hash line shows the "calculating" text inside the formatted SHA-256 label until
            // real values replace it.
            binding.txtSha256.setText(getString(R.string.uma_apk_uploads_sha256, getString(R.string.calculating)));

            // The task gets this activity and the URI; it is queued before setContentView, and
            // both happen in this same call.
            BackgroundExecutor.execute(new CopyApkTask(this, uri, 3));
            setContentView(binding.rootView);
            return;
        }

        // Reached only through a break out of bindViews, naming the view that was missing.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    // Access the content URI, save a local copy of the APK and read its application info.
    public final ApplicationInfo copyToTempApk(Uri uri, ContentResolver contentResolver, PackageManager packageManager) throws IOException
    {
        // try-with-resources closes the provider's input stream on both normal return and
        // exception.
        try (InputStream apkStream = contentResolver.openInputStream(uri))
        {
            // With no directory given, the file is created in the java.io.tmpdir directory with a
            // generated name between the "sample-" prefix and the ".apk" suffix.
            File tempFile = File.createTempFile("sample-", ".apk");
            // The copy is closed when it ends, whether it completes or throws.
            try (OutputStream stream = new FileOutputStream(tempFile))
            {
                byte[] buf = new byte[8192];
                int len;

                // read returns -1 at end of stream, and write copies only len bytes because a read
                // may fill part of the buffer; a 20000-byte APK is written as 8192, 8192 and 3616
                // bytes.
                while ((len = apkStream.read(buf)) != -1)
                {
                    stream.write(buf, 0, len);
                }
            }

            String path = tempFile.getAbsolutePath();
            // The archive is parsed from the local copy path, and GET_META_DATA asks
            // PackageManager to fill the metaData bundle as well.
            ApplicationInfo applicationInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_META_DATA).applicationInfo;
            // Pointing both source paths at the copy lets PackageManager load the label and icon
            // of this uninstalled package from the archive.
            applicationInfo.sourceDir = path;
            applicationInfo.publicSourceDir = path;
            return applicationInfo;
        }
    }

    public final void showMessageAndFinish(String message)
    {
        // The application context lets the toast outlive this activity, which finishes right after
        // showing it.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        finish();
    }

    public final void showErrorAndFinish(int resourceId)
    {
        // This overload takes a string resource ID directly, so callers pass R.string values.
        Toast.makeText(getApplicationContext(), resourceId, Toast.LENGTH_SHORT).show();
        finish();
    }
}
