/*
 * Robolectric tests of the song, podcast and sponsor detail screens. Each test first brings the
 * main radio on air, then opens a screen with a contentUrl extra pointing at a service address on
 * the local station server. The tests check the fields filled from the reply and the cover by its
 * top-left pixel. They also check how the sample or episode takes over the shared media service
 * and hands it back to the playing radio. After each test the app is exited through
 * ListJobsTest.exitApp, so the next test starts it again.
 */
package com.mirabex;

import static com.mirabex.ListJobsTest.media;
import static com.mirabex.RadioHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirabex.media.IMediaService;
import com.mirabex.media.MediaPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stationstub.StationServer;

@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void exit() throws Exception {
        ListJobsTest.exitApp();
    }

    @Test
    public void songScreenShowsTheSongPlaysItsSampleInPlaceOfTheRadioAndOffersItsActions() throws Exception {
        StationServer station = RadioHost.station();
        RadioPlayer player = ListJobsTest.start();
        ListJobsTest.waitOnAir(player);
        IMediaService media = media();
        // The radio URL is kept so the test can later check that the radio resumes on the same
        // stream after the sample stops.
        String radio = media.getUrl();

        // The uid comes from Kernel, created once per install, so the request carries the same id
        // the app sends.
        SongActivity song = open(SongActivity.class, "get_song_info_srv.php?song_id=s1&station_id=1001&uid=" + Kernel.get().getUid());
        waitFor("song info", () -> text(song, R.id.song_name).equals("Morning Light"), 30000);
        assertEquals("Morning Light", text(song, R.id.song_layout_title));
        assertEquals("The Examples", text(song, R.id.song_artist));
        assertEquals("Daybreak", text(song, R.id.song_album));
        String info = shadowOf((WebView) song.findViewById(R.id.song_additionalInfo)).getLastLoadDataWithBaseURL().data;
        assertTrue(info.contains("<b>1. Morning Light</b><br>2. Open Road<br>3. Quiet Hours"));
        assertTrue(info.contains("<b>Daybreak</b> is a bright first album."));
        waitCover(song, 0xFFE0C040);
        // The label reads "Stop Radio" because the radio is playing when the screen opens.
        assertEquals("Stop Radio", text(song, R.id.song_startradio));

        View load = song.findViewById(R.id.song_layout_loadlyrics);
        // try-with-resources ends offline mode even if the wait fails. A failed load must
        // re-enable the button and restore its "Lyrics" label.
        try (AutoCloseable offline = MainScreenJobsTest.offline()) {
            load.performClick();
            waitFor("lyrics failed, the button back", () -> load.isEnabled() && text(song, R.id.song_layout_loadlyrics).equals("Lyrics"), 10000);
        }
        // The second click is made online and must show the lyrics view.
        load.performClick();
        WebView lyrics = song.findViewById(R.id.song_layout_lyrics);
        waitFor("lyrics", () -> lyrics.getVisibility() == View.VISIBLE, 30000);
        assertTrue(shadowOf(lyrics).getLastLoadDataWithBaseURL().data.contains("Morning light is on the hill<br>We wake up slow and still"));

        song.findViewById(R.id.song_playsample).performClick();
        // The expected sample address is the base URL with "data_services/" swapped for the media
        // path.
        String sample = station.baseUrl().replace("data_services/", "media/sample_a.mp3");
        waitFor("sample playing", () -> text(song, R.id.song_playsample).equals("Stop"), 30000);
        assertEquals(sample, media.getUrl());
        // The sample plays through the native type in place of the radio, so the radio button
        // offers "Start Radio" meanwhile.
        assertEquals(MediaPlayerService.TYPE_NATIVE, media.getType());
        assertEquals("Start Radio", text(song, R.id.song_startradio));
        // A second click stops the sample, and the radio must come back on its own URL and be
        // playing.
        song.findViewById(R.id.song_playsample).performClick();
        waitFor("radio back", () -> radio.equals(media.getUrl()) && media.state() == MediaPlayerService.STATE_PLAYING, 15000);
        assertEquals("Sample", text(song, R.id.song_playsample));
        // The radio label updates after playback resumes, so it gets its own wait.
        waitFor("Stop Radio", () -> text(song, R.id.song_startradio).equals("Stop Radio"), 5000);

        song.findViewById(R.id.song_startradio).performClick();
        waitFor("radio stopped", () -> text(song, R.id.song_startradio).equals("Start Radio"), 30000);
        assertEquals(MediaPlayerService.STATE_STOPPED, media.state());
        song.findViewById(R.id.song_startradio).performClick();
        waitFor("radio started", () -> text(song, R.id.song_startradio).equals("Stop Radio"), 15000);

        song.findViewById(R.id.song_buy).performClick();
        // getNextStartedActivity removes the intent it returns, so later checks see only
        // activities started afterwards.
        Intent buy = shadowOf(song).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertTrue(buy.getDataString().endsWith("/page/buy?song_id=s1"));

        song.findViewById(R.id.song_addtofav).performClick();
        waitFor("favourite toast", () -> "Morning Light added to your favorites.".equals(ShadowToast.getTextOfLatestToast()), 30000);

        song.findViewById(R.id.song_video).performClick();
        // peek waits for the video activity without removing it, and the next line then takes it.
        waitFor("video", () -> shadowOf(song).peekNextStartedActivity() != null, 30000);
        Intent video = shadowOf(song).getNextStartedActivity();
        assertEquals(VideoPlay.class.getName(), video.getComponent().getClassName());
        assertEquals(station.baseUrl().replace("data_services/", "media/clip.mp4"), video.getStringExtra(VideoPlay.URI_PARAMETER));
        // Starting the video must also stop the radio.
        waitFor("radio stopped for the video", () -> media.state() == MediaPlayerService.STATE_STOPPED, 30000);

        song.findViewById(R.id.song_layout_backButton).performClick();
        assertTrue(song.isFinishing());
    }

    @Test
    public void podcastScreenPlaysTheEpisodeWithSeekPauseAndBackground() throws Exception {
        ListJobsTest.waitOnAir(ListJobsTest.start());
        IMediaService media = media();

        PodcastActivity podcast = open(PodcastActivity.class, "get_podcast_info_srv.php?podcast_show_id=e1&uid=" + Kernel.get().getUid());
        waitFor("episode info", () -> text(podcast, R.id.song_name).equals("Talk 1: Early Birds"), 30000);
        assertEquals("Anna Host", text(podcast, R.id.song_artist));
        assertTrue(shadowOf((WebView) podcast.findViewById(R.id.song_additionalInfo)).getLastLoadDataWithBaseURL().data.contains("About getting up early."));
        waitCover(podcast, 0xFF60A0A0);

        podcast.findViewById(R.id.song_playsample).performClick();
        SeekBar seek = podcast.findViewById(R.id.podcastSeek);
        waitFor("episode playing", () -> text(podcast, R.id.song_playsample).equals("Stop") && seek.getProgress() > 0, 30000);
        assertTrue(media.getUrl().endsWith("/media/episode_a.mp3"));
        assertEquals(View.VISIBLE, seek.getVisibility());
        assertEquals(30000, seek.getMax());
        // The tap must move playback to at least 14000 of the seek bar's 30000 maximum.
        RadioHost.tap(podcast, seek);
        waitFor("seeked", () -> media.getNativePosition() >= 14000, 5000);

        podcast.findViewById(R.id.song_pause).performClick();
        // Pause and resume change the service state at once, so both are asserted without waiting.
        assertEquals(MediaPlayerService.STATE_PAUSED, media.state());
        assertEquals("Resume", text(podcast, R.id.song_pause));
        podcast.findViewById(R.id.song_pause).performClick();
        assertEquals(MediaPlayerService.STATE_PLAYING, media.state());
        assertEquals("Pause", text(podcast, R.id.song_pause));

        podcast.findViewById(R.id.song_background).performClick();
        assertTrue(shadowOf(podcast).isTaskMovedToBack());

        podcast.findViewById(R.id.song_addtofav).performClick();
        waitFor("favourite toast", () -> "Talk 1: Early Birds added to your favorites.".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // The favourite must reach the server as a set_tag_srv request carrying the episode id.
        assertTrue(RadioHost.station().requestLog().stream().anyMatch(r -> r.contains("set_tag_srv") && r.contains("podcast_show_id=e1")));
        podcast.findViewById(R.id.song_playsample).performClick();
        // Stopping the episode sets the label to "Play" and must leave the radio playing again.
        waitFor("stopped", () -> text(podcast, R.id.song_playsample).equals("Play") && media.state() == MediaPlayerService.STATE_PLAYING, 15000);
    }

    @Test
    public void sponsorScreenPlaysItsAudioAndTellsMoreOnItsPage() throws Exception {
        StationServer station = RadioHost.station();
        ListJobsTest.waitOnAir(ListJobsTest.start());
        IMediaService media = media();

        SponsorInfoActivity sponsor = open(SponsorInfoActivity.class, "get_spsr_info_srv.php?spsr_prod_id=sp1&station_id=1001&uid=" + Kernel.get().getUid());
        waitFor("sponsor info", () -> text(sponsor, R.id.song_name).equals("Corner Bakery"), 30000);
        assertEquals("Fresh bread every morning", text(sponsor, R.id.song_artist));
        assertTrue(shadowOf((WebView) sponsor.findViewById(R.id.song_additionalInfo)).getLastLoadDataWithBaseURL().data.contains("Open 6 to 18, every day."));
        waitCover(sponsor, 0xFFD08030);

        sponsor.findViewById(R.id.song_playsample).performClick();
        waitFor("sponsor audio", () -> text(sponsor, R.id.song_playsample).equals("Stop"), 30000);
        assertTrue(media.getUrl().endsWith("/media/sample_b.mp3"));

        sponsor.findViewById(R.id.song_buy).performClick();
        Intent more = shadowOf(sponsor).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(station.baseUrl().replace("data_services/", "page/sponsor?id=sp1"), more.getStringExtra(WebContentActivity.CONTENT_URL));
        assertTrue(more.getBooleanExtra(WebContentActivity.CONTENT_SHOW_SHARE, false));
        // Both click usage ids must be logged for sp1. The wait is on the first, and the second is
        // then expected to be there already.
        waitFor("click log", () -> station.clickLog().stream().anyMatch(c -> "66".equals(c.get("click_imp_usage_id"))
                && "sp1".equals(c.get("spsr_prod_id"))), 30000);
        assertTrue(station.clickLog().stream().anyMatch(c -> "63".equals(c.get("click_imp_usage_id")) && "sp1".equals(c.get("spsr_prod_id"))));

        sponsor.findViewById(R.id.song_addtofav).performClick();
        waitFor("favourite toast", () -> "Corner Bakery added to your favorites.".equals(ShadowToast.getTextOfLatestToast()), 30000);
        sponsor.findViewById(R.id.song_playsample).performClick();
        // The sponsor button returns to "Sample", and the radio must be playing again.
        waitFor("stopped", () -> text(sponsor, R.id.song_playsample).equals("Sample") && media.state() == MediaPlayerService.STATE_PLAYING, 15000);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens a detail screen on a service address of the stand-in, as the list rows do. */
    private static <T extends Activity> T open(Class<T> type, String service) throws Exception {
        // The main view is the intent's context, and the contentUrl extra is the server's base URL
        // plus the service path.
        Intent intent = new Intent(Kernel.get().getMainView(), type).putExtra("contentUrl", RadioHost.station().baseUrl() + service);
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitCover(Activity activity, int color) throws Exception {
        ImageView cover = activity.findViewById(R.id.song_cover);
        // The cover counts as loaded only once it is a bitmap whose top-left pixel equals the
        // expected colour.
        waitFor("cover", () -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) == color, 30000);
    }
}
