/*
 * Fills a vertical scrolling panel with navigation buttons and makes it look endless. loadButtons
 * adds one set of buttons, createAdditionalButtons appends repeated copies, and handleOnScroll
 * jumps back or forward by one block when the scroll reaches either end. Only the first set is
 * kept in buttons, and their summed heights give segmentHeight. The jump size delta is computed
 * only by the size-change listener after loadButtons, so it stays zero until the scroll view
 * reports a size change. setButtonEnabled reaches the copies by walking the layout's children.
 */
package com.mirabex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.mirabex.Kernel;
import com.mirabex.R;
import com.mirabex.api.NavigationButtonData;
import com.mirabex.api.NavigationControl;
import com.mirabex.utils.BitmapLazyLoader;
import com.norvazo.widget.TaskbarScrollView;

import java.util.ArrayList;
import java.util.List;

public class RightPanelController {

    /**
     * Set by loadButtons; createAdditionalButtons reads its button list, so it must run after that
     * assignment.
     */
    private NavigationControl navigationControl;
    private static final String BACKGROUND_FILE = "vertical_taskbar_background";

    /**
     * Lets the size listener recompute measurements only after loadButtons has run.
     */
    private boolean initialized = false;
    /**
     * Summed real height of one set of buttons.
     */
    private int segmentHeight;
    /**
     * Screen height from Kernel at load, replaced by the scroll view's own height after a size
     * change.
     */
    private int frameHeight;
    /**
     * Scroll distance of one jump, always a whole multiple of segmentHeight.
     */
    private int delta;
    /**
     * Last seen scroll offset, compared with the current one to tell the scroll direction.
     */
    private int previousScrollPosition;

    /**
     * Holds only the first set of buttons; the repeated copies exist only as children of
     * linearLayout.
     */
    private List<RightPanelButton> buttons = new ArrayList<>();
    private final TaskbarScrollView scrollView;
    private final LinearLayout linearLayout;

    private final BitmapLazyLoader bitmapLazyLoader;

    private Context context;

    public RightPanelController(Activity playerActivity) {
        this.context = playerActivity;
        this.bitmapLazyLoader = new BitmapLazyLoader(playerActivity.getApplicationContext());
        scrollView = (TaskbarScrollView) playerActivity.findViewById(R.id.panelContent);
        this.scrollView.setOnSizeChangedListener(new Runnable() {
            @Override
            public void run() {
                if (RightPanelController.this.initialized) {
                    // Re-measures with the view's real height, which can differ from the screen
                    // height used in loadButtons.
                    frameHeight = scrollView.getHeight();
                    segmentHeight = calculateSegmentHeight();
                    delta = calculateDelta(segmentHeight, frameHeight);
                }
            }
        });
        this.scrollView.setOnScrollChangedListener(new Runnable() {
            @Override
            public void run() {
                handleOnScroll();
            }
        });

        linearLayout = (LinearLayout) playerActivity.findViewById(R.id.panelContent_container);
    }

    /**
     * Appends coeff - 1 extra copies of the whole button set. With frame 800 and segment 300,
     * coeff is (800/300 + 1) * 2 = 6, giving five more copies: the content is then twice the jump
     * distance (900), so a jump from either end stays within the scroll range. If the segment is
     * zero or at least the frame height, one copy is added.
     */
    protected void createAdditionalButtons(int frameHeight, int segmentHeight) {
        int coeff = 2;
        if (segmentHeight > 0 && segmentHeight < frameHeight) {
            int d = frameHeight / segmentHeight;
            coeff = (d + 1) * 2;
        }

        for (int i = 0; i < coeff - 1; i++) {
            for (NavigationButtonData buttonData : navigationControl.getNavigationButtonDatas()) {
                RightPanelButton button = new RightPanelButton(context, buttonData, bitmapLazyLoader);
                addButton(button);
            }
        }
    }

