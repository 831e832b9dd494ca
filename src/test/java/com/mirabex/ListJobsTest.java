/*
 * Drives the radio app's list screens (PlaylistActivity) from the right panel of RadioPlayer
 * against the local station server, then checks titles, paging, edit mode, favorites and the
 * screens that row taps start. Each scenario test calls start(), which presets the audio-mode
 * preferences, binds the media service and builds RadioPlayer; exitApp() runs after every test
 * through @After and tears these down again. The static fields service and app carry that state
 * between the helpers. follow() turns the next intent an activity started into a built activity,
 * so a screen's click and its follow() call must stay paired. The last two tests use DataAdapter
 * on its own, without the app, to check when its rows and change notices arrive.
 */
package com.mirabex;

import static com.mirabex.RadioHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.mirabex.api.Podcast;
import com.mirabex.api.PodcastItem;
import com.mirabex.api.Song;
import com.mirabex.api.StationProfile;
import com.mirabex.api.Tweet;
import com.mirabex.favorites.FavoritePodcast;
import com.mirabex.favorites.FavoriteSong;
import com.mirabex.favorites.FavoriteSponsor;
import com.mirabex.media.IMediaService;
import com.mirabex.media.MediaPlayerService;
import com.mirabex.playlists.TwitterDataAccessor;
import com.mirabex.playlists.TwitterListItemCreator;
import com.mirabex.ui.RightPanelButton;
import com.norvazo.widget.list.DataAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;

import stationstub.StationServer;

