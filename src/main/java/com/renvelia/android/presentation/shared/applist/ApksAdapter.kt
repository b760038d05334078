/*
 * Shows a list of ApkToAdapter items as row_apk rows in a RecyclerView, or placeholder rows while
 * the list is null. getItemCount and onBindViewHolder both check whether apks is null, so the row
 * count and the choice between bind and bindFake always agree. bind fills the texts and icon and
 * sends clicks to the listener along with the logo view. A missing logo is fetched in the
 * background and stored on the item. updateData swaps the list and redraws every row.
 */
package com.renvelia.android.presentation.shared.applist

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.renvelia.android.R
import com.renvelia.android.domain.ApkToAdapter
import com.renvelia.android.infraestructure.util.ImageUtils
import com.renvelia.android.infraestructure.util.AppPackageUtils
import com.renvelia.android.RenveliaApp as App
import com.renvelia.sdk_android.domain.models.TypeApp
import com.omjoonkim.skeletonloadingview.SkeletonLoadingView

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers.Main as UI

import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.POOL

class ApksAdapter(
        var apks: List<ApkToAdapter>? = null,
        private val listener: OnItemListener? = null,
        private val numOfFakes: Int = 0
) : RecyclerView.Adapter<ApksAdapter.ViewHolder>() {

    private var isFake = false

    private fun setFake(isFake: Boolean) {
        this.isFake = isFake
    }

    /**
     * Reads apks directly rather than the isFake field, so the answer follows updateData(null) at
     * once.
     */
    fun isFake(): Boolean {
        return apks == null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val row = inflater.inflate(R.layout.row_apk, parent, false)
        return ViewHolder(row)
    }

    override fun getItemCount(): Int {
        // Null apks with numOfFakes 5 gives 5 placeholder rows. An empty list gives 0 rows, not
        // placeholders.
        return apks?.size ?: numOfFakes
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Real data takes priority. The early return means bindFake runs only while apks is null.
        apks?.let {
            val apk = it[position]
            holder.bind(apk)
            return
        }
        holder.bindFake()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val viewForeground: View = view.findViewById<CardView>(R.id.view_foreground)
        val viewBackground: View = view.findViewById<ConstraintLayout>(R.id.view_background)

        /**
         * These record the app last bound to this holder. The click listeners and loadImage's
         * staleness check read packageName, so it must be assigned on every bind.
         */
        var name: String = ""
        var packageName: String = ""
        var typeApp: TypeApp = TypeApp.SYSTEM_APP

        fun bind(apk: ApkToAdapter) {
            with(itemView) {

                val fakeIv: SkeletonLoadingView = findViewById(R.id.slv_iv_iconapk_row)
                fakeIv.visibility = View.GONE
                val iv: ImageView = findViewById(R.id.iv_iconapk_row)
                iv.visibility = View.VISIBLE

                val logoToLoadApk: ImageView = findViewById(R.id.iv_logoapk_row)
                val fakeLogoToLoadApk: SkeletonLoadingView = findViewById(R.id.slv_iv_logoapk_row)
                // Runs before packageName is reassigned, but the coroutine compares packageName
                // only after await, by which time this bind has set it.
                loadImage(logoToLoadApk, fakeLogoToLoadApk, apk)

                name = apk.name
                packageName = apk.packageName
                typeApp = apk.type

                // When logo is still null this clears the view, and loadImage's coroutine fills it
                // in later.
                findViewById<ImageView>(R.id.iv_logoapk_row).setImageDrawable(apk.logo)

                findViewById<TextView>(R.id.tv_nameapk_row).text = name
                findViewById<TextView>(R.id.tv_packageapk_row).text = packageName
                // apk.icon is a drawable resource id, resolved through the row's context.
                findViewById<ImageView>(R.id.iv_iconapk_row)
                        .setImageDrawable(context.resources.getDrawable(apk.icon))

                // The logo view is handed to the listener paired with the name "shared_logo".
                val logoView = Pair(findViewById<ImageView>(R.id.iv_logoapk_row) as View,
                        "shared_logo")
                // The lambda reads the holder's packageName at click time, so a recycled row
                // reports the app it currently shows.
                setOnClickListener {
                    listener?.onClick(packageName, logoView)
                }

                setOnLongClickListener {
                    // If there is no listener, the long click is still consumed by returning true.
                    listener?.onLongClick(packageName, logoView) ?: true
                }

            }
        }

        fun bindFake(){
            with(itemView){
                ImageUtils.showFakeImage(findViewById<ImageView>(R.id.iv_logoapk_row),
                        findViewById<SkeletonLoadingView>(R.id.slv_iv_logoapk_row))
                ImageUtils.showFakeImage(findViewById<ImageView>(R.id.iv_iconapk_row),
                        findViewById<SkeletonLoadingView>(R.id.slv_iv_iconapk_row))
            }
        }

        /**
         * A cached logo takes the synchronous branch. Otherwise the placeholder is shown first and
         * replaced after the background load.
         */
        private fun loadImage(iView: ImageView, fakeView: View, apk: ApkToAdapter) {
            if (apk.logo != null) {
                ImageUtils.showImage(iView, fakeView)
            } else {
                // Anko's asReference holds the views weakly. Invoking a reference whose view is
                // gone cancels the coroutine instead of touching a dead view.
                val iViewReference = iView.asReference()
                val fakeViewReferences = fakeView.asReference()

                GlobalScope.async(UI) {
                    //First setFakeImage on our ImageView
                    ImageUtils.showFakeImage(iViewReference(), fakeViewReferences())
                    //We'll run getLogo into the background, suspending ourselves
                    //until it's completed, putting the result in our drawable variable.
                    val drawable = async(POOL) {
                        // If getLogo returns null, !! throws and await rethrows it, ending the
                        // coroutine before any view changes. On success the logo is stored on apk,
                        // so the next bind uses the cached branch.
                        AppPackageUtils.getLogo(App.instance, apk.packageName)!!.also {
                            apk.logo = it
                        }
                    }.await()
                    // A row rebound to another app meanwhile keeps that app's logo.
                    if (packageName != apk.packageName) return@async
                    //Since our coroutine runs on the UI context,
                    //we can safely update the imageView with the returned image
                    iViewReference().setImageDrawable(drawable)
                    ImageUtils.showImage(iViewReference(), fakeViewReferences())
                }
            }
        }

    }

    /**
     * Passing null returns the adapter to placeholder mode with numOfFakes rows.
     * notifyDataSetChanged then rebinds every visible holder.
     */
    fun updateData(newApks: List<ApkToAdapter>?) {
        apks = newApks
        notifyDataSetChanged()
    }

    companion object {
        private val TAG = "ApksAdapter"
    }

}
