/*
 * Presenter for an app details screen. loadData fetches a package's record off the main thread,
 * maps it to an Apk, then back on the UI dispatcher fills the view, tints it from the logo's
 * palette and shows or hides the uninstall button. The name and hash it saves are later read by
 * the uninstall snackbar and the share intent, so both stay empty strings until a load completes.
 * A performance trace runs from onStart to onDestroy.
 */
package com.renvelia.android.presentation.features.details

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.palette.graphics.Palette
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.renvelia.android.R
import com.renvelia.android.domain.Apk
import com.renvelia.android.domain.DataMapper
import com.renvelia.android.domain.KPermission
import com.renvelia.android.domain.command.ApkCommand
import com.renvelia.android.extension.copyToClipboard
import com.renvelia.sdk_android.domain.models.TypeApp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers.Main as UI
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

/**
 * The constructor is private, so buildPresenter is the only way to get an instance.
 */
class DetailsPresenter private constructor(val view: DetailsContract.View) : DetailsContract.Presenter {

    companion object {
        private const val TAG = "DetailsPresenter"
        private const val START_SHARE_URL = "https://renvelia.com/apks/"

        fun buildPresenter(view: DetailsContract.View): DetailsPresenter {
            return DetailsPresenter(view)
        }
    }

    /**
     * Created on first use, which is normally onStart.
     */
    private val mTrace: Trace by lazy {
        FirebasePerformance.getInstance().newTrace(TAG + "_trace")
    }

    /**
     * Set by loadData before its coroutine starts, so onPressUninstallButton has it even while the
     * fetch is running.
     */
    private var packageName = ""
    internal var name = ""
    internal var hash = ""

    override fun loadData(packageName: String) {
        this.packageName = packageName
        // The view is held through an Anko reference, so the coroutine does not keep it alive
        // while the fetch is running.
        val viewRef = view.asReference()

        GlobalScope.async(UI) {
            val result = bg { ApkCommand(packageName).execute() }
            // If the mapper returns null, the coroutine ends here: name and hash keep their old
            // values and the view is left untouched.
            val apk = DataMapper.convertToDomain(result.await()) ?: return@async
            name = apk.name
            hash = apk.sha256
            showApk(viewRef, apk)
            confUninstallButton(viewRef, apk.type)
        }
    }

    override fun onStart() {
        mTrace.start()
    }

    override fun onDestroy() {
        mTrace.stop()
    }

    override fun onPressUninstallButton() {
        view.uninstallApk(packageName)
    }

    override fun approvedUninstall() {
        view.showSnackbar(view.context().getString(R.string.app_will_be_removed, name))
    }

    override fun copyHashToClipBoard(hash: String) {
        view.context().copyToClipboard(hash)
        view.showSnackbar(view.context().getString(R.string.hash_copied_to_clipboard))
    }

    /**
     * Builds a new intent on every read. With hash "ab12" the text is START_SHARE_URL + "ab12 " +
     * the hashtag string; before any load, the hash part is empty.
     */
    override val configureIntentShareActionProvider: Intent get() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, view.context().getString(R.string.share_subject))
        shareIntent.putExtra(Intent.EXTRA_TEXT, START_SHARE_URL +
                hash + " " + view.context().getString(R.string.hashtag))

        return shareIntent
    }

    internal suspend fun showApk(viewRef: Ref<DetailsContract.View>, apk: Apk) {
        val detailsView = viewRef()
        detailsView.renderTitle(apk.name)
        detailsView.renderLogo(apk.logo)

        // An icon is shown only after analysis: a positive result gets the alarm icon, anything
        // else the all-ok icon.
        if (apk.isAnalyzed) {
            detailsView.renderName(apk.name, if (apk.isPositive) R.drawable.ic_alarm2 else R.drawable.ic_allok2)
        } else {
            detailsView.renderName(apk.name)
        }
        detailsView.renderPackageName(apk.packageName)
        detailsView.renderInstallationDate(apk.installationDate)
        detailsView.renderLastUpdate(apk.lastUpdate)
        detailsView.renderSHA256(apk.sha256)
        detailsView.renderSize(apk.size)

        loadColors(apk.logo)

        // An empty list hides the section. Otherwise levels 0, 3, 1, 2 rank as 2, 2, 1, 0, and
        // because the sort is stable, tied permissions keep the mapper's order.
        if (apk.permissions.isEmpty()) {
            viewRef().hidePermissions()
        } else {
            // Protection levels above 2 are ranked together with level 2
            val permissions: List<KPermission> = DataMapper.convertPermissionsToDomain(apk.permissions).sortedByDescending { permission: KPermission -> if (permission.protectionLevel > 2) 2 else permission.protectionLevel }

            viewRef().showPermissions()
            viewRef().renderPermissions(permissions)
        }
    }

    /**
     * Types other than user and system apps leave the button as it is.
     */
    internal suspend fun confUninstallButton(viewRef: Ref<DetailsContract.View>, type: TypeApp) {
        when (type) {
            TypeApp.USER_APP -> viewRef().showUninstallButton()
            TypeApp.SYSTEM_APP -> viewRef().hideUninstallButton()
            else -> {
            }
        }
    }

    /**
     * The logo must be non-null with positive intrinsic width and height, or creating the bitmap
     * fails.
     */
    private fun loadColors(logo: Drawable?) {
        // Drawn into a bitmap, so that any kind of icon (not only a BitmapDrawable) gives its colours.
        val bitmap = Bitmap.createBitmap(logo!!.intrinsicWidth, logo.intrinsicHeight, Bitmap.Config.ARGB_8888).apply { logo.setBounds(0, 0, width, height); logo.draw(Canvas(this)) }
        // The palette is generated in the background, and the listener is called back on the main
        // thread.
        Palette.from(bitmap).generate(object : Palette.PaletteAsyncListener {
            override fun onGenerated(palette: Palette) {
                val vibrantSwatch = palette.vibrantSwatch
                // With no vibrant swatch, no colours change. Its rgb is the fallback when the
                // muted or dark muted swatch is missing.
                if (vibrantSwatch != null) {
                    val colorVibrant = vibrantSwatch.rgb
                    view.renderColorCover(palette.getMutedColor(colorVibrant))
                    view.renderToolbarColor(palette.getMutedColor(colorVibrant))
                    // The status bar colour is changed only on Lollipop and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.changeStatusBarColor(palette.getDarkMutedColor(colorVibrant))
                    }
                    view.renderContentScrimColor(palette.getMutedColor(colorVibrant))
                }
            }
        })
    }
}
