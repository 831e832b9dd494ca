package com.mirabex;

import static com.mirabex.RadioHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mirabex.api.Song;
import com.mirabex.ui.RightPanelButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stationstub.StationServer;

/** J11-J16: the right panel's buttons, each tapped on the main screen as its users tap it. */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {

    private static final String STATION = "1001";

    private StationServer station;
    private ActivityController<RadioPlayer> controller;
    private RadioPlayer player;

    @After
    public void closeRadio() {
        if (controller != null && !player.isDestroyed()) {
            controller.destroy();
        }
    }

    @Test
    public void addToFavoritesTagsTheCurrentSongAndSponsor() throws Exception {
        launch();
        playing("s1");
        tap("Add to Favorites");
        waitFor("song toast", () -> "Morning Light added to your favorites.".equals(ShadowToast.getTextOfLatestToast()), 10000);

        playing("sp1");
        tap("Add to Favorites");
        waitFor("sponsor toast", () -> "Corner Bakery added to your favorites.".equals(ShadowToast.getTextOfLatestToast()), 10000);

        JSONObject tags = new JSONObject(get(station.baseUrl() + "get_mytags_srv.php?station_id=" + STATION + "&uid="
                + URLEncoder.encode(Kernel.get().getUid(), "UTF-8"))).getJSONObject("get_mytags_srv");
        assertEquals(2, tags.getInt("rtn_qty"));
        assertEquals("s1", tags.getJSONObject("item_0").getString("song_id"));
        assertEquals("sp1", tags.getJSONObject("item_1").getString("spsr_prod_id"));
    }

    @Test
    public void buyOpensTheSongsMerchantPage() throws Exception {
        launch();
        playing("s1");
        tap("Buy");
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(host() + "page/buy?song_id=s1", browser.getDataString());
    }

    @Test
    public void musicVideoStopsTheRadioPlaysTheClipAndRestartsTheRadio() throws Exception {
        launch();
        onAir();
        playing("s1");
        tap("Music Video");
        waitFor("VideoPlay", () -> shadowOf(player).peekNextStartedActivityForResult() != null, 10000);
        Intent video = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlay.class.getName(), video.getComponent().getClassName());
        assertEquals(host() + "media/clip.mp4", video.getStringExtra(VideoPlay.URI_PARAMETER));
        waitFor("radio stopped", () -> Kernel.get().getMediaServiceAccessor().state() == 0, 10000);

        controller.pause().stop();
        ActivityController<VideoPlay> clip = Robolectric.buildActivity(VideoPlay.class, video).setup();
        ShadowVideoView view = shadowOf((VideoView) clip.get().findViewById(R.id.video_view));
        assertEquals(host() + "media/clip.mp4", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        view.getOnCompletionListener().onCompletion(null);
        assertTrue(clip.get().isFinishing());
        clip.pause().stop().destroy();

        controller.restart().resume();
        onAir();
    }

    @Test
    public void helpShowsTheHelpPageAndTheSponsorPageOffersSharing() throws Exception {
        launch();
        tap("Help");
        WebContentActivity help = Robolectric.buildActivity(WebContentActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        assertEquals(host() + "page/help?station_id=" + STATION,
                shadowOf((WebView) help.findViewById(R.id.content)).getLastLoadedUrl());
        assertEquals(View.GONE, help.findViewById(R.id.share).getVisibility());
        help.findViewById(R.id.close).performClick();
        assertTrue(help.isFinishing());

        String sponsorPage = host() + "page/sponsor?id=sp1";
        playing("sp1");
        player.findViewById(R.id.main_CoverContainer).performClick();
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        assertEquals(sponsorPage, shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadedUrl());
        View share = page.findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.email).performClick();
        assertFalse(options.isShowing());
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(sponsorPage, mail.getStringExtra(Intent.EXTRA_TEXT));

        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.browser).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(sponsorPage, browser.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    private void launch() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        station = RadioHost.station();
        controller = RadioHost.launch();
        player = controller.get();
    }

    /** Waits until the radio plays again after a stop (the audio-mode detection's test play ends in one). */
    private void onAir() throws Exception {
        waitFor("On Air", () -> 0 <= lastBroadcast("Stop") && lastBroadcast("Stop") < lastBroadcast("Start")
                && Kernel.get().getMediaServiceAccessor().state() == 1
                && player.findViewById(R.id.main_onAirText).getVisibility() == View.VISIBLE, 40000);
    }

    /** Index of the media service's last broadcast of that kind, -1 if none. */
    private static int lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (("com.mirabex.MediaPlayerService." + action).equals(sent.get(i).getAction())) {
                return i;
            }
        }
        return -1;
    }

    private String host() {
        return "http://127.0.0.1:" + station.port() + "/";
    }

    /** Moves the stand-in on to the entry (song or sponsor id) and waits until the app has it as its current song. */
    private void playing(String id) throws Exception {
        while (!station.current(STATION).equals(id)) {
            station.advance(STATION);
        }
        waitFor(id, () -> {
            Song song = player.getCurrentSong();
            return song != null && id.equals(song.isSponsor() ? song.getSponsorId() : song.getSongId());
        }, 20000);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Opens the right panel by its handle and taps the first button of that name. */
    private void tap(String name) throws Exception {
        ViewGroup buttons = player.findViewById(R.id.panelContent_container);
        waitFor("panel buttons", () -> buttons.getChildCount() > 0, 20000);
        if (player.findViewById(R.id.panelContent).getVisibility() != View.VISIBLE) {
            player.findViewById(R.id.panelHandle).performClick();
        }
        for (int i = 0; i < buttons.getChildCount(); i++) {
            RightPanelButton button = (RightPanelButton) buttons.getChildAt(i);
            if (name.equals(button.getNavigationButtonData().getName())) {
                assertTrue(name + " enabled", button.isEnabled());
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no panel button " + name);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
