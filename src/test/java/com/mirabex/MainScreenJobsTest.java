/*
 * Drives the main RadioPlayer screen through real input (taps, swipes, keys, dialog buttons)
 * against the local station server, each test starting from live(). live() presets the audio-mode
 * preferences, launches through RadioHost and waits for On Air; onAir() moves station 1001's
 * rotation to a chosen entry and waits for its title. The controller field is shared with
 * closeTheApp(), which stops the radio and closes the app after every test. The proxy test plays
 * the client's side of RTSP against port 5540 and reads the HTTP proxy on port 8080, then compares
 * the bytes against the media files. offline() swaps the JVM's default ProxySelector until it is
 * closed.
 */
package com.mirabex;

import static com.mirabex.ListJobsTest.panelButton;
import static com.mirabex.RadioHost.waitFor;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirabex.ui.RightPanelButton;
import com.norvazo.widget.Panel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stationstub.StationServer;

/**
 * The main screen's jobs: now playing, play/stop through the local proxies, the cover, the logo and
 * the overlay, the menu panel, the back key, network errors and playing in the background, each
 * started where its user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Set by live() or by the splash test; it stays null when no app was launched, and
     * closeTheApp() then does nothing.
     */
    private ActivityController<RadioPlayer> controller;

    /** Stops the radio, so that the local proxies free their fixed ports for the next test, and closes the app. */
    @After
    public void closeTheApp() throws Exception {
        if (controller != null) {
            Kernel.get().getMediaServiceAccessor().stop();
            // The test waits for state 0 before closing, so that the ports are free when the next
            // test starts.
            waitFor("radio stopped", () -> Kernel.get().getMediaServiceAccessor().state() == 0, 10000);
            controller.close();
        }
    }

    // ------------------------------------------------------------------ now playing

    @Test
    public void nowPlayingFollowsTheStation() throws Exception {
        RadioPlayer player = live();
        onAir(player, "s1", "Morning Light");
        assertEquals("The Examples", text(player, R.id.main_artist_name));
        assertTrue(panelButton(player, "Buy").isEnabled());
        assertTrue(panelButton(player, "Music Video").isEnabled());
        assertEquals(View.GONE, player.findViewById(R.id.main_overlay_imageView).getVisibility());
        // Entry s1 brings its own window background; s2 below goes back to the station's
        // background.
        assertEquals(0xFF304050, pixel(player.getWindow().getDecorView().getBackground(), 3, 3)); // the song's own background

        onAir(player, "s2", "Open Road");
        assertFalse(panelButton(player, "Buy").isEnabled());
        assertFalse(panelButton(player, "Music Video").isEnabled());
        assertEquals(View.VISIBLE, player.findViewById(R.id.main_overlay_imageView).getVisibility());
        assertEquals(0xFFFF00FF, bitmap(player, R.id.main_overlay_imageView).getPixel(5, 5));
        assertEquals(0xFF112244, pixel(player.getWindow().getDecorView().getBackground(), 3, 3)); // back to the station's
        // The lyrics reach the WebView as HTML, with the song's lines joined by <br>.
        assertTrue(shadowOf((WebView) player.findViewById(R.id.main_lyrics_text)).getLastLoadDataWithBaseURL().data
                .contains("Drive along the open road<br>Carry light and carry load"));
        Bitmap cover = bitmap(player, R.id.main_coverFront);
        // Samples the middle column at y 120, where the song's cover shows inside the case image.
        assertEquals(0xFF40C0E0, cover.getPixel(cover.getWidth() / 2, 120)); // the song's cover, in its case
        assertEquals("Open Road by The Examples", notificationText());
    }

    // ------------------------------------------------------------------ play/stop through the local proxies

    @Test
    public void tappingTheScreenStopsAndPlaysThroughTheLocalProxies() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_extra_buff", true).commit();
        RadioPlayer player = live();
        View onAirText = player.findViewById(R.id.main_onAirText);
        // Records each text the connecting label takes, with " +spinner" added when the buffering
        // image is visible at that moment.
        List<String> shown = new ArrayList<>();
        ((TextView) player.findViewById(R.id.main_connectingTextView)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s + (player.findViewById(R.id.buffering_button_image).getVisibility() == View.VISIBLE ? " +spinner" : ""));
            }
        });

        // The same start and end point make this a tap without a move.
        touch(player, 20, 300, 20, 300); // a blank spot of the screen
        waitFor("stopped", () -> onAirText.getVisibility() == View.INVISIBLE, 10000);
        touch(player, 20, 300, 20, 300);
        waitFor("On Air again", () -> onAirText.getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.GONE, player.findViewById(R.id.buffering_button_image).getVisibility());
        // a late, hidden "Buffering 100%" of the stream just stopped may come first
        int connecting = shown.indexOf("Connecting… +spinner");
        assertTrue(shown.toString(), connecting >= 0 && shown.subList(connecting, shown.size()).contains("Buffering 100% +spinner"));

        // the device's RTSP client: station 1001 (audio/aacp) is sent as RTP, one AAC frame a packet
        byte[] packet = firstRtpPacket();
        // First byte 0x80: RTP version 2 with no padding, no extension and no CSRCs, so the RTP
        // header is exactly 12 bytes.
        assertEquals(0x80, packet[0] & 0xFF);
        // Second byte: marker bit set and payload type 96, the type that DESCRIBE maps to
        // MPEG4-GENERIC.
        assertEquals(0x80 | 96, packet[1] & 0xFF);
        // Bytes 12-13 give the AU-headers length and bytes 14-15 hold one AU header, whose top 13
        // bits are the AU size; e.g. 0x0B, 0x48 gives 11<<5 | 72>>3 = 352 | 9 = 361.
        int auSize = (packet[14] & 0xFF) << 5 | (packet[15] & 0xFF) >> 3;
        // One AU fills the packet after the 16 header bytes, so 361 bytes of AAC means a 377-byte
        // packet.
        assertEquals(packet.length - 16, auSize);
        byte[] aac = Files.readAllBytes(Path.of("stubs/station/media/live.aac"));
        // The length of the first ADTS frame is the offset of the second one.
        int second = adtsLength(aac, 0); // the first frame only describes the stream
        // Skips the second frame's 7-byte ADTS header and compares its raw AAC payload with the
        // packet's payload.
        assertArrayEquals(Arrays.copyOfRange(aac, second + 7, second + adtsLength(aac, second)),
                Arrays.copyOfRange(packet, 16, packet.length));

        // station 1002 (audio/mpeg) goes through the local HTTP proxy
        shown.clear();
        Kernel.get().updateStation("1002");
        waitFor("Second FM on air", () -> shown.contains("Connecting… +spinner") // its player, not the one stopped
                && onAirText.getVisibility() == View.VISIBLE, 20000);
        assertEquals("Second FM", Kernel.get().getStationProfile().getName());
        HttpURLConnection media = (HttpURLConnection) new URL("http://localhost:8080/media").openConnection();
        assertEquals("audio/mpeg", media.getContentType());
        byte[] mp3 = Files.readAllBytes(Path.of("stubs/station/media/live.mp3"));
        try (InputStream in = media.getInputStream()) {
            // The first 4096 bytes served at /media must equal the start of the MP3 file.
            assertArrayEquals(Arrays.copyOf(mp3, 4096), in.readNBytes(4096));
        }
    }

    /** The ADTS frame length of the frame at off. */
    private static int adtsLength(byte[] b, int off) {
        // The 13-bit frame length spans bytes 3-5: the low 2 bits of byte 3, all of byte 4, and
        // the top 3 bits of byte 5; e.g. 0x01, 0x20, 0x40 gives 2048 | 256 | 2 = 2306, header
        // included.
        return (b[off + 3] & 0x03) << 11 | (b[off + 4] & 0xFF) << 3 | (b[off + 5] & 0xFF) >> 5;
    }

    /** Does the device player's part on the local RTSP proxy (OPTIONS, DESCRIBE, SETUP, PLAY, then PAUSE) and returns the first RTP packet. */
    private static byte[] firstRtpPacket() throws Exception {
        // Port 0 gives a free UDP port for RTP; SETUP announces it and the next one up as the
        // client port pair, and both sockets close on return.
        try (Socket rtsp = new Socket("127.0.0.1", 5540); DatagramSocket rtp = new DatagramSocket(0)) {
            // A 5 s timeout makes a silent proxy fail the test instead of blocking it.
            rtsp.setSoTimeout(5000);
            rtp.setSoTimeout(5000);
            // ISO-8859-1 maps each byte to one char, so reading Content-Length chars reads that
            // many bytes of body.
            BufferedReader in = new BufferedReader(new InputStreamReader(rtsp.getInputStream(), ISO_8859_1));
            Writer out = new OutputStreamWriter(rtsp.getOutputStream(), ISO_8859_1);
            String base = "rtsp://127.0.0.1:5540/";
            // The requests go out in protocol order with CSeq 1 to 5; each reply is checked only
            // for the line or attribute shown.
            assertTrue(rtsp(in, out, "OPTIONS " + base, 1, "").contains("Public: DESCRIBE, SETUP"));
            assertTrue(rtsp(in, out, "DESCRIBE " + base, 2, "").contains("a=rtpmap:96 MPEG4-GENERIC/22050"));
            assertTrue(rtsp(in, out, "SETUP " + base + "track1", 3,
                    "Transport: RTP/AVP;unicast;client_port=" + rtp.getLocalPort() + "-" + (rtp.getLocalPort() + 1) + "\r\n")
                    .contains("server_port="));
            assertTrue(rtsp(in, out, "PLAY " + base, 4, "Session: 123456\r\n").startsWith("RTSP/1.0 200 OK"));
            // The buffer holds up to 16000 bytes; the returned copy is cut to the datagram's real
            // length.
            DatagramPacket p = new DatagramPacket(new byte[16000], 16000);
            rtp.receive(p);
            assertTrue(rtsp(in, out, "PAUSE " + base, 5, "Session: 123456\r\n").startsWith("RTSP/1.0 200 OK")); // advertised in Public
            return Arrays.copyOf(p.getData(), p.getLength());
        }
    }

    private static String rtsp(BufferedReader in, Writer out, String request, int cseq, String headers) throws IOException {
        // Sends the request line, CSeq, any extra header lines (each ending in CRLF), then the
        // blank line that ends the request.
        out.write(request + " RTSP/1.0\r\nCSeq: " + cseq + "\r\n" + headers + "\r\n");
        out.flush();
        StringBuilder reply = new StringBuilder();
        int length = 0;
        // Header lines are read up to the blank line, or up to end of stream; a missing
        // Content-Length leaves the body empty.
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            reply.append(line).append('\n');
            if (line.startsWith("Content-Length:")) {
                // 15 is the length of "Content-Length:", so the rest is the number.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        char[] body = new char[length];
        // read() may return fewer chars than asked, so the loop reads until the whole body is in.
        for (int n = 0; n < length; ) {
            n += in.read(body, n, length - n);
        }
        return reply.append(body).toString();
    }

    // ------------------------------------------------------------------ cover

    @Test
    public void theCoverZoomsFlipsToTheTrackListAndOpensTheSponsorPage() throws Exception {
        RadioPlayer player = live();
        onAir(player, "s1", "Morning Light");
        View enlarged = player.findViewById(R.id.main_coverEnlargedContainer);
        View front = player.findViewById(R.id.main_coverEnlargedFront);
        View back = player.findViewById(R.id.main_coverEnlargedBackContainer);

        // A tap on the small cover zooms it in: the enlarged front shows and the small cover
        // becomes INVISIBLE.
        tap(player, player.findViewById(R.id.main_CoverContainer));
        waitFor("zoomed in", () -> enlarged.getVisibility() == View.VISIBLE && front.getVisibility() == View.VISIBLE
                && player.findViewById(R.id.main_CoverContainer).getVisibility() == View.INVISIBLE, 5000);
        // A leftward swipe from x 250 to x 100 flips the enlarged cover to its back, which lists
        // the album's tracks with the playing one in bold.
        touch(player, 250, 200, 100, 200);
        waitFor("flipped", () -> back.getVisibility() == View.VISIBLE && front.getVisibility() == View.GONE, 5000);
        String tracks = shadowOf((WebView) player.findViewById(R.id.main_back_cover_song_list)).getLastLoadDataWithBaseURL().data;
        assertTrue(tracks, tracks.contains("<b>Daybreak</b>") && tracks.contains("<b>1. Morning Light</b><br>2. Open Road<br>3. Quiet Hours<br>"));
        // The first tap starts the zoom-out, and the click below lands while it runs; after 2 s of
        // main-looper time the enlarged front is visible again with no animation left.
        touch(player, 150, 200, 150, 200);
        player.findViewById(R.id.main_CoverContainer).performClick(); // tapped again while the zoom-out still runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(enlarged.getVisibility() == View.VISIBLE && enlarged.getAnimation() == null && front.getVisibility() == View.VISIBLE);
        // Another tap zooms out completely and shows the small cover again.
        touch(player, 150, 200, 150, 200);
        waitFor("zoomed out", () -> enlarged.getVisibility() == View.INVISIBLE
                && player.findViewById(R.id.main_CoverContainer).getVisibility() == View.VISIBLE, 5000);

        // With a sponsor on air, tapping the cover opens the sponsor page instead of zooming, so
        // the enlarged cover stays INVISIBLE.
        onAir(player, "sp1", "Corner Bakery");
        assertEquals(0xFFD08030, bitmap(player, R.id.main_coverFront).getPixel(50, 50));
        tap(player, player.findViewById(R.id.main_CoverContainer));
        Intent page = shadowOf(player).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), page.getComponent().getClassName());
        // The sponsor page URL is the service base URL with "data_services/" replaced by the page
        // path.
        assertEquals(RadioHost.station().baseUrl().replace("data_services/", "page/sponsor?id=sp1"), page.getStringExtra("content_url"));
        assertEquals(View.INVISIBLE, enlarged.getVisibility());
    }

    // ------------------------------------------------------------------ station logo and overlay

    @Test
    public void theLogoOpensTheStationSiteAndTheOverlayItsPage() throws Exception {
        RadioPlayer player = live();
        // Site and page URLs share the server root, which is the base URL without
        // "data_services/".
        String host = RadioHost.station().baseUrl().replace("data_services/", "");
        tap(player, player.findViewById(R.id.station_logo));
        Intent site = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(host + "page/site?station_id=1001", site.getDataString());

        onAir(player, "s2", "Open Road");
        tap(player, player.findViewById(R.id.main_overlay_imageView));
        Intent overlay = shadowOf(player).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), overlay.getComponent().getClassName());
        assertEquals(host + "page/overlay?id=o1", overlay.getStringExtra("content_url"));
        // The overlay tap is also reported to the server; the wait looks for a click with that
        // overlay, usage and station id.
        waitFor("overlay click logged", () -> RadioHost.station().clickLog().stream().anyMatch(
                c -> "o1".equals(c.get("overlay_id")) && "21".equals(c.get("click_imp_usage_id"))
                        && "1001".equals(c.get("station_id"))), 5000);
    }

    // ------------------------------------------------------------------ menu key and right panel (and the panel's Exit)

    @Test
    public void theMenuKeyTogglesTheEndlessPanelOfTheStationsButtons() throws Exception {
        RadioPlayer player = live();
        Panel panel = player.findViewById(R.id.rightPanel);
        ScrollView column = player.findViewById(R.id.panelContent);
        ViewGroup buttons = player.findViewById(R.id.panelContent_container);

        key(player, KeyEvent.KEYCODE_MENU);
        waitFor("panel open", () -> panel.isOpen() && column.getVisibility() == View.VISIBLE && !panel.isLayoutRequested(), 5000);
        // The station has 11 buttons, and the panel repeats them: a child count that is a multiple
        // of 11 and above 11 means at least two full copies.
        assertEquals(0, buttons.getChildCount() % 11);
        assertTrue(buttons.getChildCount() > 11);
        RightPanelButton playlist = panelButton(player, "Playlist");
        // Each state set picks a different drawable from the button's state list: enabled, focused
        // and enabled, or no state.
        assertEquals(0xFF2255AA, pixel(playlist.getDrawable(), new int[] {android.R.attr.state_enabled}));
        assertEquals(0xFF5588DD, pixel(playlist.getDrawable(), new int[] {android.R.attr.state_focused, android.R.attr.state_enabled}));
        assertEquals(0xFF556677, pixel(playlist.getDrawable(), new int[] {}));

        // The first 11 heights, each taken from getRealHeight(), add up to the top of the first
        // repeat; e.g. 11 buttons of 80 give 880.
        int segment = 0;
        for (int i = 0; i < 11; i++) {
            segment += ((RightPanelButton) buttons.getChildAt(i)).getRealHeight();
        }
        assertEquals(buttons.getChildAt(11).getTop(), segment); // the first repeat starts where the buttons said
        // Scrolling to either end wraps by one segment: with segment 880, content 2640 and column
        // 600, bottom is 2040 but the scroll settles at 1160, and scrolling to 0 settles at 880.
        int bottom = buttons.getHeight() - column.getHeight();
        column.scrollTo(0, bottom);
        assertEquals(bottom - segment, column.getScrollY());
        column.scrollTo(0, 0);
        assertEquals(segment, column.getScrollY());

        key(player, KeyEvent.KEYCODE_MENU);
        waitFor("panel closed", () -> !panel.isOpen() && column.getVisibility() == View.GONE, 5000);
        key(player, KeyEvent.KEYCODE_MENU);
        waitFor("panel open again", () -> panel.isOpen() && column.getVisibility() == View.VISIBLE && !panel.isLayoutRequested(), 5000);

        // Exit is looked up among the visible buttons, since the first copy of it may be scrolled
        // out of view.
        tap(player, panelButtonInView(player, "Exit"));
        assertTrue(player.isFinishing());
        waitFor("radio stopped", () -> Kernel.get().getMediaServiceAccessor().state() == 0, 10000);
    }

    // ------------------------------------------------------------------ back key

    @Test
    public void theBackKeyAsksToContinueInTheBackgroundOrToExit() throws Exception {
        RadioPlayer player = live();
        // NEGATIVE stays in front, POSITIVE moves the task back while the radio keeps playing
        // (state 1), and NEUTRAL finishes and stops it.
        press(back(player), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(shadowOf(player).isTaskMovedToBack());
        assertFalse(player.isFinishing());

        press(back(player), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(player).isTaskMovedToBack());
        assertEquals(1, Kernel.get().getMediaServiceAccessor().state());

        press(back(player), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(player.isFinishing());
        waitFor("radio stopped", () -> Kernel.get().getMediaServiceAccessor().state() == 0, 10000);
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog back(RadioPlayer player) throws Exception {
        // Reset first, so that the latest dialog is the one this back key opened.
        ShadowAlertDialog.reset();
        key(player, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue radio in background?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    // ------------------------------------------------------------------ network error

    @Test
    public void anUnreachableServiceIsToldOnTheSplash() throws Exception {
        RadioPlayer player;
        // Being offline ends when the try block closes; the splash is checked after that and must
        // still be shown.
        try (AutoCloseable offline = offline()) {
            controller = RadioHost.launch();
            player = controller.get();
            waitFor("error on the splash", () -> "There was a problem getting a connection."
                    .equals(text(player, R.id.splash_loading)), 10000);
        }
        assertTrue(player.findViewById(R.id.begin_screen).isShown());
    }

    @Test
    public void anUnreachableServiceAfterTheSplashAsksToExitOrContinue() throws Exception {
        RadioPlayer player = live();
        try (AutoCloseable offline = offline()) {
            // NEGATIVE keeps the app, which the next round checks; POSITIVE exits, which the check
            // after the loop shows.
            for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                ShadowAlertDialog.reset();
                Kernel.get().updateStation("1002");
                waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("There was a problem getting a connection. \nExit the application, or continue and try again later?",
                        shadowOf(dialog).getMessage().toString());
                assertFalse(player.isFinishing());
                press(dialog, button);
            }
        }
        assertTrue(player.isFinishing());
    }

    /** Takes this machine off the network (every http request fails to connect) until closed. */
    static AutoCloseable offline() throws IOException {
        int closedPort;
        // Takes a free port and closes it at once, so that nothing listens there.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        ProxySelector online = ProxySelector.getDefault();
        // Routes every URI through an HTTP proxy at that closed port, so connections made through
        // the default selector are refused; the returned closeable puts the previous selector
        // back.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        return () -> ProxySelector.setDefault(online);
    }

    // ------------------------------------------------------------------ playing in the background

    @Test
    public void inTheBackgroundTheNotificationShowsTheSongAndACallPausesTheRadio() throws Exception {
        RadioPlayer player = live();
        onAir(player, "s3", "Night Train");
        // Pausing and stopping the activity is the home key: the radio plays on and the
        // notification stays as an ongoing event.
        controller.pause().stop(); // home: the radio plays on in the background
        assertEquals("Night Train by Placeholder Band", notificationText());
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the radio (state 0), and the idle state brings it back (state 1)
        // with the same song in the notification.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor("radio paused", () -> Kernel.get().getMediaServiceAccessor().state() == 0, 10000);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor("radio back", () -> Kernel.get().getMediaServiceAccessor().state() == 1, 20000);
        assertEquals("Night Train by Placeholder Band", notificationText());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app as at any start after the first (the audio mode, stream proxy, is detected) and waits for On Air. */
    private RadioPlayer live() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_radio_settings_detected", true).putString("pref_audio_mode", "2").commit();
        controller = RadioHost.launch();
        RadioPlayer player = controller.get();
        // The splash is removed from the view tree, so its lookup returns null once it is over.
        waitFor("splash gone", () -> player.findViewById(R.id.begin_screen) == null, 30000);
        waitFor("On Air", () -> player.findViewById(R.id.main_onAirText).getVisibility() == View.VISIBLE, 30000);
        return player;
    }

    /** Moves station 1001 on to the rotation entry and waits until the next poll shows it. */
    private static void onAir(RadioPlayer player, String entry, String title) throws Exception {
        StationServer station = RadioHost.station();
        // The entry must be in station 1001's rotation, or the loop never ends.
        while (!station.current("1001").equals(entry)) {
            station.advance("1001");
        }
        waitFor(title + " on screen", () -> title.equals(text(player, R.id.main_song_name)), 20000);
    }

    private static String text(RadioPlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static Bitmap bitmap(RadioPlayer player, int imageViewId) {
        // The casts need the ImageView to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) player.findViewById(imageViewId)).getDrawable()).getBitmap();
    }

    private static int pixel(Drawable drawable, int x, int y) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(x, y);
    }

    private static int pixel(Drawable stateList, int[] state) {
        // Setting the state on a state-list drawable selects the matching child, which
        // getCurrent() returns; the drawable keeps that state afterwards.
        stateList.setState(state);
        return pixel(stateList.getCurrent(), 1, 1);
    }

    /** The panel button of that name that is in view (the panel repeats its buttons). */
    private static RightPanelButton panelButtonInView(RadioPlayer player, String name) {
        ScrollView column = player.findViewById(R.id.panelContent);
        ViewGroup buttons = player.findViewById(R.id.panelContent_container);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            RightPanelButton button = (RightPanelButton) buttons.getChildAt(i);
            // A button counts as in view only when it lies wholly inside the column's scrolled
            // window, from scrollY to scrollY plus height.
            if (button.getNavigationButtonData().getName().equals(name) && button.getTop() >= column.getScrollY()
                    && button.getBottom() <= column.getScrollY() + column.getHeight()) {
                return button;
            }
        }
        throw new AssertionError("no panel button " + name + " in view");
    }

    /** A key pressed and released, as the window hands it on. */
    private static void key(RadioPlayer player, int keyCode) {
        View window = player.getWindow().getDecorView();
        // Down then up, sent through the decor view as the window would send them.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A finger tap on the view; the view hands the click on through the main looper. */
    private static void tap(RadioPlayer player, View view) {
        RadioHost.tap(player, view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at (x, y), moved to (toX, toY) and lifted, through the activity. */
    private static void touch(RadioPlayer player, float x, float y, float toX, float toY) {
        // All events share the down time t; the move comes at t+50 only when the end point
        // differs, and the up comes at t+100 at the end point.
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x || toY != y) {
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String notificationText() {
        // String.valueOf gives "null" when the notification has no text.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
