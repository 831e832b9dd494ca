/*
 * Two Robolectric tests of the main screen. The first drives the RadioPlayer activity through its
 * lifecycle while recording every text its splash label shows, then polls with waitFor until the
 * splash is gone, audio-mode detection is stored and the media service plays. The second puts a
 * 2000-pixel view inside a 400-pixel ScrollView and drives AutoScrollController by advancing the
 * main looper's clock.
 */
package com.mirabex;

import static com.mirabex.RadioHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startLoadsTheStationAndPlaysAfterTheSplash() throws Exception {
        ActivityController<RadioPlayer> controller = RadioHost.created();
        RadioPlayer player = controller.get();
        // The label changes several times before the splash view is removed, so only a watcher
        // that records each change can later prove which messages were shown.
        List<String> splashTexts = new ArrayList<>();
        ((TextView) player.findViewById(R.id.splash_loading)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                splashTexts.add(s.toString());
            }
        });
        // The watcher is attached after create but before start(), so it catches the texts set
        // while the activity starts and resumes.
        controller.start().postCreate(null).resume().visible();
        waitFor("splash gone", () -> player.findViewById(R.id.begin_screen) == null, 30000);
        waitFor("audio mode detected", () -> Kernel.get().getBooleanPreference(player, R.string.pref_radio_settings_detected), 30000);
        // The screen counts as playing only when the service reports state 1 and the On Air label
        // is visible.
        waitFor("On Air", () -> Kernel.get().getMediaServiceAccessor().state() == 1
                && player.findViewById(R.id.main_onAirText).getVisibility() == View.VISIBLE, 30000);
        assertEquals("2", Kernel.get().getPreference(player, R.string.pref_audio_mode));
        assertTrue(splashTexts.contains("First FM loaded"));
        assertTrue(splashTexts.contains("Starting in 1…"));
        assertEquals("First FM", Kernel.get().getStationProfile().getName());
    }

    @Test
    public void lyricsScrollDownSlowlyAndRestartFromTheTop() throws Exception {
        ScrollView lyrics = new ScrollView(RuntimeEnvironment.getApplication());
        View page = new View(RuntimeEnvironment.getApplication());
        page.setMinimumHeight(2000);
        lyrics.addView(page);
        // The content is 2000 pixels tall in a 400-pixel window, so the furthest the view can
        // scroll is 2000 - 400 = 1600, the value checked after the long wait.
        Robolectric.setupActivity(Activity.class).setContentView(lyrics, new ViewGroup.LayoutParams(300, 400));
        // Idling runs the layout pass, so the ScrollView has measured sizes before any scrolling
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        AutoScrollController scroller = new AutoScrollController(lyrics);

        scroller.startScrolling();
        // Starting twice must not speed up the scroll: after 2 seconds the offset is still above 0
        // but at most 40 pixels.
        scroller.startScrolling();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int scrolled = lyrics.getScrollY();
        assertTrue(scrolled > 0 && scrolled <= 40);
        // 200 seconds is far more than the scroll needs, so the view rests at its 1600-pixel
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals(1600, lyrics.getScrollY());

        // restart() jumps back to the top at once, with no looper time needed.
        scroller.restart();
        assertEquals(0, lyrics.getScrollY());
        // After release(), startScrolling() no longer moves the view, even with 2 more seconds on
        // the clock.
        scroller.release();
        scroller.startScrolling();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, lyrics.getScrollY());
    }
}
