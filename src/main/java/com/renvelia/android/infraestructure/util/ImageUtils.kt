package com.renvelia.android.infraestructure.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers.Main as UI

import net.dongliu.apk.parser.bean.Icon

import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.coroutines.experimental.asReference

object ImageUtils {

    /** Returns a bitmap with the icon specified in a file with the file path */
    fun getIcon(iconPath: String?): Bitmap? {
        // decodeFile yields null when the file is missing or cannot be decoded, so a non-null path
        // can still give null.
        return if (iconPath != null) BitmapFactory.decodeFile(File(iconPath).absolutePath, BitmapFactory.Options()) else null
    }

    /** Returns a bitmap with the icon specified in an icon object */
    fun getIcon(icon: Icon): Bitmap? {
        return getIcon(icon.data)
    }

    /** Returns an icon bitmap from and array of bytes */
    fun getIcon(iconBA: ByteArray?): Bitmap? {
        return if (iconBA != null) BitmapFactory.decodeByteArray(iconBA, 0, iconBA.size) else null
    }

    /** Loads the given image asynchronously with coroutines */
    fun loadAsyncIcon(iView: ImageView, fakeView: View, loadFunction: () -> Drawable?) {
        // Views are held through references so the pending load does not keep them alive; reading
        // one after it is gone cancels the coroutine instead of touching a dead view.
        val view = iView.asReference()
        val fake = fakeView.asReference()
        GlobalScope.async(UI) {
            //Hide the image and show a fake one
            showFakeImage(view(), fake())
            // loadFunction runs on a background pool so slow decoding never blocks the UI thread;
            // the result is applied back on UI after await.
            val drawable = async(POOL) {
                // A failing load counts as no image rather than leaving the fake one shown.
                try { loadFunction() } catch (e: Exception) { e.printStackTrace(); null }
            }.await()
            //Once we get the icon, put it in the image view and show it instead of the fake one
            view().setImageDrawable(drawable)
            // The fake view is hidden even when loadFunction returned null, leaving an empty
            // image.
            showImage(view(), fake())
        }
    }

    /** Shows an Image and hides a fake one */
    fun showImage(iView: ImageView, fakeView: View) {
        iView.visibility = View.VISIBLE
        fakeView.visibility = View.INVISIBLE
    }

    /** Hides an Image and shows a fake one */
    fun showFakeImage(iView: ImageView, fakeView: View) {
        iView.visibility = View.INVISIBLE
        fakeView.visibility = View.VISIBLE
    }

    /** Converts the given dp size to a px size valid for this device */
    fun dpToPx(context: Context, dp: Float): Int {
        val r = context.resources
        // The result is rounded to the nearest pixel, e.g. 16dp at density 2.0 gives 32px and
        // 10.3dp at 1.5 gives 15px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics))
    }

}
