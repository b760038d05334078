/*
 * Runs a screen whose content a presenter drives. The activity implements the View contract and
 * forwards lifecycle, tab and list-update events to the presenter. The presenter calls back the
 * render and setup methods to fill the summary header, the tabs, the tagged list fragments and the
 * cover animation. Both animators are created on demand and then paused and resumed with the
 * activity. On Lollipop and later, scrolling the app bar also toggles the toolbar background and
 * the particle animation.
 */
package com.renvelia.android.presentation.features.renvelia

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.renvelia.android.R
import com.renvelia.android.infraestructure.util.ImageUtils
import com.renvelia.android.presentation.navigation.navigateToCleanActivity
import com.renvelia.android.presentation.navigation.navigateToSettingsActivity
import com.renvelia.android.presentation.shared.applist.RenveliaListFragment
import com.renvelia.android.presentation.utils.changeText
import com.renvelia.android.presentation.utils.GroupVisibilityAnimator
import com.renvelia.android.presentation.utils.HandlerCoverAnimation
import com.renvelia.android.presentation.utils.HandlerParticleAnimator

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers.Main as UI

import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.coroutines.experimental.asReference

class RenveliaActivity : AppCompatActivity(), RenveliaContract.View, RenveliaListFragment.OnFragmentInteractionListener,
        TabLayout.OnTabSelectedListener {

    /**
     * The presenter is built on first access, with this activity as its view. Among the lifecycle
     * methods shown, onStart is the first to touch it.
     */
    private val mPresenter: RenveliaContract.Presenter by lazy {
        RenveliaPresenter.build(this)
    }

    /**
     * Stays null until the presenter first calls renderBackgroundAnimation, so the lifecycle
     * methods reach it only through safe calls.
     */
    private var handlerCoverAnimation: HandlerCoverAnimation? = null
    /**
     * Set only in configureAnimation, which runs on Lollipop and later. It is read only inside the
     * offset listener registered there.
     */
    private lateinit var toolbarVisibilityAnimator: GroupVisibilityAnimator
    /**
     * Created once by renderBackgroundAnimation and reused afterwards through reload, so later
     * type changes keep the same instance.
     */
    private var particleAnimator: HandlerParticleAnimator? = null

    /**
     * Each view is looked up on first access, so none of these may be touched before
     * setContentView in onCreate.
     */
    private val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) }
    private val bt_action_summary: View by lazy { findViewById(R.id.bt_action_summary) }
    private val tv_cleaned_title: TextView by lazy { findViewById(R.id.tv_cleaned_title) }
    private val cl_summary: ViewGroup by lazy { findViewById(R.id.cl_summary) }
    private val iv_summary: ImageView by lazy { findViewById(R.id.iv_summary) }
    private val slv_iv_summary: View by lazy { findViewById(R.id.slv_iv_summary) }
    private val iv_cover: ImageView by lazy { findViewById(R.id.iv_cover) }
    private val cover_animation: View by lazy { findViewById(R.id.cover_animation) }
    private val tv_num_summary: TextView by lazy { findViewById(R.id.tv_num_summary) }
    private val tv_text_summary: TextView by lazy { findViewById(R.id.tv_text_summary) }
    private val tb_sections: TabLayout by lazy { findViewById(R.id.tb_sections) }
    private val coordinator: CoordinatorLayout by lazy { findViewById(R.id.coordinator) }
    private val toolbar_background: View by lazy { findViewById(R.id.toolbar_background) }
    private val iv_shadow_toolbar_background: View by lazy { findViewById(R.id.iv_shadow_toolbar_background) }
    private val ab_layout: AppBarLayout by lazy { findViewById(R.id.ab_layout) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renvelia)
        setSupportActionBar(toolbar)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            configureAnimation()
        } else {
            // Before Lollipop the collapsing layout still draws its expanded title, so it is
            // hidden by painting it transparent.
            val collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.ct_layout)
            collapsingToolbar.setExpandedTitleColor(resources.getColor(android.R.color.transparent))
        }

        bt_action_summary.setOnClickListener { navigateToCleanActivity()}
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Restarts animations stopped in onPause. Both calls do nothing until
        // renderBackgroundAnimation has created the animators.
        handlerCoverAnimation?.onResume()
        particleAnimator?.start()
    }

    override fun onPause() {
        super.onPause()
        handlerCoverAnimation?.onPause()
        particleAnimator?.stop()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.renvelia, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            R.id.action_settings -> {
                navigateToSettingsActivity()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A null tab is ignored, and the presenter receives the zero-based tab position.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            mPresenter.tabSelected(tab.position)
        }
    }

    override fun renderTitle(title: Int) {
        // The title arrives as a string resource id and is resolved here before being passed on
        // together with the summary container.
        tv_cleaned_title.changeText(cl_summary, getString(title))
    }

    override fun renderImageSummary(imageRes: Int) {
        // Weak references so the coroutine does not keep the views alive
        val view = iv_summary.asReference()
        val fake = slv_iv_summary.asReference<View>()
        // Runs on the main dispatcher. It shows the placeholder, decodes the drawable on POOL off
        // the main thread, then sets it and reveals the image. Each view() call dereferences the
        // weak reference taken above.
        GlobalScope.async(UI){
            ImageUtils.showFakeImage(view(), fake())
            val drawable = async(POOL) {resources.getDrawable(imageRes)}.await()
            view().setImageDrawable(drawable)
            ImageUtils.showImage(view(), fake())
        }
    }

    override fun renderBackgroundAnimation(type: Int, idCover: Int) {
        // The old cover handler is paused before being replaced, so only the new one, resumed
        // immediately, keeps running.
        handlerCoverAnimation?.onPause()
        handlerCoverAnimation = HandlerCoverAnimation(iv_cover, idCover).apply { this.onResume()}
        if (particleAnimator == null) {
            particleAnimator = HandlerParticleAnimator(this, cover_animation, type)
        } else {
            particleAnimator!!.reload(type)
        }
        particleAnimator!!.start()
    }

    override fun renderNumSummary(num: Int) {
        // The count is shown as plain decimal text, for example 12 becomes "12".
        tv_num_summary.changeText(cl_summary, num.toString())
    }

    override fun renderTextSummary(text: Int) {
        tv_text_summary.changeText(cl_summary, getString(text))
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun changeStatusBarColor(color: Int) {
        window.setStatusBarColor(ContextCompat.getColor(context(), color))
    }

    override fun showSummaryButton() {
        bt_action_summary.visibility = View.VISIBLE
    }

    override fun hideSummaryButton() {
        // GONE rather than INVISIBLE, so the button also gives up its layout space.
        bt_action_summary.visibility = View.GONE
    }

    override fun setupTabLayout(tabTextColor: Int, tabTextSelectedColor: Int, selectedTabIndicatorColor: Int, vararg tabs: Pair<Int, Int>) {

        // Clean the tabs if there are previous ones
        Log.d(TAG, "setupTabLayout")
        // Existing tabs are removed first, so calling this again rebuilds the list instead of
        // appending to it.
        tb_sections.removeAllTabs()

        tb_sections.apply {
            setTabTextColors(resources.getColor(tabTextColor), resources.getColor(tabTextSelectedColor))
            setSelectedTabIndicatorColor(resources.getColor(selectedTabIndicatorColor))

            // Tabs are added in argument order. The first value of each pair is the string
            // resource used for both tag and text, and the second is the drawable resource for the
            // icon.
            tabs.forEach {
                addTab(this.newTab().apply {
                    tag = it.first
                    text = getString(it.first)
                    icon = resources.getDrawable(it.second)
                })

            }
            // Routes selections to onTabSelected, which passes the position on to the presenter.
            addOnTabSelectedListener(this@RenveliaActivity)
        }
    }

    override fun addFragments(fragments: List<Pair<RenveliaListFragment, String>>) {
        // The list must not be empty, or this throws IndexOutOfBoundsException. Its first fragment
        // stays visible and every other one is hidden.
        val firstFragment = fragments[0].first
        with(supportFragmentManager.beginTransaction()) {
            try {
                fragments.forEach {
                    // A fragment already registered under the same tag is removed first, so
                    // re-adding does not leave two fragments with one tag.
                    getFragment(it.second)?.let { remove(it) }
                    add(R.id.container, it.first, it.second)
                    if (it.first != firstFragment) hide(it.first)
                }
            } finally {
                // Commit sits in finally, so the transaction is committed even if a step above
                // throws.
                commit()
            }
        }
    }

    override fun changeFragment(tag: String) {
        with(supportFragmentManager.beginTransaction()) {
            try {
                // Every fragment the manager holds is hidden except the one found under the tag.
                // If the tag is unknown, all of them end up hidden.
                supportFragmentManager.fragments.forEach {
                    if (it == getFragment(tag)) show(it)
                    else hide(it)
                }
            } finally {
                commit()
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onListUpdated() {
        Log.d(RenveliaActivity.TAG, "onListUpdated:: Nos llegan datos, avisamos al mPresenter")
        // A list fragment reports that its data arrived, and the presenter is told so it can
        // refresh the summary.
        mPresenter.updatedData()
    }

    override val coordinatorView get() = coordinator!!

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun configureAnimation(){
        if (toolbar_background != null) {
            // The toolbar background and its shadow are grouped so they always change visibility
            // together.
            toolbarVisibilityAnimator = GroupVisibilityAnimator(arrayListOf(toolbar_background, iv_shadow_toolbar_background), 180, 0)
            // verticalOffset runs from 0 when expanded down to minus totalScrollRange when
            // collapsed, so seekPosition is 0 only when fully collapsed. With a range of 300, an
            // offset of -300 gives 0: the background is shown and the particles stop. An offset of
            // -100 gives 200: the background is hidden and the particles run.
            ab_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val seekPosition = verticalOffset + appBarLayout.totalScrollRange
                GlobalScope.async(UI){
                    when (seekPosition) {
                        0 -> {
                            toolbarVisibilityAnimator.setVisible()
                            particleAnimator?.stop()
                        }
                        else -> {
                            toolbarVisibilityAnimator.setInvisible()
                            particleAnimator?.start()
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns null when no fragment carries the tag.
     */
    private fun getFragment(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    override fun context() = this

    companion object {

        private const val TAG = "RenveliaActivity"
        /**
         * Builds an explicit intent for this activity. Extras are copied only when the bundle is
         * not null.
         */
        fun getCallingIntent(context: Context, extras: Bundle?): Intent {
            return Intent(context, RenveliaActivity::class.java).apply { if(extras != null) putExtras(extras) }
        }
    }

}
