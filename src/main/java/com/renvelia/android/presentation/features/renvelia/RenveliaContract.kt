/*
 * Declares the contract between a presenter and a view for a tabbed screen. The presenter receives
 * lifecycle, data-update and tab-selection calls. The view renders the title, background
 * animation, list fragments, tab styling, summary button and status bar.
 */
package com.renvelia.android.presentation.features.renvelia

import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.renvelia.android.presentation.shared.applist.RenveliaListFragment

interface RenveliaContract {

    interface Presenter {

        fun onStart()

        fun onDestroy()

        fun updatedData()

        fun tabSelected(position: Int)
    }

    interface View {

        fun context(): Context

        fun renderTitle(title: Int)

        fun renderBackgroundAnimation(type: Int, idCover: Int)

        fun addFragments(fragments: List<Pair<RenveliaListFragment, String>>)

        /**
         * Any number of tabs, each an Int pair, may follow the three colors.
         */
        fun setupTabLayout(tabTextColor: Int, tabTextSelectedColor: Int,
                           selectedTabIndicatorColor: Int, vararg tabs: Pair<Int, Int>)

        fun hideSummaryButton()

        fun renderNumSummary(num: Int)

        fun renderImageSummary(id: Int)

        fun renderTextSummary(text: Int)

        fun showSummaryButton()

        /**
         * Callers must guard this with an API-level check for Lollipop or later.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun changeStatusBarColor(id: Int)

        fun changeFragment(tag: String)
    }
}
