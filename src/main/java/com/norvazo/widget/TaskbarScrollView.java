/*
 * Scroll view that runs an optional callback after each size change and each scroll-position
 * change. Setting a callback replaces the earlier one, and null removes it.
 */
package com.norvazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view that tells when its size or scroll position changes.
 */
public class TaskbarScrollView extends ScrollView {

    private Runnable onSizeChangedListener;
    private Runnable onScrollChangedListener;

    public TaskbarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(Runnable listener) {
        onSizeChangedListener = listener;
    }

    public void setOnScrollChangedListener(Runnable listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first, so the view has its new size when the callback reads it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.run();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Also fires for scrolls made in code, not only for user drags, since every scroll
        // position change passes here.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.run();
        }
    }
}
