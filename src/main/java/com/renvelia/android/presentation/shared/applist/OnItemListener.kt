/*
 * Receives taps and long presses on app items, with shared-element view-name pairs.
 */
package com.renvelia.android.presentation.shared.applist

import androidx.core.util.Pair
import android.view.View

interface OnItemListener {

    fun onClick(packageName: String, vararg sharedElements: Pair<View, String>)

    /**
     * By default the long press is reported as handled.
     */
    fun onLongClick(packageName: String, vararg sharedElements: Pair<View, String>): Boolean {
        return true
    }

}
