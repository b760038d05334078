/*
 * Forwards touches that land outside a dialog's content area to the dialog as outside-touch
 * events, and leaves touches inside to normal dispatch. The constructor fixes the left and top
 * insets and the window touch slop, and onTouch rebuilds the content rectangle from them on every
 * event.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DialogOutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int insetLeft;
    public final int insetTop;
    public final int touchSlop;

    public DialogOutsideTouchListener(Dialog dialog, Rect insets) {
        this.dialog = dialog;
        this.insetLeft = insets.left;
        this.insetTop = insets.top;
        ViewConfiguration configuration = ViewConfiguration.get(dialog.getContext());
        this.touchSlop = configuration.getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // v must contain a view with android.R.id.content; otherwise findViewById returns null and
        // the next lines throw.
        final View decorView = v.findViewById(android.R.id.content);
        final float x = event.getX();
        final float y = event.getY();
        // The rectangle is the content view's bounds shifted by the insets, e.g. inset left 24
        // with content left 0 and width 300 spans 24 to 324.
        final int viewLeft = insetLeft + decorView.getLeft();
        final int viewRight = viewLeft + decorView.getWidth();
        final int viewTop = insetTop + decorView.getTop();
        final int viewBottom = viewTop + decorView.getHeight();
        boolean isInDialog = new RectF(viewLeft, viewTop, viewRight, viewBottom).contains(x, y);
        if (!isInDialog) {
            // ダイアログ領域外のタッチを、領域外イベントとしてダイアログへ渡す
            final MotionEvent eventCopy = MotionEvent.obtain(event);
            final int action = event.getAction();
            // Only UP becomes OUTSIDE here; on newer releases other actions keep their own.
            if (action == MotionEvent.ACTION_UP) {
                eventCopy.setAction(MotionEvent.ACTION_OUTSIDE);
            }

            // Before API P every event is forced to DOWN, overriding the line above, and moved one
            // pixel past the slop, e.g. slop 16 gives (-17, -17), so a slop-based bounds check
            // counts it as outside.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                eventCopy.setAction(MotionEvent.ACTION_DOWN);
                eventCopy.setLocation(-touchSlop - 1, -touchSlop - 1);
            }

            v.performClick();
            return dialog.onTouchEvent(eventCopy);
        }

        // Touches inside return false so the event is not consumed.
        return false;
    }
}