    /**
     * The first loop covers the kept set and the second covers every child, copies included, so
     * kept buttons are set twice to the same value. Names are matched exactly here, unlike
     * Navigation's substring check.
     */
    private void setButtonEnabled(String name, boolean enabled) {
        for (RightPanelButton btn : buttons) {
            if (name.equals(btn.getNavigationButtonData().getName())) {
                btn.setEnabled(enabled);
            }
        }

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View v = linearLayout.getChildAt(i);
            if (v instanceof RightPanelButton) {
                RightPanelButton button = (RightPanelButton) v;
                if (name.equals(button.getNavigationButtonData().getName())) {
                    button.setEnabled(enabled);
                }
            }
        }
    }

    public void setBuyEnabled(boolean enabled) {
        setButtonEnabled(Navigation.BUY, enabled);
    }

    public void setVideoEnabled(boolean enabled) {
        setButtonEnabled(Navigation.VIDEO, enabled);
    }

    /**
     * Sums only the kept set, so the result is one block's height; for example, three buttons of
     * 53 give 159.
     */
    private int calculateSegmentHeight() {
        int result = 0;
        for (RightPanelButton button : buttons) {
            result += button.getRealHeight();
        }
        return result;
    }

    public void loadButtons(NavigationControl navigationControl) {
        this.navigationControl = navigationControl;
        // Set first so the size listener may recompute from here on.
        this.initialized = true;
        this.segmentHeight = 0;
        // Screen height is used for now; the size listener later replaces it with the view's
        // height.
        this.frameHeight = Kernel.get().getScreenHeight();

        // Old buttons, copies included, are removed from the layout before the new set is added.
        linearLayout.removeAllViews();

        // The background image is fetched by name, MD5 and URL from the navigation control, the
        // same way the button images are.
        Bitmap backgroundBitmap = bitmapLazyLoader.loadBitmap(BACKGROUND_FILE, BACKGROUND_FILE,
                navigationControl.getVerticalTaskbarBackgroundMD5(), navigationControl.getVerticalTaskbarBackgroundURL());
        Drawable background = new BitmapDrawable(context.getResources(), backgroundBitmap);
        scrollView.setBackgroundDrawable(background);
        for (NavigationButtonData buttonData : navigationControl.getNavigationButtonDatas()) {
            RightPanelButton button = new RightPanelButton(context, buttonData, bitmapLazyLoader);
            addButton(button);
            buttons.add(button);
            // getRealHeight includes the padding that addButton has just set, plus the focused
            // image height.
            segmentHeight += button.getRealHeight();
        }

        // Repeat the buttons so the panel can scroll endlessly
        createAdditionalButtons(frameHeight, segmentHeight);
    }

    private void addButton(RightPanelButton button) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The padding of 2 above and 1 below feeds getRealHeight.
        button.setPadding(RightPanelButton.BUTTON_MARGIN, 2, RightPanelButton.BUTTON_MARGIN, 1);
        linearLayout.addView(button, layoutParams);
    }

    // Jumps by one repeated block when reaching either end to fake an endless list
    private void handleOnScroll() {
        // At the top after moving up, jump down by delta. previousScrollPosition is set one past
        // the landing offset, so the callback from the jump reads as continued upward motion and
        // does not trigger the bottom branch.
        if ((scrollView.getScrollY() == 0) && (previousScrollPosition > 0)) {
            this.previousScrollPosition = scrollView.getScrollY() + delta + 1;
            scrollView.scrollBy(0, delta);
        } else if ((scrollView.getScrollY() >= (linearLayout.getHeight() - frameHeight))
                && (previousScrollPosition < scrollView.getScrollY())) {
            // At or past the bottom while moving down, jump up by delta, recording one less than
            // the landing offset for the same reason. With delta 900, an offset of 1300 lands at
            // 400.
            this.previousScrollPosition = scrollView.getScrollY() - delta - 1;
            scrollView.scrollBy(0, -delta);
        } else {
            // Ordinary scrolling only records the offset.
            previousScrollPosition = scrollView.getScrollY();
        }
    }

    /**
     * Rounds the frame up to whole segments, at least one. Segment 300 with frame 800 gives
     * (800/300 + 1) * 300 = 900, segment 900 gives 900, and segment 0 gives 0, so no jump happens.
     */
    private int calculateDelta(int segment, int frame) {
        int d = 0;
        if (segment > 0) {
            d = segment >= frame ? 1 : frame / segment + 1;
            d *= segment;
        }
        return d;
    }

    public void setUpStartPosition() {
    }

    public boolean isReady() {
        // True once loadButtons has added at least one button to the kept set.
        return (buttons != null) && (buttons.size() > 0);
    }
}
