/*
 * Launches the RadioPlayer activity against a local StationServer and taps each right-panel button
 * as a user would. Each test then checks what followed: toasts, started intents, the player's
 * on-screen views, the application's broadcast log or the server's own records. launch() sets the
 * shared station, controller and player fields, so each test must call it first, and closeRadio()
 * ends any radio left running afterwards. All waiting goes through waitFor polling. onAir() and
 * lastBroadcast() read the media service's Start and Stop broadcasts from the log Robolectric
 * keeps. DeviceAudioTrack is installed as a shadow for every test.
 */
package com.mirabex;

import static com.mirabex.RadioHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mirabex.api.Song;
import com.mirabex.media.MediaPlayerService;
import com.mirabex.ui.RightPanelButton;
import com.norvazo.logging.LogFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stationstub.StationServer;

/**
 * The right panel's buttons (Add to Favorites, Buy, Music Video, Help, Setup, Loyalty), each tapped
 * on the main screen as its users tap it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class PanelJobsTest {

    /**
     * Station id used in the server URLs and in every StationServer call.
     */
    private static final String STATION = "1001";

    /**
     * The three fields stay null until launch() sets them; closeRadio() relies on that to skip
     * tests that never launched.
     */
    private StationServer station;
    private ActivityController<RadioPlayer> controller;
    private RadioPlayer player;

    /** A radio an earlier test class left playing holds the proxy's fixed port: end it as the panel's Exit does. */
    @After
    public void closeRadio() {
        // Teardown is skipped when no radio was launched or the test already destroyed the
        // activity itself.
        if (controller != null && !player.isDestroyed()) {
            // Kernel.exit() runs before the lifecycle teardown, in the same order as the panel's
            // Exit button.
            Kernel.get().exit();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void addToFavoritesTagsTheCurrentSongAndSponsor() throws Exception {
        launch();
        // playing() waits until the screen shows s1, so the tap tags that song rather than
        // whatever the server had reached.
        playing("s1");
        tap("Add to Favorites");
        waitFor("song toast", () -> "Morning Light added to your favorites.".equals(ShadowToast.getTextOfLatestToast()), 10000);

        playing("sp1");
        tap("Add to Favorites");
        waitFor("sponsor toast", () -> "Corner Bakery added to your favorites.".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // The tags are read back from the server, using the app's uid URL-encoded, so the test
        // proves what was stored and not only what the toast said.
        JSONObject tags = new JSONObject(get(station.baseUrl() + "get_mytags_srv.php?station_id=" + STATION + "&uid="
                + URLEncoder.encode(Kernel.get().getUid(), "UTF-8"))).getJSONObject("get_mytags_srv");
        // Two entries in tap order: the song is stored by song_id and the sponsor by spsr_prod_id.
        assertEquals(2, tags.getInt("rtn_qty"));
        assertEquals("s1", tags.getJSONObject("item_0").getString("song_id"));
        assertEquals("sp1", tags.getJSONObject("item_1").getString("spsr_prod_id"));
    }

    @Test
    public void buyOpensTheSongsMerchantPage() throws Exception {
        launch();
        playing("s1");
        tap("Buy");
        // getNextStartedActivity() takes the intent off the shadow's queue, so each started
        // activity is checked once.
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(host() + "page/buy?song_id=s1", browser.getDataString());
    }

    @Test
    public void musicVideoStopsTheRadioPlaysTheClipAndRestartsTheRadio() throws Exception {
        launch();
        // Two Starts are needed at first launch: one from the detection's test play and one from
        // the real play.
        onAir(2);
        playing("s1");
        tap("Music Video");
        // Peeking waits without taking the intent; the next line takes it once it is there.
        waitFor("VideoPlay", () -> shadowOf(player).peekNextStartedActivityForResult() != null, 10000);
        Intent video = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlay.class.getName(), video.getComponent().getClassName());
        assertEquals(host() + "media/clip.mp4", video.getStringExtra(VideoPlay.URI_PARAMETER));
        // The radio must have stopped before the clip is played.
        waitFor("radio stopped", () -> Kernel.get().getMediaServiceAccessor().state() == 0, 10000);

        // The player is paused and stopped so VideoPlay can take the foreground, as it would on a
        // device.
        controller.pause().stop();
        ActivityController<VideoPlay> clip = Robolectric.buildActivity(VideoPlay.class, video).setup();
        ShadowVideoView view = shadowOf((VideoView) clip.get().findViewById(R.id.video_view));
        assertEquals(host() + "media/clip.mp4", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        clip.pause();
        assertEquals(ShadowVideoView.STOP, view.getCurrentVideoState());
        clip.resume(); // back to the video: it plays again
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        // Calling the completion listener directly stands for the clip reaching its end, which
        // must finish VideoPlay.
        view.getOnCompletionListener().onCompletion(null);
        assertTrue(clip.get().isFinishing());
        clip.pause().stop().destroy();

        // Bringing the player back must restart the radio on its own.
        controller.restart().resume();
        onAir(3); // the start's two, and the restart's
    }

    @Test
    public void helpShowsTheHelpPageAndTheSponsorPageOffersSharing() throws Exception {
        launch();
        tap("Help");
        WebContentActivity help = Robolectric.buildActivity(WebContentActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        assertEquals(host() + "page/help?station_id=" + STATION,
                shadowOf((WebView) help.findViewById(R.id.content)).getLastLoadedUrl());
        // The help page hides the share button; the sponsor page further down shows it.
        assertEquals(View.GONE, help.findViewById(R.id.share).getVisibility());
        help.findViewById(R.id.close).performClick();
        assertTrue(help.isFinishing());

        String sponsorPage = host() + "page/sponsor?id=sp1";
        playing("sp1");
        // With a sponsor playing, tapping the cover opens that sponsor's page.
        player.findViewById(R.id.main_CoverContainer).performClick();
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        assertEquals(sponsorPage, shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadedUrl());
        View share = page.findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        // Share opens a dialog with email and browser options. Email closes the dialog and starts
        // a chooser wrapping an ACTION_SEND intent whose text is the page URL.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.email).performClick();
        assertFalse(options.isShowing());
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(sponsorPage, mail.getStringExtra(Intent.EXTRA_TEXT));

        // Sharing a second time and picking the browser opens the same page with ACTION_VIEW.
        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.browser).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(sponsorPage, browser.getDataString());
    }

    @Test
    public void setupChoicesChangeHowTheNextPlayRuns() throws Exception {
        launch();
        onAir(2);
        // Before any setup choice the service runs as the proxy type.
        assertEquals(MediaPlayerService.TYPE_PROXY, Kernel.get().getMediaServiceAccessor().getType());
        tap("Setup");
        ActivityController<SettingsActivity> setup = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(player).getNextStartedActivity()).setup();
        ListView preferences = setup.get().getListView();
        List<String> keys = new ArrayList<>();
        // Keys are collected in adapter order. The assertion fixes both the set and the order, so
        // keys.indexOf() gives valid positions for choose().
        for (int i = 0; i < preferences.getAdapter().getCount(); i++) {
            keys.add(((Preference) preferences.getAdapter().getItem(i)).getKey());
        }
        assertEquals(Arrays.asList("pref_audio_mode", "pref_extra_buff", "pref_start_buff", "pref_pause_threshold",
                "pref_restart_threshold", "pref_chunk_size", "pref_send_log"), keys);
        choose(preferences, keys.indexOf("pref_audio_mode"), "Native decoder");
        // A null entry only taps the preference; there is no list dialog to pick from.
        choose(preferences, keys.indexOf("pref_extra_buff"), null);
        choose(preferences, keys.indexOf("pref_start_buff"), "48");
        choose(preferences, keys.indexOf("pref_send_log"), null);
        // The settings screen is torn down before checking. The send-log choice is checked through
        // LogFactory's static logLevel field, read by reflection.
        setup.pause().stop().destroy();
        assertEquals(3, (int) ReflectionHelpers.getStaticField(LogFactory.class, "logLevel"));

        // The first tap on the song name stops the radio, and the second starts it again with the
        // new settings.
        RadioHost.tap(player, player.findViewById(R.id.main_song_name));
        waitFor("radio stopped", () -> Kernel.get().getMediaServiceAccessor().state() == 0, 10000);
        RadioHost.tap(player, player.findViewById(R.id.main_song_name));
        // the built-in decoder's player buffers the chosen 48 kB, then plays
        waitFor("Buffering 100%", () -> "Buffering 100%".equals(text(R.id.main_connectingTextView)), 20000);
        waitFor("On Air", () -> player.findViewById(R.id.main_onAirText).getVisibility() == View.VISIBLE, 20000);
        assertEquals(MediaPlayerService.TYPE_CLIB, Kernel.get().getMediaServiceAccessor().getType());
        // A BufferingCLib broadcast must exist (index 0 or more) and come before the StartCLib
        // one.
        assertTrue(0 <= lastBroadcast("BufferingCLib") && lastBroadcast("BufferingCLib") < lastBroadcast("StartCLib"));
        Intent buffering = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(lastBroadcast("BufferingStateChanged"));
        // The chosen start buffer of 48 (kB) must reach the service as a target of 48 × 1000 =
        // 48000 bytes.
        assertEquals(48000L, buffering.getLongExtra(MediaPlayerService.TARGET_AMOUNT, 0));
    }

    @Test
    public void loyaltyLogsInRefreshesThePointsLogsOutAndLogsInAgainAtTheNextStart() throws Exception {
        launch();
        onAir(2);
        tap("Loyalty");
        // The login screen is started asynchronously after the tap, so the test waits for its
        // intent.
        waitFor("login screen", () -> shadowOf(player).peekNextStartedActivity() != null, 10000);
        LoyaltyLoginActivity login = Robolectric.buildActivity(LoyaltyLoginActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        assertEquals("First Club", ((TextView) login.findViewById(R.id.loyalty_site_name)).getText().toString());

        login.findViewById(R.id.loyalty_forgot_password).performClick();
        AlertDialog forgot = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.loyalty_forgot_password_email)).setText("listener@example.org");
        forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("password mail message", () -> "Your login details have been sent to listener@example.org"
                .equals(ShadowToast.getTextOfLatestToast()), 10000);

        ((EditText) login.findViewById(R.id.loyalty_userId)).setText("listener");
        ((EditText) login.findViewById(R.id.loyalty_password)).setText("secret1");
        // Saving the password is what the relaunch at the end relies on to log in again without
        // the login screen.
        login.findViewById(R.id.loyalty_save_password).performClick();
        login.findViewById(R.id.loyalty_loginButton).performClick();
        View points = player.findViewById(R.id.main_loyalty_current_points);
        waitFor("logged in", () -> login.isFinishing() && points.getVisibility() == View.VISIBLE
                && "First Club".equals(text(R.id.main_loyalty_site_name)), 10000);
        int loggedInPoints = Integer.parseInt(text(R.id.main_loyalty_current_points));
        // requestLog() holds the requests the server received; the password must not appear in any
        // of them.
        assertTrue(station.requestLog().stream().noneMatch(r -> r.contains("secret1"))); // posted, not in the url
        // The login broadcast must be limited to the app's own package.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                sent -> LoyaltyLoginActivity.LOYALTY_LOGIN.equals(sent.getAction()) && player.getPackageName().equals(sent.getPackage())));
        // A countdown that reads 0:2x shows the timer has begun ticking from 0:30.
        waitFor("countdown", () -> text(R.id.main_loyalty_time).startsWith("0:2"), 10000);
        // the countdown is a java.util.Timer on real time: 0:30 from the stand-in, then 5 more points
        waitFor("points refreshed", () -> text(R.id.main_loyalty_current_points).equals("" + (loggedInPoints + 5)), 45000);

        // While logged in, the Loyalty button logs out, which hides the points and the countdown.
        tap("Loyalty");
        waitFor("logged out", () -> points.getVisibility() == View.INVISIBLE
                && player.findViewById(R.id.main_loyalty_time).getVisibility() == View.INVISIBLE, 5000);

        // Exit finishes the activity and stops the service; the test then tears down the lifecycle
        // itself before launching again.
        tap("Exit");
        waitFor("exit", () -> player.isFinishing() && Kernel.get().getMediaServiceAccessor().state() == 0, 10000);
        controller.pause().stop().destroy();
        launch();
        onAir(3); // the first start's two (detection included), and this one's
        View pointsAgain = player.findViewById(R.id.main_loyalty_current_points);
        waitFor("logged in at the start", () -> pointsAgain.getVisibility() == View.VISIBLE, 10000);
        // After the relaunch the points match the refreshed value, which shows the saved login was
        // used.
        assertEquals("" + (loggedInPoints + 5), text(R.id.main_loyalty_current_points));
    }

    @Test
    public void loyaltyRefusesAWrongPassword() throws Exception {
        launch();
        tap("Loyalty");
        waitFor("login screen", () -> shadowOf(player).peekNextStartedActivity() != null, 10000);
        LoyaltyLoginActivity login = Robolectric.buildActivity(LoyaltyLoginActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.loyalty_userId)).setText("listener");
        ((EditText) login.findViewById(R.id.loyalty_password)).setText("wrong");
        login.findViewById(R.id.loyalty_save_password).performClick();
        View ok = login.findViewById(R.id.loyalty_loginButton);
        // The button is disabled while the login request is in flight and enabled again once the
        // answer arrives.
        ok.performClick();
        assertFalse(ok.isEnabled());
        waitFor("answer", () -> ok.isEnabled(), 10000);
        assertFalse(login.isFinishing());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.main_loyalty_current_points).getVisibility());
        // A refused login leaves the stored login preference empty.
        assertEquals("", Kernel.get().getPreference(player, LoyaltyLoginActivity.LOGIN_PREFERENCE));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps a preference and, for a list, the entry shown as that text in its dialog. */
    private static void choose(ListView preferences, int position, String entry) {
        // The position is also passed as the item id. Idling lets the preference's dialog appear
        // before it is read.
        preferences.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        if (entry != null) {
            // For a list preference, the latest dialog is the one holding the entries.
            ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; i < entries.getAdapter().getCount(); i++) {
                // Entries are matched by their string form.
                if (entry.equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                    entries.performItemClick(null, i, i);
                }
            }
            // Idling again applies the choice and lets the dialog close.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void launch() throws Exception {
        // The station server is set up before the launch, so the app connects to it from the first
        // request.
        station = RadioHost.station();
        controller = RadioHost.launch();
        player = controller.get();
    }

    /**
     * Waits until the radio plays with the service's n-th Start broadcast (at the first start the
     * audio-mode detection's test play sends the first). Counting Starts, not Stops, keeps a Stop
     * sent late by an earlier test's radio out of it.
     */
    private void onAir(int starts) throws Exception {
        // The radio counts as on air once there are at least n Starts, the last Stop comes before
        // the last Start, the service reports 1 and On Air is visible. With no Stop at all,
        // lastBroadcast gives -1, which is below any Start index.
        waitFor("On Air", () -> count("Start") >= starts && lastBroadcast("Stop") < lastBroadcast("Start")
                && Kernel.get().getMediaServiceAccessor().state() == 1
                && player.findViewById(R.id.main_onAirText).getVisibility() == View.VISIBLE, 40000);
    }

    private static int count(String action) {
        int n = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The action is matched exactly, so counting "Start" leaves out actions such as
            // "StartCLib".
            if (("com.mirabex.MediaPlayerService." + action).equals(sent.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** Index of the media service's last broadcast of that kind, -1 if none. */
    private static int lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The log is scanned from its end, so the first match is the newest.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (("com.mirabex.MediaPlayerService." + action).equals(sent.get(i).getAction())) {
                return i;
            }
        }
        return -1;
    }

    private String host() {
        // All expected URLs are built on the loopback address and the server's port.
        return "http://127.0.0.1:" + station.port() + "/";
    }

    /**
     * Moves the stand-in on to the entry (song or sponsor id), and round to it again should it move
     * on by itself first, until the main screen shows it.
     */
    private void playing(String id) throws Exception {
        waitFor(id, () -> {
            // The loop runs inside the polled condition. If the server moves on by itself between
            // polls, the next poll moves it round to the id again.
            while (!station.current(STATION).equals(id)) {
                station.advance(STATION);
            }
            Song song = player.getCurrentSong();
            // A sponsor entry is matched by its sponsor id and a song by its song id, and the
            // screen must also show that entry's display text.
            return song != null && id.equals(song.isSponsor() ? song.getSponsorId() : song.getSongId())
                    && song.getDisplaySong().equals(text(R.id.main_song_name));
        }, 30000);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Opens the right panel by its handle and taps the first button of that name. */
    private void tap(String name) throws Exception {
        ViewGroup buttons = player.findViewById(R.id.panelContent_container);
        // The panel's buttons are added asynchronously, so the test waits for at least one.
        waitFor("panel buttons", () -> buttons.getChildCount() > 0, 20000);
        // The handle toggles the panel, so it is tapped only while the panel is hidden; tapping an
        // open panel would close it.
        if (player.findViewById(R.id.panelContent).getVisibility() != View.VISIBLE) {
            player.findViewById(R.id.panelHandle).performClick();
        }
        for (int i = 0; i < buttons.getChildCount(); i++) {
            RightPanelButton button = (RightPanelButton) buttons.getChildAt(i);
            if (name.equals(button.getNavigationButtonData().getName())) {
                // A disabled button fails the test here rather than ignoring the tap without a
                // sign.
                assertTrue(name + " enabled", button.isEnabled());
                button.performClick();
                return;
            }
        }
        // No button with that name fails the test.
        throw new AssertionError("no panel button " + name);
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the stream, and the body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
