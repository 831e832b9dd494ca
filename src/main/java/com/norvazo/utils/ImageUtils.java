package com.norvazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;

import com.norvazo.logging.LogFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads, scales and turns images.
 */
public class ImageUtils {

    /**
     * Downloads and decodes an image.
     *
     * @return the image, or null when the url is empty or the download or decoding fails
     */
    public static Bitmap getImageBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        try {
            InputStream in = new URL(url).openStream();
            try {
                // decodeStream gives null for data it can't decode, so that also returns null.
                return BitmapFactory.decodeStream(in);
            } finally {
                IoUtils.closeStream(in);
            }
        } catch (Exception e) {
            LogFactory.get().e(ImageUtils.class, "Can't load image " + url, e);
            return null;
        }
    }

    /**
     * Decodes a drawable, scaled to exactly width x height.
     */
    public static Bitmap loadBitmap(Context context, int drawableId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        // The aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Turns a bitmap about its centre, around the x and y axes.
     *
     * @param camera the camera to turn with, or null for a new one
     * @return a new, mutable bitmap of the same size
     */
    public static Bitmap rotateBitmap(Camera camera, Bitmap source, int degreesX, int degreesY) {
        if (camera == null) {
            camera = new Camera();
        }
        Matrix matrix = new Matrix();
        // save and restore leave a shared camera as it was.
        camera.save();
        camera.rotateX(degreesX);
        camera.rotateY(degreesY);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre-translate moves the centre to the origin before turning, the post-translate
        // moves it back: for 100x60, by -50,-30 and then +50,+30.
        matrix.preTranslate(-source.getWidth() / 2f, -source.getHeight() / 2f);
        matrix.postTranslate(source.getWidth() / 2f, source.getHeight() / 2f);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        new Canvas(result).drawBitmap(source, matrix, null);
        return result;
    }

    /**
     * Loads an image into the cache on a worker thread, then posts {@code done}, also when the
     * load failed.
     */
    public static void updateImage(final Handler handler, final ImageCache cache, final String url, final Runnable done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed load stores null, so an image held before is dropped and isCached turns
                // false.
                cache.setBitmap(getImageBitmap(url));
                // done runs on the handler's thread, after the cache is set.
                handler.post(done);
            }
        }).start();
    }
}
