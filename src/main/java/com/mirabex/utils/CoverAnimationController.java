/*
 * Builds and animates a player screen's album cover: a small reflected cover that, when tapped,
 * zooms into an enlarged cover whose front art and back side (with the album's song list in a
 * WebView) can be rotated left or right. loadCoversForSong prepares every bitmap on the calling
 * thread and queues all view changes on the Handler created in the constructor, which run in
 * posting order. Animation end listeners drive the state: a finished hide animation swaps
 * currentSide, and a finished fade hides or resets views. coverZoomed, currentSide and canRotate
 * are shared by the click handlers, zoom, rotate and listener methods. setCorners must run before
 * perspectiveBitmap, and the constructor does this.
 */
package com.mirabex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.mirabex.Kernel;
import com.mirabex.R;
import com.mirabex.api.Song;
import com.mirabex.ui.Navigation;
import com.norvazo.utils.ImageUtils;
import com.norvazo.utils.StringUtils;

import java.util.List;

public class CoverAnimationController {

    /**
     * Takes one %s, the station's text color, and opens the cover_text div that PAGE_END closes;
     * generateSongsListPage appends the album, artist and track rows between the two.
     */
    private static final String PAGE_START_FORMAT = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><style type=\"text/css\">.cover_text {color: %s; margin-left: 30px; font-size:12pt; }</style></head><body style=\" background-color:transparent\" ><div class=\"cover_text\">";

    private static final String PAGE_END = "</div></body></html>";

    /**
     * Filled with htmlText output, so the album name arrives already HTML-escaped.
     */
    private static final String ALBUM_NAME_FORMAT = "<div align=\"center\" style=\" font-size:13pt; margin-top:15px \" ><b>%s</b></div>";

    private static final String ARTIST_FORMAT = "<div align=\"center\" style=\" font-size:12pt; margin-top:10px\">%s</div>";

    /**
     * Values of currentSide: with FRONT_SIDE the visible face is enlargedFrontImageView, with
     * BACK_SIDE it is enlargedCoverBackContainer.
     */
    private static final int FRONT_SIDE = 1;

    private static final int BACK_SIDE = 2;

    /**
     * Extra rows below a small cover: expandBitmap and createMergedReflection add exactly this
     * many, while createSlantedReflection adds 10 fewer.
     */
    private static final int REFLECTION_HEIGHT = 80;

    /**
     * Size every downloaded or fallback cover is scaled to; the constructor also derives the
     * perspective corners from LARGE_COVER_HEIGHT.
     */
    private static final int LARGE_COVER_WIDTH = 240;

    private static final int LARGE_COVER_HEIGHT = 240;

    private final WebView songsListView;

    private final ScrollView songsScrollView;

    private final Handler handler;

    private final ViewGroup coverContainer;

    private final ImageView coverFrontImageView;

    private final Context context;

    private final ViewGroup enlargedCoverContainer;

    private final ImageView enlargedFrontImageView;

    private final ImageView enlargedBackImageView;

    private final View enlargedCoverBackContainer;

    private final Animation smallCoverAppearAnimation;

    private final Animation enlargedCoverDisappearAnimation;

    private final Animation showFromRightAnimation;

    private final Animation showFromLeftAnimation;

    private final Animation hideToLeftAnimation;

    private final Animation hideToRightAnimation;

    private final Animation smallCoverDisappearAnimation;

    /**
     * Set true only for non-sponsor songs in loadCoversForSong; rotateLeft and rotateRight do
     * nothing while it is false.
     */
    private boolean canRotate = false;

    /**
     * Checked by zoomIn, zoomOut, rotateLeft and rotateRight before they start any animation.
     */
    private boolean animationCompleted = true;

