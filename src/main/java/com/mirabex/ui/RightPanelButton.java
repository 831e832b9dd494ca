/*
 * Image button for one navigation entry. The constructor builds a state-dependent drawable from
 * the entry's focused, unfocused and disabled images, and a click passes the entry's name and
 * service to Navigation.navigateTo. Each image is loaded through BitmapLazyLoader only while the
 * entry's own cache for it is empty, so buttons built from the same NavigationButtonData reuse
 * those bitmaps. The focused image's height becomes the height that the panel controller sums for
 * scrolling.
 */
package com.mirabex.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.mirabex.api.NavigationButtonData;
import com.mirabex.utils.BitmapLazyLoader;

public class RightPanelButton extends ImageView implements
        ImageView.OnClickListener {

    /**
     * Used by the controller as the left and right padding of every button.
     */
    public static final int BUTTON_MARGIN = 3;

    /**
     * Initial height, replaced during construction by the focused bitmap's height.
     */
    private static final int DEFAULT_BUTTON_HEIGHT = 50;

    private final Context context;

    private final NavigationButtonData navigationButtonData;

    private final BitmapLazyLoader bitmapLazyLoader;

    private int realHeight;

    public RightPanelButton(Context context, NavigationButtonData navigationButtonData, BitmapLazyLoader bitmapLazyLoader) {
        super(context);
        setClickable(true);
        this.context = context;
        this.navigationButtonData = navigationButtonData;
        this.bitmapLazyLoader = bitmapLazyLoader;
        // Must be set before loadButtonBackground runs, because that method overwrites it with the
        // focused bitmap's height.
        this.realHeight = DEFAULT_BUTTON_HEIGHT;
        Drawable background = loadButtonBackground(navigationButtonData);
        setImageDrawable(background);
        setOnClickListener(this);
    }

    public NavigationButtonData getNavigationButtonData() {
        return navigationButtonData;
    }

    /**
     * Adds the padding above and below, so a 50 pixel image with the controller's padding of 2
     * and 1 reports 53.
     */
    public int getRealHeight() {
        return realHeight + getPaddingTop() + getPaddingBottom();
    }

    private Drawable loadButtonBackground(NavigationButtonData buttonData) {
        StateListDrawable background = new StateListDrawable();
        Resources res = this.context.getResources();

        // Setting for highlighted button
        if (!buttonData.getFocusedImageCache().isCached()) {
            // The cleared name is passed as both of the first two loader arguments. The result is
            // stored on the shared button data, so later buttons for this entry skip the load.
            buttonData.getFocusedImageCache().setBitmap(bitmapLazyLoader.loadBitmap(buttonData.getClearedFocusedName(), buttonData.getClearedFocusedName(),
                    buttonData.getFocusedMD5(), buttonData.getFocusedURL()));
        }
        Bitmap focusedBitmap = buttonData.getFocusedImageCache().getBitmap();
        // Only the focused image decides the reported height; the other two images are not
        // measured.
        this.realHeight = focusedBitmap.getHeight();
        Drawable focused = new BitmapDrawable(res, buttonData.getFocusedImageCache().getBitmap());

        // Setting for enabled button
        if (!buttonData.getNotFocusedImageCache().isCached()) {
            buttonData.getNotFocusedImageCache().setBitmap(bitmapLazyLoader.loadBitmap(buttonData.getClearedNotFocusedName(), buttonData.getClearedNotFocusedName(),
                    buttonData.getEnabledMD5(), buttonData.getEnabledURL()));
        }
        Drawable notFocused = new BitmapDrawable(res, buttonData.getNotFocusedImageCache().getBitmap());

        // Setting for disabled button
        if (!buttonData.getDisabledImageCache().isCached()) {
            buttonData.getDisabledImageCache().setBitmap(bitmapLazyLoader.loadBitmap(buttonData.getClearedDisabledName(), buttonData.getClearedDisabledName(),
                    buttonData.getDisabledMD5(), buttonData.getDisabledURL()));
        }
        Drawable disabled = new BitmapDrawable(res, buttonData.getDisabledImageCache().getBitmap());

        // StateListDrawable uses the first entry whose states all match, so the order matters. The
        // first two entries exclude pressed, which leaves a pressed, enabled button to the third
        // entry, and that entry reuses the focused image.
        background.addState(new int[]{android.R.attr.state_focused,
                -android.R.attr.state_pressed, android.R.attr.state_enabled}, focused);
        background.addState(new int[]{-android.R.attr.state_focused,
                -android.R.attr.state_pressed, android.R.attr.state_enabled}, notFocused);

        background.addState(new int[]{android.R.attr.state_pressed}, focused);

        // Reached by a disabled button that is not pressed, since every earlier entry needs
        // enabled or pressed.
        background.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        return background;
    }

    @Override
    public void onClick(View view) {
        // The entry name is used as the navigation label, so Navigation's keyword matching decides
        // the action.
        Navigation.navigateTo(navigationButtonData.getName(), navigationButtonData.getService(), context);
    }

}
