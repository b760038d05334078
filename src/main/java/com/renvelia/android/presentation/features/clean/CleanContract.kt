package com.renvelia.android.presentation.features.clean

import com.renvelia.android.presentation.shared.applist.RenveliaListFragment

/**
 * Contract between View and Presenter
 */
interface CleanContract {

    /**
     * Implemented by CleanActivity. summary values are string resource ids.
     */
    interface View {
        /**
         * Renders an added fragment
         * @param fragment Pair of a RenveliaListFragment and a String with its tag
         */
        fun addFragment(fragment : Pair<RenveliaListFragment, String>)

        /**
         * Renders the number of APKs of the device
         * @param numOfApks Number of apks in the device
         */
        fun renderNumApks(numOfApks : Int)

        /**
         * Renders the number of malware apks of the device
         * @param numOfMalware Number of malware apks in the device
         */
        fun renderNumMalware(numOfMalware : Int)

        /**
         * Uninstall all the apks in the device
         */
        fun uninstallAll()

        /**
         * Renders an update of the summary after removing apks
         * @param summary Integer Id of a String.-
         */
        fun renderSummary(summary : Int)

        /**
         * Renders the view when there are no more apks in the device
         */
        fun renderCleanSystem()
    }

    /**
     * onStart and onDestroy follow the activity's own lifecycle calls. clearAllMalware runs on the
     * clean-all button. updateData runs whenever the list fragment reports a change.
     */
    interface Presenter {
        /**
         * This method will be called from the CleanActivity when starting
         */
        fun onStart()

        /**
         * This method will be called from the CleanActivity when destroying the activity
         */
        fun onDestroy()

        /**
         * Clear all the malware apks of the device
         */
        fun clearAllMalware()

        /**
         * Updates the data shown by the view
         */
        fun updateData()

    }
}