@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    @Test
    public void playlistRootOpensPagedRecentlyPlayedWhoseRowsOpenSongAndSponsorScreens() throws Exception {
        // Moves station 1001's rotation on twice before the app starts; the scan below keeps song
        // or sponsor at -1 if no row of that kind turns up, and the clicks on those rows then
        // fail.
        StationServer station = RadioHost.station();
        station.advance("1001");
        station.advance("1001");
        RadioPlayer player = start();

        panelButton(player, "Playlist").performClick();
        PlaylistActivity root = follow(player, PlaylistActivity.class);
        waitRows(root, 5);
        assertEquals("Playlists", title(root));
        // The root rows, from top to bottom, start their list with these contentId extras; each
        // click's intent is taken off the queue right away, so the next click reads its own.
        int[] contentIds = {1, 3, 4, 5, 2};
        for (int i = 0; i < contentIds.length; i++) {
            clickRow(root, i);
            assertEquals(contentIds[i], shadowOf(root).getNextStartedActivity().getIntExtra("contentId", -1));
        }

        // The loop above consumed its intents, so follow() here builds the screen for this click
        // alone.
        clickRow(root, 0);
        PlaylistActivity recent = follow(root, PlaylistActivity.class);
        waitRows(recent, 5);
        assertEquals("Recently Played", title(recent));
        // Counts the first page as 1 and each footer click as another; every click must grow the
        // row count, and the loop ends once the footer is no longer VISIBLE.
        int pages = 1;
        while (recent.findViewById(R.id.listFooter_root).getVisibility() == View.VISIBLE) {
            int before = adapter(recent).getCount();
            recent.findViewById(R.id.listFooter_fetchNext).performClick();
            waitLoaded(recent);
            assertTrue(adapter(recent).getCount() > before);
            pages++;
        }
        assertTrue(pages > 1);

        int song = -1, sponsor = -1;
        // Keeps the last index of each kind, so song and sponsor point at the lowest song row and
        // the lowest sponsor row in the list.
        for (int i = 0; i < adapter(recent).getCount(); i++) {
            if (((Song) adapter(recent).getItem(i)).isSponsor()) sponsor = i; else song = i;
        }
        clickRow(recent, song);
        assertTrue(startedUrl(recent, SongActivity.class).contains("get_song_info_srv"));
        clickRow(recent, sponsor);
        assertTrue(startedUrl(recent, SponsorInfoActivity.class).contains("get_spsr_info_srv"));

        // The root screen is still alive, since nothing finished it, so its rows can be clicked
        // again after the Recently Played checks.
        clickRow(root, 1);
        PlaylistActivity mostPlayed = follow(root, PlaylistActivity.class);
        waitRows(mostPlayed, 1);
        assertEquals("Most Played", title(mostPlayed));
        assertFalse(((Song) adapter(mostPlayed).getItem(0)).isSponsor());
    }

    @Test
    public void podcastShowsAreTaggedInEditModeAndOpenTheirPagedEpisodes() throws Exception {
        StationServer station = RadioHost.station();
        RadioPlayer player = start();

        panelButton(player, "Podcasts").performClick();
        PlaylistActivity shows = follow(player, PlaylistActivity.class);
        waitRows(shows, 2);
        TextView edit = shows.findViewById(R.id.playlist_editButton);
        assertEquals("Edit Favorites", edit.getText().toString());
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        waitChecksShown(shows);
        clickRow(shows, 0);
        clickRow(shows, 1);
        // A tag id that begins with "t" is how the test knows the server tagged the show; both
        // rows must reach that state before the test goes on.
        waitFor("tagged on the stand-in", () -> ((Podcast) adapter(shows).getItem(0)).getTagId().startsWith("t")
                && ((Podcast) adapter(shows).getItem(1)).getTagId().startsWith("t"), 30000);
        Podcast first = (Podcast) adapter(shows).getItem(0), second = (Podcast) adapter(shows).getItem(1);
        // The tag id is kept before the untagging click, because the request log is searched for
        // that exact tag_id afterwards.
        String secondTag = second.getTagId();
        clickRow(shows, 1);
        waitFor("untagged on the stand-in", () -> station.requestLog().stream()
                .anyMatch(r -> r.contains("delete_tag_srv") && r.contains("tag_id=" + secondTag)), 30000);
        edit.performClick();
        assertEquals("Edit Favorites", edit.getText().toString());

        // A second Podcasts screen loads its rows afresh, so it shows what the server now holds:
        // the first show keeps its tag id and the second is untagged.
        panelButton(player, "Podcasts").performClick();
        PlaylistActivity again = follow(player, PlaylistActivity.class);
        waitRows(again, 2);
        assertEquals(first.getTagId(), ((Podcast) adapter(again).getItem(0)).getTagId());
        assertFalse(((Podcast) adapter(again).getItem(1)).isTagged());

        // The click goes to the first Podcasts screen, not to the reopened one; row 0 opens that
        // show's episodes with contentId 6.
        clickRow(shows, 0);
        PlaylistActivity episodes = follow(shows, PlaylistActivity.class);
        assertEquals(6, episodes.getIntent().getIntExtra("contentId", -1));
        waitRows(episodes, 2);
        assertEquals("Morning Talk", title(episodes));
        assertEquals(2, adapter(episodes).getCount());
        // The episode list pages two at a time here: one footer click goes from 2 to 4 rows, and
        // the footer is then INVISIBLE (not GONE).
        episodes.findViewById(R.id.listFooter_fetchNext).performClick();
        waitLoaded(episodes);
        assertEquals(4, adapter(episodes).getCount());
        assertEquals(View.INVISIBLE, episodes.findViewById(R.id.listFooter_root).getVisibility());
        clickRow(episodes, 0);
        // An ordinary episode row opens PodcastActivity with its show id, while the sponsor
        // episode at index 2 opens SponsorInfoActivity.
        assertTrue(startedUrl(episodes, PodcastActivity.class).contains("podcast_show_id=e1"));
        assertTrue(((PodcastItem) adapter(episodes).getItem(2)).isSponsor());
        clickRow(episodes, 2);
        assertTrue(startedUrl(episodes, SponsorInfoActivity.class).contains("spsr_prod_id=sp1"));
    }

    @Test
    public void twitterFeedsShowTheTweetsWithTheirPictures() throws Exception {
        RadioPlayer player = start();

        panelButton(player, "Twitter Feeds").performClick();
        PlaylistActivity tweets = follow(player, PlaylistActivity.class);
        waitRows(tweets, 2);
        assertEquals("Twitter", title(tweets));
        for (int i = 0; i < 2; i++) {
            Tweet tweet = (Tweet) adapter(tweets).getItem(i);
            View row = row(tweets, i);
            ImageView picture = row.findViewById(R.id.twitter_pic);
            // The test waits until the row's ImageView shows the very Bitmap object held in the
            // tweet's image cache; == compares identity, and bitmapOf() gives null for any
            // drawable that is not a BitmapDrawable.
            waitFor("picture " + i, () -> tweet.getImageCache().isCached() && bitmapOf(picture.getDrawable()) == tweet.getImageCache().getBitmap(), 30000);
            assertEquals(0xFF44AAEE, tweet.getImageCache().getBitmap().getPixel(0, 0));
            assertEquals(tweet.getText2(), ((TextView) row.findViewById(R.id.twitText)).getText().toString());
        }
        assertEquals("Now on air: Morning Light", ((Tweet) adapter(tweets).getItem(0)).getText2());
        // Only the first tweet's row shows the chevron.
        assertEquals(View.VISIBLE, row(tweets, 0).findViewById(R.id.twitter_chevron).getVisibility());
        assertEquals(View.INVISIBLE, row(tweets, 1).findViewById(R.id.twitter_chevron).getVisibility());
    }

    @Test
    public void pickingAStationSwitchesTheMainScreenAndPlaysIt() throws Exception {
        StationServer station = RadioHost.station();
        RadioPlayer player = start();
        IMediaService media = media();
        // The radio is brought on air first, so the switch below starts from a playing station
        // 1001.
        waitOnAir(player);

        panelButton(player, "Stations").performClick();
        PlaylistActivity stations = follow(player, PlaylistActivity.class);
        waitRows(stations, 1);
        assertEquals("Stations", title(stations));
        assertEquals(1, adapter(stations).getCount());
        // The station list holds one row per page; after the second page the footer becomes
        // INVISIBLE.
        stations.findViewById(R.id.listFooter_fetchNext).performClick();
        waitLoaded(stations);
        assertEquals(2, adapter(stations).getCount());
        assertEquals(View.INVISIBLE, stations.findViewById(R.id.listFooter_root).getVisibility());
        assertEquals("Second FM", ((TextView) row(stations, 1).findViewById(R.id.twitName)).getText().toString());

        // Picking a station finishes the list screen at once; the switch itself happens later, so
        // the wait checks the profile name, the media URL and the playing state together.
        clickRow(stations, 1);
        assertTrue(stations.isFinishing());
        waitFor("Second FM on air", () -> "Second FM".equals(Kernel.get().getStationProfile().getName())
                && Kernel.get().getRadioSrc().equals(media.getUrl()) && media.state() == MediaPlayerService.STATE_PLAYING, 30000);
        assertTrue(media.getUrl().endsWith("/stream/1002"));
        assertEquals(MediaPlayerService.TYPE_PROXY, media.getType());
        TextView songName = player.findViewById(R.id.main_song_name);
        // The expected title is read from the server by station 1002's current rotation entry,
        // e.g. entry e gives key "song.e.title".
        waitFor("song of Second FM", () -> songName.getText().toString()
                .equals(station.value("song." + station.current("1002") + ".title")), 20000);
        assertEquals("1002", Kernel.get().getSavedStationId());

        // A full exit followed by a new start must bring back Second FM, which shows that the
        // saved station id outlives the app.
        exitApp();
        start();
        waitFor("Second FM at the next start", () -> "Second FM".equals(Kernel.get().getStationProfile().getName()), 30000);
    }

    @Test
    public void myFavoritesShowSectionsDeleteTheTickedOnesAndOpenAFavoritePodcast() throws Exception {
        StationServer station = RadioHost.station();
        RadioPlayer player = start();
        String uid = Kernel.get().getUid();
        // Tags four items straight on the server for this app's uid; reading each reply to the end
        // completes the request before the list is opened.
        for (String tag : new String[] {"podcast_id=p1", "song_id=s1", "podcast_show_id=e1", "spsr_prod_id=sp1"}) {
            try (InputStream in = new URL(station.baseUrl() + "set_tag_srv.php?station_id=1001&uid=" + uid + "&" + tag).openStream()) {
                in.readAllBytes();
            }
        }

        panelButton(player, "Playlist").performClick();
        PlaylistActivity root = follow(player, PlaylistActivity.class);
        waitRows(root, 5);
        // Root row 3 is the one whose contentId is 5 in the first test; it opens Favorites.
        clickRow(root, 3);
        PlaylistActivity favorites = follow(root, PlaylistActivity.class);
        // Four favorites give seven rows: 0 "Podcasts", 1 the podcast, 2 "Songs and Podcast
        // Shows", 3 the song, 4 the show, 5 "Sponsors", 6 the sponsor.
        waitRows(favorites, 7);
        assertEquals("Favorites", title(favorites));
        Adapter sections = adapter(favorites);
        assertEquals("Podcasts", sections.getItem(0));
        assertEquals("Songs and Podcast Shows", sections.getItem(2));
        assertEquals("Sponsors", sections.getItem(5));
        // A song row opened from Favorites starts SongActivity with favorites turned off.
        clickRow(favorites, 3);
        Intent song = shadowOf(favorites).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), song.getComponent().getClassName());
        assertTrue(song.getBooleanExtra("disableFavorites", false));

        // Both tag ids are read before deleting, because the rows move up once the items are gone.
        String songTag = ((FavoriteSong) sections.getItem(3)).getTagId();
        String sponsorTag = ((FavoriteSponsor) sections.getItem(6)).getTagId();
        TextView edit = favorites.findViewById(R.id.playlist_editButton);
        // In Favorites the edit button reads "Delete" while editing, not "Done" as on the Podcasts
        // screen.
        edit.performClick();
        assertEquals("Delete", edit.getText().toString());
        waitChecksShown(favorites);
        clickRow(favorites, 3);
        clickRow(favorites, 6);
        edit.performClick();
        assertEquals("Edit", edit.getText().toString());
        // Four rows remain: 0 "Podcasts", 1 the podcast, 2 "Songs and Podcast Shows", 3 the show.
        // The "Sponsors" heading goes with its last entry, and the same adapter object now reports
        // these four.
        waitRows(favorites, 4);
        assertEquals(4, sections.getCount());
        assertEquals("Morning Talk", ((FavoritePodcast) sections.getItem(1)).getName());
        assertEquals("Talk 1: Early Birds", ((FavoriteSong) sections.getItem(3)).getName());
        // The leading "&" keeps this match off the sponsor's "spsr_tag_id=" parameter.
        assertTrue(station.requestLog().stream().anyMatch(r -> r.contains("delete_tag_srv") && r.contains("&tag_id=" + songTag + "&")));
        assertTrue(station.requestLog().stream().anyMatch(r -> r.contains("delete_tag_srv") && r.contains("spsr_tag_id=" + sponsorTag + "&")));

        // A favorite podcast opens the same episode list, contentId 6, that the Podcasts screen
        // opens.
        clickRow(favorites, 1);
        PlaylistActivity episodes = follow(favorites, PlaylistActivity.class);
        assertEquals(6, episodes.getIntent().getIntExtra("contentId", -1));
        waitRows(episodes, 2);
        assertEquals("Morning Talk", title(episodes));
    }

    @Test
    public void listRowsChangeOnlyTogetherWithTheirChangeNotice() throws Exception {
        StationServer station = RadioHost.station();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = station.baseUrl() + "getTwitter.php?station_id=1001";
        DataAdapter<Tweet> tweets = new DataAdapter<>(activity, new TwitterDataAccessor(url), new TwitterListItemCreator(activity), Tweet.template);
        // A one-element array, so that the anonymous observer can count into it.
        int[] notices = {0};
        tweets.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notices[0]++;
            }
        });
        // fetch() sends its first notice at once, before any data has arrived.
        tweets.fetch();
        assertEquals(1, notices[0]);
        long asked = System.currentTimeMillis();
        // Polls the request log every 20 ms until the request reaches the server, and fails after
        // 10 s.
        while (station.requestLog().stream().noneMatch(r -> r.startsWith("/data_services/getTwitter.php"))) {
            assertTrue(System.currentTimeMillis() - asked < 10000);
            Thread.sleep(20);
        }
        // The reply has had time to arrive, yet the row count stays 0 because the new rows are
        // only handed over through the main looper.
        Thread.sleep(500);
        assertEquals(0, tweets.getCount());
        // Running the main looper's pending work brings the second notice and the two rows
        // together.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notices[0]);
        assertEquals(2, tweets.getCount());
    }

    @Test
    public void rowsRebuiltAfterATurnAreRecycledAgain() throws Exception {
        // The row creator is given a Kernel whose station profile overrides only the radio screen
        // text color.
        Kernel.init(RuntimeEnvironment.getApplication());
        Kernel.get().setStationProfile(new StationProfile() {
            @Override
            public String getRadioScreenTextColor() {
                return "#FFFFFF";
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = RadioHost.station().baseUrl() + "getTwitter.php?station_id=1001";
        // The adapter gets the application context while the row creator gets the activity.
        DataAdapter<Tweet> tweets = new DataAdapter<>(RuntimeEnvironment.getApplication(), new TwitterDataAccessor(url), new TwitterListItemCreator(activity), Tweet.template);
        tweets.fetch();
        waitFor("tweets", () -> tweets.getCount() == 2, 10000);
        ListView parent = new ListView(activity);
        tweets.invalidate();
        View before = tweets.getView(0, null, parent);

        // Switching to landscape changes the configuration; after invalidate() the portrait view
        // is not reused, but a view built for landscape is reused for the next row.
        RuntimeEnvironment.setQualifiers("+land");
        tweets.invalidate();
        View rebuilt = tweets.getView(0, before, parent);
        assertNotSame(before, rebuilt);
        assertSame(rebuilt, tweets.getView(1, rebuilt, parent));
    }

    // ---------------------------------------------------------------- helpers

    private static MediaPlayerService service;
    /**
     * Holds the running RadioPlayer, or null once exitApp() has torn it down, so a second
     * exitApp() does nothing.
     */
    private static ActivityController<RadioPlayer> app;

    /**
     * Starts RadioPlayer as RadioHost.launch() does and waits until its right panel holds the
     * navigation buttons.
     */
    static RadioPlayer start() throws Exception {
        // A listener who has started the app before: the audio mode (detected at the first start) is known.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_audio_mode", "2").putBoolean("pref_radio_settings_detected", true).commit();
        // The returned server is not used; the call is made before the media service is bound and
        // the activity is built.
        RadioHost.station();
        service = RadioHost.bindMediaService();
        // Runs the lifecycle in the order the system would, so that RadioPlayer is resumed and
        // visible.
        app = Robolectric.buildActivity(RadioPlayer.class).create().start().postCreate(null).resume().visible();
        RadioPlayer player = app.get();
        // The panel is filled after creation, so the test waits for at least one button.
        waitFor("panel buttons", () -> ((ViewGroup) player.findViewById(R.id.panelContent_container)).getChildCount() > 0, 30000);
        return player;
    }

    /**
     * Once the audio-mode detection is over, exits through the panel's Exit and lets the system
     * destroy RadioPlayer, so that no player, detection or song poll of this test runs on.
     */
    @After
    public void exit() throws Exception {
        exitApp();
    }

    static void exitApp() throws Exception {
        if (app == null) {
            return;
        }
        RadioPlayer player = app.get();
        // Waits up to 60 s for audio-mode detection to finish before exiting.
        waitFor("audio mode detected", () -> Kernel.get().getBooleanPreference(player, R.string.pref_radio_settings_detected), 60000);
        panelButton(player, "Exit").performClick();
        waitFor("radio off", () -> media().state() == MediaPlayerService.STATE_STOPPED, 30000);
        // The app is torn down only once the radio has reached STATE_STOPPED; clearing app keeps
        // the @After call from exiting a second time.
        app.pause().stop().destroy();
        app = null;
    }

    /** The media service the app is bound to, to see what it plays. */
    static IMediaService media() {
        // Binds again on each call and wraps the returned binder in the IMediaService interface.
        return IMediaService.Stub.asInterface(service.onBind(new Intent()));
    }

    /** Waits until the splash is over, the audio mode detected and the radio on air. */
    static void waitOnAir(RadioPlayer player) throws Exception {
        waitFor("On Air", () -> Kernel.get().getBooleanPreference(player, R.string.pref_radio_settings_detected)
                && media().state() == MediaPlayerService.STATE_PLAYING, 40000);
    }

    /**
     * Returns the first button with that name and fails the test with an AssertionError if none
     * has it.
     */
    static RightPanelButton panelButton(RadioPlayer player, String name) {
        ViewGroup container = player.findViewById(R.id.panelContent_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            RightPanelButton button = (RightPanelButton) container.getChildAt(i);
            if (button.getNavigationButtonData().getName().equals(name)) {
                return button;
            }
        }
        throw new AssertionError("no panel button " + name);
    }

    /** Starts the activity the given one asked for, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next started intent off the queue and checks that it targets the expected
        // activity before building it with setup().
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The contentUrl of the screen the activity started, checking its type. */
    static String startedUrl(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("contentUrl");
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.playlist_items);
    }

    /** The list's own adapter (without header and footer views). */
    static Adapter adapter(Activity activity) {
        // The cast needs the list's adapter to be wrapped (the list has header or footer views),
        // and it unwraps it, so indices count data items only.
        return ((WrapperListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.playlist_title)).getText().toString();
    }

    /** Waits until the list's request is done (its progress bar is hidden again). */
    static void waitLoaded(Activity activity) throws Exception {
        View progress = activity.findViewById(R.id.playlist_progressBar);
        waitFor("list loaded", () -> progress.getVisibility() == View.GONE, 15000);
    }

    static void waitRows(Activity activity, int rows) throws Exception {
        waitLoaded(activity);
        // Passes once the adapter holds at least that many items and the list has laid out more
        // than one child view.
        waitFor(rows + " rows shown", () -> adapter(activity).getCount() >= rows && list(activity).getChildCount() > 1, 5000);
    }

    /** The row view showing the adapter's item at index, scrolled into view. */
    static View row(Activity activity, int index) throws Exception {
        ListView list = list(activity);
        // Adapter indices are shifted by the header rows; with one header, item 0 is list position
        // 1.
        int position = index + list.getHeaderViewsCount();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        waitFor("row shown", () -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition(), 5000);
        // Children are counted from the first visible position; with first visible 3, position 5
        // is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row showing the adapter's item at index. */
    static void clickRow(Activity activity, int index) throws Exception {
        ListView list = list(activity);
        int position = index + list.getHeaderViewsCount();
        // performItemClick returns true only when an item click listener handled it, so a row
        // without one fails here.
        assertTrue(list.performItemClick(row(activity, index), position, list.getItemIdAtPosition(position)));
    }

    /** Waits until the rows show their edit-mode check boxes. */
    static void waitChecksShown(Activity activity) throws Exception {
        ListView list = list(activity);
        // Answers from the first laid-out row that has a check box; rows without one, such as
        // headers, are skipped, and false means none was found.
        waitFor("check boxes", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View check = list.getChildAt(i).findViewById(R.id.playlist_item_checkToDelete);
                if (check != null) return check.getVisibility() == View.VISIBLE;
            }
            return false;
        }, 5000);
    }

    private static Object bitmapOf(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
