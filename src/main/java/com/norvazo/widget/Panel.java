/*
 * Collapsible panel. Once inflation ends, it finds its handle and content by ids from XML
 * attributes, hides the content, and makes a tap on the handle toggle setOpen with animation.
 * setOpen flips the state and handle drawable at once, then slides the content in or out from the
 * side given by position. The listener is told after the slide ends, or at once when there is no
 * animation. The duration defaults to 750 ms and position to BOTTOM, which also picks the
 * orientation.
 */
package com.norvazo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.mirabex.R;
import com.norvazo.utils.animation.AnimationEndAdapter;

/**
 * Sliding panel: a handle that, tapped, shows or hides the content beside it. The content slides
 * in from, and out to, the side the panel stands at.
 */
public class Panel extends LinearLayout {

    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    public interface OnPanelListener {
        void onPanelOpened(Panel panel);

        void onPanelClosed(Panel panel);
    }

    private final int duration;
    private final int position;
    private final int handleId;
    private final int contentId;
    private final Drawable openedHandle;
    private final Drawable closedHandle;
    private View handle;
    private View content;
    private boolean open = false;
    private OnPanelListener panelListener;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
        duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
        position = a.getInteger(R.styleable.Panel_position, BOTTOM);
        handleId = a.getResourceId(R.styleable.Panel_handle, 0);
        contentId = a.getResourceId(R.styleable.Panel_content, 0);
        openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
        closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
        a.recycle();
        // TOP and BOTTOM stack handle and content vertically, LEFT and RIGHT side by side.
        setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must be set in XML and name children of this panel, since the click listener
        // and visibility calls use the found views directly.
        handle = findViewById(handleId);
        content = findViewById(contentId);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(!open, true);
            }
        });
        content.setVisibility(GONE);
        updateHandle();
    }

    public void setOnPanelListener(OnPanelListener listener) {
        panelListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * @return false when the panel already stands as asked
     */
    public boolean setOpen(boolean open, boolean animate) {
        // Asking for the current state does nothing and tells no listener.
        if (this.open == open) {
            return false;
        }
        // The state flips before the slide starts, so isOpen reports the target at once, and a tap
        // during a slide reverses it.
        this.open = open;
        updateHandle();
        if (!animate) {
            content.setVisibility(open ? VISIBLE : GONE);
            notifyListener();
            return true;
        }
        // The content stays visible while closing as well, so the outward slide can be seen; it is
        // hidden only when the slide ends.
        content.setVisibility(VISIBLE);
        Animation animation = createSlide(open);
        animation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the field rather than the argument, so content stays visible if a tap
                // reopened the panel during the closing slide.
                if (!Panel.this.open) {
                    content.setVisibility(GONE);
                }
                notifyListener();
            }
        });
        content.startAnimation(animation);
        return true;
    }

    private Animation createSlide(boolean opening) {
        float fromX = 0, fromY = 0;
        // Offsets are fractions of the content's own size. For BOTTOM, opening slides from one
        // full height below to 0, and closing runs the same path back. Any other position value
        // falls to the default and acts as RIGHT.
        switch (position) {
            case TOP: fromY = -1; break;
            case BOTTOM: fromY = 1; break;
            case LEFT: fromX = -1; break;
            default: fromX = 1; break;
        }
        Animation animation = opening
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromX,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromY);
        animation.setDuration(duration);
        return animation;
    }

    private void updateHandle() {
        Drawable drawable = open ? openedHandle : closedHandle;
        // The handle is null before onFinishInflate, and either drawable may be missing from the
        // attributes; in both cases the background is left as it is.
        if (handle != null && drawable != null) {
            handle.setBackgroundDrawable(drawable);
        }
    }

    private void notifyListener() {
        if (panelListener != null) {
            if (open) {
                panelListener.onPanelOpened(this);
            } else {
                panelListener.onPanelClosed(this);
            }
        }
    }
}
