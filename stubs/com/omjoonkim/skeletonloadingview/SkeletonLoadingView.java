// Stand-in for SkeletonLoadingView (not served): a plain grey placeholder view.
package com.omjoonkim.skeletonloadingview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class SkeletonLoadingView extends View {
    public SkeletonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void start() {
    }

    public void stop() {
    }
}
