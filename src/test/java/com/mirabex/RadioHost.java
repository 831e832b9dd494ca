package com.mirabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mirabex.media.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stationstub.StationServer;

/**
 * Does the host's part for the start and the tests: the station stand-in on this machine, the
 * media service's binder for bindService, the device player's media info, and a main looper that
 * runs while the app's worker threads do theirs.
 */
public final class RadioHost {

    private static StationServer station;

    private RadioHost() {
    }

    /** The stand-in, started once; the app's service address points at it. */
    public static synchronized StationServer station() throws Exception {
        if (station == null) {
            station = StationServer.start();
            System.setProperty("mirabex.service.url", station.baseUrl());
        }
        return station;
    }

    /** Binds the real MediaPlayerService and lets the device player know every source. */
    public static MediaPlayerService bindMediaService() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering this instance's binder makes any bindService call from the app connect to
        // this same service object.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(new Intent()));
        // The radio's local proxies stream without end; other sources are 30 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource("rtsp://localhost:5540/"))
                        || source.equals(DataSource.toDataSource("http://localhost:8080/media"))
                        ? Integer.MAX_VALUE : 30000, 200));
        return service;
    }

    /** Starts the station stand-in, the media service and RadioPlayer as the launcher does. */
    public static ActivityController<RadioPlayer> launch() throws Exception {
        return created().start().postCreate(null).resume().visible();
    }

    /** Like {@link #launch()}, but stops once RadioPlayer is created. */
    public static ActivityController<RadioPlayer> created() throws Exception {
        station();
        bindMediaService();
        return Robolectric.buildActivity(RadioPlayer.class).create();
    }

    /** Runs the main looper, the fake clock in steps of 100 ms, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The deadline is in real time while the looper's clock is fake. Each round moves fake
        // time 100 ms and waits at least 20 ms real, so a 10000 ms timeout can cover up to about
        // 50 s of fake time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real pause lets the app's worker threads run and post their results before the
            // next idle.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while of real time. */
    public static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The extra 5000 ms keeps the timeout from firing before the real-time end is reached, so
        // this never throws.
        waitFor("", () -> System.currentTimeMillis() >= end, millis + 5000);
    }

    /** Taps the middle of a view as a finger would, through the activity's window. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle of the view in window coordinates. A view at (40, 100) that is 200×80 is
        // tapped at (140, 140).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down time and comes 50 ms later, so it reads as a short tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The media service's broadcasts so far, each without its "com.mirabex.MediaPlayerService." prefix. */
    static List<String> serviceBroadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            String action = intent.getAction();
            // Intents without an action are skipped.
            if (action != null && action.startsWith("com.mirabex.MediaPlayerService.")) {
                actions.add(action.substring("com.mirabex.MediaPlayerService.".length()));
            }
        }
        return actions;
    }
}