    /**
     * Entries of the 3x3 inverse mapping that setCorners writes and transformInverse reads; they
     * are all 0 until setCorners runs.
     */
    private float transformA;
    private float transformB;
    private float transformC;
    private float transformD;
    private float transformE;
    private float transformF;
    private float transformG;
    private float transformH;
    private float transformI;
    /**
     * Set to FRONT_SIDE by every zoomIn and flipped by swapSides after each finished rotation.
     */
    private int currentSide;
    /**
     * Enlarged front image; frontReflectedBitmap is the small cover image. Both are read by a
     * posted Runnable when it runs, not when it is posted.
     */
    private Bitmap frontBitmap;
    private Bitmap frontReflectedBitmap;

    private Runnable zoomOutCompletedListener;

    private Runnable zoomInStartListener;

    /**
     * Changed at the start of zoomIn and zoomOut, not when their animations end, so click handlers
     * and onDisappearCompleted see the state being animated towards.
     */
    private boolean coverZoomed = false;

    /**
     * Expects an activity whose layout contains every view looked up here; the WebView is made
     * transparent so the back cover image shows behind the song list.
     */
    public CoverAnimationController(final Activity playerActivity) {
        context = playerActivity;

        coverContainer = (ViewGroup) playerActivity.findViewById(R.id.main_CoverContainer);
        coverFrontImageView = (ImageView) playerActivity.findViewById(R.id.main_coverFront);
        songsListView = (WebView) playerActivity.findViewById(R.id.main_back_cover_song_list);
        songsListView.setBackgroundColor(Color.TRANSPARENT);
        songsScrollView = (ScrollView) playerActivity.findViewById(R.id.main_back_cover_scrollView);
        songsScrollView.setFocusable(true);

        handler = new Handler();

        enlargedCoverContainer = (ViewGroup) playerActivity.findViewById(R.id.main_coverEnlargedContainer);
        enlargedFrontImageView = (ImageView) playerActivity.findViewById(R.id.main_coverEnlargedFront);
        enlargedBackImageView = (ImageView) playerActivity.findViewById(R.id.main_coverEnlargedBack);
        enlargedCoverBackContainer = playerActivity.findViewById(R.id.main_coverEnlargedBackContainer);

        setUpClickListeners();
        // The placeholder gets REFLECTION_HEIGHT extra transparent rows, so it matches the height
        // of a reflected cover.
        final Bitmap loadingBitmap = expandBitmap(ImageUtils.loadBitmap(context, R.drawable.no_cover, LARGE_COVER_WIDTH, LARGE_COVER_HEIGHT), REFLECTION_HEIGHT);
        coverFrontImageView.setImageBitmap(loadingBitmap);
        smallCoverAppearAnimation = AnimationUtils.loadAnimation(context, R.anim.cover_appear);
        enlargedCoverDisappearAnimation = AnimationUtils.loadAnimation(context, R.anim.cover_disappear);
        showFromRightAnimation = AnimationUtils.loadAnimation(context, R.anim.cover_appear_from_right);
        showFromLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.cover_appear_from_left);
        hideToLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.cover_hide_to_left);
        hideToRightAnimation = AnimationUtils.loadAnimation(context, R.anim.cover_hide_to_right);
        // Loaded from the same resource as enlargedCoverDisappearAnimation, but as a separate
        // instance so each can carry its own end listener.
        smallCoverDisappearAnimation = AnimationUtils.loadAnimation(context, R.anim.cover_disappear);

        // Must follow the loads above, because setUpAnimationListeners dereferences every
        // animation field.
        setUpAnimationListeners();

        final int PLAYING_ALBUM_SIZE = LARGE_COVER_HEIGHT;
        // With a size of 240 the corners become (0,0), (210,15), (210,220) and (0,233): the right
        // edge is shorter than the left, which gives the warped cover its turned look.
        final int imageXSize = PLAYING_ALBUM_SIZE - 20;
        final int imageYSize = PLAYING_ALBUM_SIZE - 7;
        final int topAngle = 15;
        final int bottomAngle = 13;
        setCorners(0, 0, imageXSize - 10, topAngle, imageXSize - 10, imageYSize - bottomAngle, 0, imageYSize);
    }

    /**
     * Only onAnimationEnd does work: both hide animations end in onHideSideAnimationCompleted, and
     * each fade ends in its own completion method.
     */
    private void setUpAnimationListeners() {
        hideToLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                onHideSideAnimationCompleted();
            }
        });
        hideToRightAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                onHideSideAnimationCompleted();
            }
        });
        smallCoverAppearAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                onZoomOutCompleted();
            }
        });
        smallCoverDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                onSmallCoverDisappearCompleted();
            }
        });
        enlargedCoverDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                onDisappearCompleted();
            }
        });
    }

    /**
     * A small-cover tap when not zoomed opens the merchant page for a sponsor song (only if its
     * URL is non-empty) and otherwise zooms in; sponsor songs never zoom from a tap. Taps on the
     * enlarged container or front image zoom out.
     */
    private void setUpClickListeners() {
        coverContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!isCoverZoomed()) {
                    final Song song = Kernel.get().getCurrentSong();
                    if (song.isSponsor()) {
                        if (StringUtils.isNotEmpty(song.getMerchantSongUrl())) {
                            Navigation.toWebContent(context, song.getMerchantSongUrl(), true);
                        }
                    } else {
                        zoomIn();
                    }
                }
            }
        });
        enlargedCoverContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (isCoverZoomed()) {
                    zoomOut();
                }
            }
        });
        enlargedFrontImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (isCoverZoomed()) {
                    zoomOut();
                }
            }
        });
    }

    /**
     * Runs when smallCoverAppearAnimation ends, so the zoom-out listener fires only after the
     * small cover is fully back; a null listener is skipped.
     */
    protected void onZoomOutCompleted() {
        if (zoomOutCompletedListener != null) {
            zoomOutCompletedListener.run();
        }
    }

    /**
     * Clearing the three views' animations leaves none of the finished animations attached before
     * zoomIn starts new ones.
     */
    private void onDisappearCompleted() {
        // A tap on the reappearing small cover may have zoomed in again before this ended.
        if (isCoverZoomed()) {
            return;
        }
        enlargedCoverContainer.setVisibility(View.INVISIBLE);
        enlargedFrontImageView.setVisibility(View.INVISIBLE);
        enlargedCoverBackContainer.setVisibility(View.GONE);
        enlargedCoverContainer.clearAnimation();
        enlargedFrontImageView.clearAnimation();
        enlargedCoverBackContainer.clearAnimation();
    }

    /**
     * The small cover stays INVISIBLE until zoomOut makes it visible again.
     */
    private void onSmallCoverDisappearCompleted() {
        coverContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Before swapSides, getCurrentFrontSide still names the outgoing face and getCurrentBackSide
     * the incoming one; swapping last makes the incoming face the front for the next rotation.
     */
    private void onHideSideAnimationCompleted() {
        getCurrentFrontSide().setVisibility(View.GONE);
        getCurrentBackSide().setVisibility(View.VISIBLE);
        if (getCurrentBackSide().requestFocus()) {
        }
        swapSides();
    }

    /**
     * A sponsor song gets no rotation, the raw cover on both enlarged faces and a straight
     * reflection. Any other song gets the cover drawn into a front frame, a built back cover, and
     * a perspective-warped case with a slanted reflection as the small cover. The posted Runnables
     * run in order: clear the small cover's animation, set up or hide the WebView, then set all
     * three images.
     */
    public void loadCoversForSong(final Song currentSong) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                coverContainer.clearAnimation();
            }
        });
        Bitmap largeBackCover;
        if (currentSong.isSponsor()) {
            canRotate = false;
            frontBitmap = ImageUtils.getImageBitmap(currentSong.getCoverUrl());
            // A cover that failed to load (null) falls back to no_cover, as on the song path.
            if (frontBitmap == null) {
                frontBitmap = ImageUtils.loadBitmap(context, R.drawable.no_cover, LARGE_COVER_WIDTH, LARGE_COVER_HEIGHT);
            }
            frontReflectedBitmap = createMergedReflection(frontBitmap, REFLECTION_HEIGHT);
            largeBackCover = frontBitmap;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    songsListView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            canRotate = true;
            // The cover is drawn at offset (30,4) beneath this frame, so the frame's pixels land
            // on top.
            final Bitmap frontFrame = ImageUtils.loadBitmap(context, R.drawable.front, 282, 246);
            final Bitmap originalBitmap = getLargeCover(currentSong);
            frontBitmap = mergeBitmaps(originalBitmap, frontFrame, 30, 4);
            largeBackCover = getBackCover(originalBitmap, currentSong);
            frontReflectedBitmap = createRotatedCover(originalBitmap);

            // Built before posting, so the Runnable only loads the finished page, then scrolls the
            // list back to its top.
            final String songsPage = generateSongsListPage(currentSong);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    songsListView.loadDataWithBaseURL(null, songsPage, "text/html", "UTF-8", null);
                    songsListView.reload();
                    resetSongsScrollView();
                    songsListView.setVisibility(View.VISIBLE);
                }
            });
        }
        // Copied into a final local because the anonymous Runnable can capture only final locals;
        // the two fields are read when it runs.
        final Bitmap bitmap = largeBackCover;
        handler.post(new Runnable() {
            @Override
            public void run() {
                enlargedFrontImageView.setImageBitmap(frontBitmap);
                enlargedBackImageView.setImageBitmap(bitmap);
                coverFrontImageView.setImageBitmap(frontReflectedBitmap);
            }
        });
    }

    /**
     * The result takes bitmap2's size; bitmap1 is drawn first at the offset and bitmap2 over it,
     * and any part of bitmap1 outside the bounds is cut off. For example, a 240x240 cover at
     * (30,4) in a 282x246 frame fills x 30..269 and y 4..243.
     */
    private Bitmap mergeBitmaps(final Bitmap bitmap1, final Bitmap bitmap2, final int offsetX, final int offsetY) {

        final int w2 = bitmap2.getWidth();
        final int h2 = bitmap2.getHeight();

        final Bitmap merged = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(bitmap1, offsetX, offsetY, null);
        canvas.drawBitmap(bitmap2, 0, 0, null);
        return merged;
    }

    /**
     * perspectiveBitmap keeps the input's size; the warped cover sits at (31,6) under the 233x245
     * case image, and the slanted reflection makes the result 245+80-10 = 315 rows high.
     */
    private Bitmap createRotatedCover(final Bitmap front) {
        final Bitmap rotatedFront = perspectiveBitmap(front);
        final Bitmap cdCase = ImageUtils.loadBitmap(context, R.drawable.case_3d, 233, 245);
        return createSlantedReflection(mergeBitmaps(rotatedFront, cdCase, 31, 6), REFLECTION_HEIGHT);
    }

    /**
     * Copies image into the top h rows of an h+reflectionHeight bitmap. Reflection row i samples
     * source row h-1-i*h/reflectionHeight, so the reflection is mirrored and squeezed vertically:
     * with h=240 and 80 rows, i=0 reads row 239, i=1 row 236 and i=79 row 2.
     */
    private static Bitmap createMergedReflection(final Bitmap image, final int reflectionHeight) {
        final int w = image.getWidth();
        final int h = image.getHeight();

        Bitmap b = Bitmap.createBitmap(w, h + reflectionHeight, Bitmap.Config.ARGB_8888);

        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        b.setPixels(pixels, 0, w, 0, 0, w, h);

        int[] rgba = new int[w];

        int y, i, color, inew, a;
        int currentY = -1;

        for (i = 0; i < reflectionHeight; i++) {
            y = h - 1 - ((i * h) / reflectionHeight);
            if (y != currentY) {
                image.getPixels(rgba, 0, w, 0, y, w, 1);
            }

            // Falls from 170 towards 0: i=0 gives 170, i=40 gives 85 and i=79 gives 3.
            a = (170 - ((i * 170) / reflectionHeight));

            for (int j = 0; j < w; j++) {
                // The shift keeps the sign, so an opaque pixel gives -1, and -1 & a is a; its new
                // alpha at i=0 is 170*170/255 = 113.
                color = (rgba[j] >> 24);
                inew = ((color & a) * a) / 255;
                // Keeps the RGB bits and replaces only the alpha byte with inew.
                rgba[j] &= 0x00FFFFFF;
                color = inew << 24;
                rgba[j] = color | rgba[j];
            }

            b.setPixels(rgba, 0, w, 0, h + i, w, 1);
        }

        return b;

    }

    /**
     * Output is h+reflectionHeight-10 rows high; rows refStart+i are rewritten for i below
     * reflectionHeight-5, and the rest below stay transparent. In each column only pixels below
     * the line h-16*j/w, which drops 16 rows across the width, are replaced, so the reflection
     * starts lower on the left than on the right. Pixels above the line keep the case's own
     * bottom.
     */
    private static Bitmap createSlantedReflection(final Bitmap image, final int reflectionHeight) {

        final int w = image.getWidth();
        final int h = image.getHeight();

        Bitmap b = Bitmap.createBitmap(w, h + reflectionHeight - 10, Bitmap.Config.ARGB_8888);

        int[] data = new int[w * h];
        image.getPixels(data, 0, w, 0, 0, w, h);
        b.setPixels(data, 0, w, 0, 0, w, h);

        int[] rgba = new int[w];
        int[] rgbaOld = new int[w];

        int y, i, color, inew, a, colorPos;

        final int refStart = h - 15;

        for (i = 0; i < reflectionHeight - 5; i++) {
            y = refStart - 1 - ((i * refStart) / reflectionHeight);
            if ((y >= 0) && (y < h)) {
                b.getPixels(rgba, 0, w, 0, y, w, 1);
            }

            b.getPixels(rgbaOld, 0, w, 0, refStart + i, w, 1);

            a = (221 - ((i * 221) / reflectionHeight));

            for (int j = 0; j < w; j++) {
                // Negative when this row lies below the slanted line: at j=0, pos = 15-i, so
                // replacement starts at i=16, while at the right edge pos is negative from i=0.
                double pos = h - (16. / w) * j - (refStart + i);
                // The source row mirrors the squeezed position across the slanted line: with
                // h=245, refStart=230 and i=16 at j=0, that is 490-(230+46) = 214. The cast
                // applies to the row before it is multiplied by w.
                colorPos = (int) ((2. * (h - (16. / w) * j)) - (refStart + ((i * refStart) / reflectionHeight))) * w + j;
                color = 0;
                // An index outside data leaves color 0, so that pixel becomes fully transparent.
                if ((colorPos >= 0) && (colorPos < data.length)) {
                    color = data[colorPos];
                }

                inew = (((color >> 24) & a) * a) / 255;

                if (pos < 0.) {
                    rgbaOld[j] = (color & 0x00FFFFFF);
                    rgbaOld[j] |= inew << 24;
                }

            }

            b.setPixels(rgbaOld, 0, w, 0, refStart + i, w, 1);
        }

        return b;

    }

    /**
     * Inverse mapping: each destination pixel asks transformInverse for its source pixel. Sources
     * on row or column 0, or at or beyond w or h, leave the destination pixel transparent, and the
     * result keeps the input's size.
     */
    public Bitmap perspectiveBitmap(final Bitmap bitmap) {
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        final int[] argb = new int[w * h];

        bitmap.getPixels(argb, 0, w, 0, 0, w, h);

        // rgb - new array of colors of pixels
        final int[] rgb = new int[argb.length];

        int[] coords;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {

                coords = transformInverse(j, i, w, h);
                if ((coords[0] >= w) || (coords[0] <= 0) || (coords[1] >= h) || (coords[1] <= 0)) {
                    continue;
                }
                rgb[w * i + j] = argb[coords[1] * w + coords[0]];

            }
        }

        final Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        b.setPixels(rgb, 0, w, 0, 0, w, h);

        return b;

    }

    /**
     * The matrix maps into the unit square, so the projective result is scaled by w and h, then
     * truncated toward zero by the int cast.
     */
    protected int[] transformInverse(final int x, final int y, final int w, final int h) {

        float coord[] = null;
        coord = new float[2];
        coord[0] = w * (transformA * x + transformB * y + transformC) / (transformG * x + transformH * y + transformI);
        coord[1] = h * (transformD * x + transformE * y + transformF) / (transformG * x + transformH * y + transformI);

        final int result[] = new int[2];
        result[0] = (int) coord[0];
        result[1] = (int) coord[1];

        return result;

    }

    /**
     * Computes the projective mapping that sends the unit square corners (0,0), (1,0), (1,1) and
     * (0,1) to (x0,y0) through (x3,y3) in that order, then stores its adjugate as transformA..I.
     * The adjugate is the inverse up to a scale factor, which transformInverse's division cancels.
     */
    public void setCorners(final float x0, final float y0, final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {

        float dx1, dy1, dx2, dy2, dx3, dy3, a11, a12, a13, a21, a22, a23, a31, a32;
        float d = 0;

        dx1 = x1 - x2;
        dy1 = y1 - y2;
        dx2 = x3 - x2;
        dy2 = y3 - y2;

        dx3 = x0 - x1 + x2 - x3;
        dy3 = y0 - y1 + y2 - y3;

        // Both sums are zero only for a parallelogram, where the mapping is affine; the
        // constructor's corners give dy3 = 0-15+220-233 = -28, so they take the projective branch.
        if ((dx3 == 0) && (dy3 == 0)) {

            a11 = x1 - x0;
            a21 = x2 - x1;
            a31 = x0;
            a12 = y1 - y0;
            a22 = y2 - y1;
            a32 = y0;
            a13 = a23 = 0;

        } else {

            d = dx1 * dy2 - dx2 * dy1;
            a13 = (dx3 * dy2 - dx2 * dy3) / d;
            a23 = (dx1 * dy3 - dy1 * dx3) / d;

            a11 = x1 - x0 + a13 * x1;
            a21 = x3 - x0 + a23 * x3;
            a31 = x0;
            a12 = y1 - y0 + a13 * y1;
            a22 = y3 - y0 + a23 * y3;
            a32 = y0;

        }

        // calc inversion matrix

        transformA = a22 - a32 * a23;
        transformB = a31 * a23 - a21;
        transformC = a21 * a32 - a31 * a22;
        transformD = a32 * a13 - a12;
        transformE = a11 - a31 * a13;
        transformF = a31 * a12 - a11 * a32;
        transformG = a12 * a23 - a22 * a13;
        transformH = a21 * a13 - a11 * a23;
        transformI = a11 * a22 - a21 * a12;

    }

    /**
     * Numbers tracks from 1 and bolds every track equal to getDisplaySong; with a null track list
     * the page holds only the album and artist. The text color goes into the CSS without escaping.
     */
    private String generateSongsListPage(final Song song) {

        final StringBuilder page = new StringBuilder(String.format(PAGE_START_FORMAT, Kernel.get().getStationProfile().getRadioScreenTextColor()));
        page.append(String.format(ALBUM_NAME_FORMAT, htmlText(song.getAlbumName())));
        page.append(String.format(ARTIST_FORMAT, htmlText(song.getDisplayArtist())));
        page.append("<br>");
        if (song.getAlbumSongs() != null) {
            int num = 1;

            for (final String songItem : song.getAlbumSongs()) {
                if (songItem.equals(song.getDisplaySong())) {
                    page.append(String.format("<b>%s. %s</b><br>", num, htmlText(songItem)));
                } else {
                    page.append(String.format("%s. %s<br>", num, htmlText(songItem)));
                }
                num++;
            }
        }
        page.append(PAGE_END);
        return page.toString();
    }

    /**
     * String.valueOf turns a null value into the text "null" rather than failing.
     */
    private static String htmlText(final String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * A failed download gives null through extendBitmapTo, which is replaced by the no_cover
     * drawable, so the result is never null.
     */
    private Bitmap getLargeCover(final Song song) {
        Bitmap largeCover = extendBitmapTo(ImageUtils.getImageBitmap(song.getCoverUrl()), LARGE_COVER_WIDTH, LARGE_COVER_HEIGHT);
        if (largeCover == null) {
            largeCover = ImageUtils.loadBitmap(context, R.drawable.no_cover, LARGE_COVER_WIDTH, LARGE_COVER_HEIGHT);
        }
        return largeCover;
    }

    /**
     * Returns src itself when its size already matches, otherwise a new unfiltered scaled copy;
     * null stays null.
     */
    private Bitmap extendBitmapTo(final Bitmap src, final int width, final int height) {
        final Bitmap result;
        if (src == null) {
            result = null;
        } else if ((src.getWidth() == width) && (src.getHeight() == height)) {
            result = src;
        } else {
            result = Bitmap.createScaledBitmap(src, width, height, false);
        }
        return result;
    }

    /**
     * Returns its argument unchanged.
     */
    private Bitmap getFramedBitmap(final Bitmap source) {
        return source;

    }

    /**
     * Keeps a channel scale of 1 and applies only the offset: contrast 1 gives scale 2 and
     * translate (-1+0.5)*255 = -127.5, so each RGB channel drops by 127.5, clamped at 0, while
     * alpha is untouched.
     */
    private static void setContrastTranslateOnly(final ColorMatrix cm, final float contrast) {
        final float scale = contrast + 1.f;
        final float translate = (-.5f * scale + .5f) * 255.f;
        cm.set(new float[]{
                1, 0, 0, 0, translate,
                0, 1, 0, 0, translate,
                0, 0, 1, 0, translate,
                0, 0, 0, 1, 0});
    }

    /**
     * With a track list, a mutable RGB_565 copy is rotated through ImageUtils, drawn onto itself
     * through the darkening filter, scaled to 274x240 and placed at (4,3) under the back frame.
     * Without a list, the cover itself is the back.
     */
    private Bitmap getBackCover(final Bitmap cover, final Song song) {
        Bitmap result;
        final List<String> textItems = song.getAlbumSongs();

        if (textItems != null) {
            Bitmap coverCopy = cover.copy(Bitmap.Config.RGB_565, true);
            coverCopy = ImageUtils.rotateBitmap(null, coverCopy, 0, 180);
            final BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), coverCopy);
            ColorMatrix cm = new ColorMatrix();
            setContrastTranslateOnly(cm, 1);
            final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            bitmapDrawable.setColorFilter(filter);
            bitmapDrawable.setBounds(0, 0, coverCopy.getWidth(), coverCopy.getHeight());
            final Canvas canvas = new Canvas(coverCopy);
            bitmapDrawable.draw(canvas);
            final Bitmap backFrame = ImageUtils.loadBitmap(context, R.drawable.frame_back, 282, 246);
            final Bitmap extendedBitmap = Bitmap.createScaledBitmap(coverCopy, 274, 240, false);
            result = mergeBitmaps(extendedBitmap, backFrame, 4, 3);
        } else {
            result = cover;
        }
        return result;
    }

    /**
     * Runs the start listener before any view changes, always opens on the front face, fades the
     * small cover out (its end hides it) and slides the front image in from the left.
     */
    public void zoomIn() {
        if (animationCompleted) {
            if (zoomInStartListener != null) {
                zoomInStartListener.run();
            }
            coverZoomed = true;
            currentSide = FRONT_SIDE;
            // Ends a zoom-out still fading the enlarged cover, so it does not stay faded out.
            enlargedCoverContainer.clearAnimation();
            enlargedCoverContainer.setVisibility(View.VISIBLE);
            coverContainer.startAnimation(smallCoverDisappearAnimation);
            getCurrentFrontSide().setVisibility(View.VISIBLE);
            getCurrentFrontSide().startAnimation(showFromLeftAnimation);
            if (getCurrentFrontSide().requestFocus()) {
            }
        }
    }

    /**
     * Once zoomIn has run, this and getCurrentBackSide return different views, and each swapSides
     * exchanges them.
     */
    public View getCurrentFrontSide() {
        return (currentSide == FRONT_SIDE) ? enlargedFrontImageView : enlargedCoverBackContainer;
    }

    public View getCurrentBackSide() {
        return (currentSide == BACK_SIDE) ? enlargedFrontImageView : enlargedCoverBackContainer;
    }

    /**
     * coverZoomed is cleared first so onDisappearCompleted goes ahead with hiding the enlarged
     * views; the zoom-out listener fires when the small cover's appear animation ends.
     */
    public void zoomOut() {
        if (animationCompleted) {
            coverZoomed = false;
            enlargedCoverContainer.startAnimation(enlargedCoverDisappearAnimation);
            coverContainer.setVisibility(View.VISIBLE);
            coverContainer.startAnimation(smallCoverAppearAnimation);
        }
    }

    private void swapSides() {
        if (currentSide == FRONT_SIDE) {
            currentSide = BACK_SIDE;
        } else {
            currentSide = FRONT_SIDE;
        }
    }

    /**
     * Both faces stay visible while the outgoing one slides out left and the incoming one slides
     * in from the right; the hide animation's end listener does the side swap.
     */
    public void rotateLeft() {
        if (canRotate && animationCompleted && isCoverZoomed()) {
            getCurrentFrontSide().setVisibility(View.VISIBLE);
            getCurrentFrontSide().startAnimation(hideToLeftAnimation);
            getCurrentBackSide().setVisibility(View.VISIBLE);
            getCurrentBackSide().startAnimation(showFromRightAnimation);
        }
    }

    public void setZoomOutCompletedListener(final Runnable zoomOutCompletedListener) {
        this.zoomOutCompletedListener = zoomOutCompletedListener;
    }

    public void setZoomInStartListener(final Runnable zoomInStartListener) {
        this.zoomInStartListener = zoomInStartListener;
    }

    /**
     * Mirrors rotateLeft, and reuses the same slide-in-from-left animation instance that zoomIn
     * uses.
     */
    public void rotateRight() {
        if (canRotate && animationCompleted && isCoverZoomed()) {
            getCurrentFrontSide().setVisibility(View.VISIBLE);
            getCurrentBackSide().setVisibility(View.VISIBLE);
            getCurrentFrontSide().startAnimation(hideToRightAnimation);
            getCurrentBackSide().startAnimation(showFromLeftAnimation);
        }
    }

    /**
     * Called after a new page loads, so the next album's list starts at its first track.
     */
    private void resetSongsScrollView() {
        songsScrollView.scrollTo(0, 0);
    }

    public boolean isCoverZoomed() {
        return coverZoomed;
    }

    /**
     * Copies src into the top rows of a taller ARGB_8888 bitmap; the heightAddition rows below are
     * left transparent.
     */
    private Bitmap expandBitmap(final Bitmap src, final int heightAddition) {
        final int w = src.getWidth();
        final int h = src.getHeight();
        final Bitmap b = Bitmap.createBitmap(w, h + heightAddition, Bitmap.Config.ARGB_8888);
        final int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        b.setPixels(pixels, 0, w, 0, 0, w, h);
        return b;
    }
}
