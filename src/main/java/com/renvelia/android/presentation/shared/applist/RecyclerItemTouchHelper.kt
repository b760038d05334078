/*
 * Swipe and drag callback for ItemTouchHelper that moves and draws only each item's foreground
 * view, leaving the rest of the item where it is. Selection, drawing and clearing all hand that
 * foreground view to the default UI util. A completed swipe is forwarded to the optional listener.
 * Every holder must be an ApksAdapter.ViewHolder.
 */
package com.renvelia.android.presentation.shared.applist

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import android.view.View

class RecyclerItemTouchHelper(dragDirs: Int, swipeDirs: Int, private val listener: RecyclerItemTouchHelperListener? = null) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {


    /**
     * Every drag target is accepted, but nothing is reordered here.
     */
    override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
       viewHolder?.let {
           // Without a listener the swipe has no effect; the adapter position is read at swipe
           // time.
           listener?.onSwiped(viewHolder, direction, it.adapterPosition)
       }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // The holder is null when the gesture returns to idle, so only a newly selected item is
        // passed on.
        viewHolder?.let {
            val foregroundView: View = getViewForeground(viewHolder)
            getDefaultUIUtil().onSelected(foregroundView)
        }
    }

    override fun onChildDrawOver(c: Canvas?, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        viewHolder?.let {
            val foregroundView: View = getViewForeground(viewHolder)
            getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun clearView( recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?) {
        viewHolder?.let {
            val foregroundView: View = getViewForeground(viewHolder)
            getDefaultUIUtil().clearView(foregroundView)
        }
    }

    override fun onChildDraw(c: Canvas?, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        viewHolder?.let {
            val foregroundView: View = getViewForeground(viewHolder)
            // Only the foreground is translated by dX and dY, so the rest of the item stays in
            // place beneath it.
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive)
        }
    }

    private fun getViewForeground(viewHolder: RecyclerView.ViewHolder): View {
        // Any other holder type makes this cast throw ClassCastException.
        val foregroundView = (viewHolder as ApksAdapter.ViewHolder).viewForeground
        return foregroundView;
    }

    interface RecyclerItemTouchHelperListener {

        fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int)
    }
}
