package com.norvazo.utils;

import android.graphics.Bitmap;

/**
 * Holds an image once it is loaded; a failed load leaves it empty, so it is tried again.
 */
public class ImageCache {

    /**
     * Volatile: set on the loader thread, read on the UI thread. Null means not loaded.
     */
    private volatile Bitmap bitmap;

    public boolean isCached() {
        return bitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
