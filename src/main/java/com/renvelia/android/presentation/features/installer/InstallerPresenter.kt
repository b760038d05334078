/*
 * Drives the installer screen for one APK given by a Uri. Once storage permission is granted, it
 * reads the package info off the main thread and shows the icon, name and package. If the device
 * is online, it runs a second background command on the file's real path, and that command's flags
 * choose one of three verdict screens. Permission results, retry and install calls come back
 * through the contract methods. Each load starts again from the package-info step.
 */
package com.renvelia.android.presentation.features.installer

import android.Manifest
import android.net.Uri
import android.util.Log
import com.renvelia.android.R
import com.renvelia.android.domain.command.ApkFileCommand
import com.renvelia.android.domain.command.GetApkFileInfo
import com.renvelia.android.extension.hasPermissions
import com.renvelia.android.extension.isOnline
import com.renvelia.android.infraestructure.util.FileUtils
import com.renvelia.android.presentation.navigation.install
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers.Main as UI
import kotlinx.coroutines.async
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.toast

/**
 * The only way to build this is through buildPresenter. The init block calls view methods at once,
 * so the view must be ready to take calls when the presenter is created.
 */
class InstallerPresenter private constructor(val view: InstallerContract.View,
                                             val uriToApk: Uri) : InstallerContract.Presenter {

    init {
        requestPermissions()
    }

    companion object {
        private const val TAG = "InstallerPresenter"

        private val NECESSARY_PERMISSIONS: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        fun buildPresenter(view: InstallerContract.View, uriToApk: Uri): InstallerPresenter {
            return InstallerPresenter(view, uriToApk)
        }
    }

    override fun requestPermissions() {
        // The retry button is hidden first, so it only reappears if renderNeedPermissions runs
        // after a refusal.
        view.hideRetryRequestPermissionsButton()
        if (view.context().hasPermissions(NECESSARY_PERMISSIONS)) {
            loadData(uriToApk)
        } else {
            view.requestPermissions(NECESSARY_PERMISSIONS)
        }
    }

    /**
     * grantResults is not read. The decision comes from asking the context again, so only the
     * current permission state matters.
     */
    override fun requestPermissionsResult(grantResults: IntArray) {
        if (view.context().hasPermissions(NECESSARY_PERMISSIONS)) {
            loadData(uriToApk)
        } else {
            renderNeedPermissions()
        }
    }

    /**
     * This goes straight to loading with no permission check, so it assumes permission was already
     * granted.
     */
    override fun retryCheck() {
        loadData(uriToApk)
    }

    override fun install() {
        view.context().install(uriToApk)
    }

    override fun sendApkFile() {
        view.context().toast("This method is not implemented yet")
    }

    private fun loadData(uriToApk: Uri) {
        // After each await, the screen is reached through this Ref by calling view(), rather than
        // through the presenter's field.
        val view = view.asReference()
        // The context is captured here so both background commands can use it without reading the
        // view from the pool thread.
        val context = this.view.context()

        GlobalScope.async(UI) {
            // The command runs on POOL, and await suspends the UI coroutine until it finishes, so
            // every render call below stays on the main thread.
            val result = async(POOL) {
                GetApkFileInfo(uriToApk, context).execute()
            }

            val data = result.await()

            // A null result ends the flow. No install button is set up and no details are shown.
            if (data == null) {
                renderNoPackageFound(view)
                return@async
            } else {
                data.icon?.let {
                    view().renderAppIcon(it)
                }

                view().renderNameApp(data.name)
                view().renderPackageApp(data.packageName)
            }

            // The online check comes after the basic info is rendered, so the name and package
            // stay on screen alongside the no-internet state.
            if (!view().context().isOnline()) {
                renderNoInternet(view)
                return@async
            }

            val apkResult = async(POOL) {
                ApkFileCommand(
                        context,

                        FileUtils.getRealPathFromUri(uriToApk)
                ).execute()
            }

            val kResult = apkResult.await()

            Log.d(TAG, "kResult == null: ${kResult == null}")
            Log.d(TAG, "kResult.isAnalyzed ${if (kResult != null) kResult.isAnalyzed else "parece que no" }")
            Log.d(TAG, "kResult.isDetected ${if (kResult != null) kResult.isDetected else "parece que no"}")
            Log.d(TAG, "kResult.isTrusted ${if (kResult != null) kResult.isTrusted else "parece que no"}")


            // A null result from the analysis is shown the same way as an APK that was not
            // analyzed.
            if (kResult == null) {
                renderUnknownResult(view)
                return@async
            }

            // Not analyzed gives unknown whatever isDetected says. Analyzed and detected gives
            // malware. Analyzed and not detected gives goodware. isTrusted is only logged.
            if (!kResult.isAnalyzed) {
                renderUnknownResult(view)
            } else {
                if (kResult.isDetected) {
                    renderMalwareResult(view)
                } else {
                    renderGoodwareResult(view)
                }
            }
        }
    }

    /**
     * This uses the view field directly, because it is called from requestPermissionsResult
     * outside any coroutine.
     */
    private fun renderNeedPermissions() {
        with(view) {
            renderTitle(R.string.installer_need_permissions)
            renderDescription(R.string.installer_missing_permissions_description)
            showRetryRequestPermissionsButton()
        }
    }

    private suspend fun renderGoodwareResult(view: Ref<InstallerContract.View>) {
        Log.d(TAG, "renderGoodwareResult")
        with(view()) {
            renderIconResult(R.drawable.ic_allok)
            renderTitle(R.string.installer_goodware_detected)
            renderDescription(R.string.installer_goodware_description)
            // Only the goodware path enables the button without warning texts. The other verdicts
            // pass false with a title and a dialog message.
            setupInstallButton(true)
            showDetails()
        }
    }

    private suspend fun renderMalwareResult(view: Ref<InstallerContract.View>) {
        with(view()) {
            renderIconResult(R.drawable.ic_alarm)
            renderTitle(R.string.installer_malware_detected)
            renderDescription(R.string.installer_malware_description)
            setupInstallButton(false, R.string.security_warning, R.string.warning_install_malware_dialog)
            showDetails()
        }
    }

    private suspend fun renderUnknownResult(view: Ref<InstallerContract.View>) {
        with(view()) {
            renderIconResult(R.drawable.ic_unknown)
            renderTitle(R.string.installer_unknown_detected)
            renderDescription(R.string.installer_unknown_description)
            showDetails()
            setupInstallButton(false, R.string.security_warning, R.string.warning_install_unknown_dialog)
        }
    }

    /**
     * Unlike the other result screens, this one sets up no install button and calls no
     * showDetails.
     */
    private suspend fun renderNoPackageFound(view: Ref<InstallerContract.View>) {
        with(view()) {
            renderIconResult(R.drawable.ic_no_package)
            renderTitle(R.string.installer_no_package_found)
            renderDescription(R.string.installer_no_package_found_description)
        }
    }

    /**
     * The install button reuses the unknown-result warning dialog, because no verdict exists
     * without a connection.
     */
    private suspend fun renderNoInternet(view: Ref<InstallerContract.View>) {
        with(view()) {
            renderIconResult(R.drawable.ic_no_internet)
            renderTitle(R.string.installer_no_internet)
            renderDescription(R.string.installer_no_internet_description)
            showDetails()
            setupInstallButton(false, R.string.security_warning, R.string.warning_install_unknown_dialog)
        }
    }

}
