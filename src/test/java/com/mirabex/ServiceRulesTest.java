/*
 * Robolectric tests of the rules that requests, downloads, the favourites list, the media service
 * and the decoder players follow. Async requests report into an Answers queue, which the test
 * thread reads with a timeout. Downloads are served once by a raw loopback socket that sends a
 * fixed reply. Service tests use RadioHost to bind the real MediaPlayerService, advance the main
 * looper and read the service's broadcasts. Audio output is measured by counting ShadowAudioTrack
 * writes.
 */
package com.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.mirabex.RadioHost.serviceBroadcasts;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;

import com.mirabex.aacplayer.AACPlayer;
import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.favorites.FavoriteBase;
import com.mirabex.favorites.FavoritesDataAdapter;
import com.mirabex.media.MediaPlayerService;
import com.mirabex.media.WavePlayer;
import com.norvazo.api.IAsyncCallback;
import com.norvazo.utils.DownloadListener;
import com.norvazo.utils.HttpUtils;
import com.norvazo.utils.IoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rules of the requests and lists that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    /** Collects what a request hands back: "result: body" or the failure. */
    private static class Answers implements IAsyncCallback {
        /**
         * A blocking queue hands callbacks from request threads over to the test thread. Results
         * become strings, while errors stay as their Throwable so that tests can check the type.
         */
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

        @Override
        public void onResult(String body) {
            answers.add("result: " + body);
        }

        @Override
        public void onError(String message, Throwable error) {
            answers.add(error);
        }

        /**
         * Returns null after ten seconds with no answer, so a missing callback fails the test
         * instead of hanging it.
         */
        Object next() throws InterruptedException {
            return answers.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void requestsEncodeTheirValuesReportFailuresAndOutliveACancel() throws Exception {
        // station() must come before Kernel.init, because it sets the service URL property that
        // the app reads.
        RadioHost.station();
        Kernel.init(RuntimeEnvironment.getApplication());

        Answers tag = new Answers();
        MirabexHttpUtils.setTag("1001", "s1", 1, "2026-12-12 10:00:00", tag);
        String body = (String) tag.next();
        assertTrue(FavoriteBase.isAddingSuccesful(body.substring("result: ".length())));
        List<String> requests = RadioHost.station().requestLog();
        // The last logged request must carry the date-time form-encoded, with the space sent as +
        // and each colon as %3A.
        assertTrue(requests.get(requests.size() - 1).contains("c_datetime=2026-12-12+10%3A00%3A00"));

        Answers refused = new Answers();
        // Port 1 on loopback normally has no listener, so the connection is refused. The extra 500
        // ms poll checks that the failure is reported once and that no second answer follows.
        HttpUtils.executeRequestAsync("http://127.0.0.1:1/data_services/x.php", refused);
        assertTrue(refused.next() instanceof ConnectException);
        assertNull(refused.answers.poll(500, TimeUnit.MILLISECONDS));

        // Stopping all requests must not disable the ones started afterwards.
        HttpUtils.stopProccessingAllRequest();
        Answers later = new Answers();
        HttpUtils.executeRequestAsync(RadioHost.station().baseUrl() + "getTrnLtySite.php?station_id=1001", later);
        assertTrue(((String) later.next()).contains("getTrnLtySite"));
    }

    @Test
    public void downloadsOfUnknownLengthRunToTheEndAndOnesCutShortReportAnError() throws Exception {
        // Mounted external storage and registered free space are set up first, for the download
        // code to work with.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        File file = File.createTempFile("download", ".bin");
        file.deleteOnExit();
        // With no Content-Length, the body is read until the socket closes, which gives 5 bytes
        // from "hello". A declared length of 10 followed by only 5 bytes must end with an
        // EOFException.
        assertEquals("finish 5", download("HTTP/1.0 200 OK\r\n\r\nhello", file));
        assertEquals("error EOFException", download("HTTP/1.0 200 OK\r\nContent-Length: 10\r\n\r\nhello", file));
    }

    /** Serves the raw reply once and downloads it to file; tells how the listener heard it end. */
    private static String download(String reply, File file) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // The whole request header is consumed up to its blank line before the reply
                    // is written. Closing the socket at the end of the try block is what ends the
                    // body.
                    while (!request.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                }
            }).start();
            // A one-element array lets the anonymous listener record the outcome. It is read as
            // soon as downloadFile returns and stays "none" if no callback has run by then.
            String[] end = {"none"};
            IoUtils.downloadFile("http://127.0.0.1:" + server.getLocalPort() + "/f", file.getPath(), new DownloadListener() {
                @Override
                public void onStart(int fileSize) {
                }

                @Override
                public void onProgress(int downloadedBytes) {
                }

                @Override
                public void onFinish(String downloadedFile) {
                    // Reports the size of the file on disk, not the count given by progress
                    // callbacks.
                    end[0] = "finish " + new File(downloadedFile).length();
                }

                @Override
                public void onError(int errorCode, Throwable throwable) {
                    end[0] = "error " + throwable.getClass().getSimpleName();
                }

                @Override
                public void onCanceled() {
                    end[0] = "canceled";
                }
            }, false);
            return end[0];
        }
    }

    @Test
    public void favouriteSectionsLeaveOutEmptyOnesAndTheirHeadersAreNotRows() {
        // The empty Podcasts section must be left out entirely, so the count of 3 is the Songs
        // header plus its two titles. Position 0 is that header, and position 2 is the second
        // title.
        FavoritesDataAdapter adapter = new FavoritesDataAdapter(RuntimeEnvironment.getApplication());
        ArrayAdapter<String> songs = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), R.layout.playlist_separator);
        songs.add("Morning Light");
        songs.add("Open Road");
        adapter.addSection("Podcasts", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), R.layout.playlist_separator));
        adapter.addSection("Songs", songs);

        assertEquals(3, adapter.getCount());
        assertEquals("Songs", adapter.getItem(0));
        assertEquals("Open Road", adapter.getItem(2));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertEquals(3, adapter.getViewTypeCount());
    }

    @Test
    public void aCallWhileTheRadioIsStoppedLeavesItStopped() throws Exception {
        MediaPlayerService service = RadioHost.bindMediaService();
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The radio is never started here. Ringing and then idle must produce no service
        // broadcast, and the state must stay stopped after 1.5 s of looper time.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        RadioHost.run(1500);
        assertEquals(List.of(), serviceBroadcasts());
        assertEquals(MediaPlayerService.STATE_STOPPED, service.getState());
    }

    @Test
    public void anAacStreamThatCannotBeOpenedStopsTheRadio() throws Exception {
        MediaPlayerService service = RadioHost.bindMediaService();
        // An unreachable stream must give exactly a BufferingCLib broadcast followed by a StopCLib
        // broadcast, and nothing else.
        service.playAAC("http://127.0.0.1:1/stream/1001");
        RadioHost.waitFor("stopped", () -> service.getState() == MediaPlayerService.STATE_STOPPED, 10000);
        assertEquals(List.of("BufferingCLib", "StopCLib"), serviceBroadcasts());
    }

    @Test
    @Config(shadows = DeviceAudioTrack.class)
    public void aacPlaybackEndsWhenAnotherPlayerStartsOrTheServiceEnds() throws Exception {
        MediaPlayerService service = RadioHost.bindMediaService();
        AtomicLong writes = new AtomicLong();
        // Counting the audio buffers written is the only sign the test has that AAC audio is being
        // produced.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> writes.incrementAndGet());
        String profile = new String(new URL(RadioHost.station().baseUrl() + "get_station_prfl_srv.php?station_id=1001")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher stream = Pattern.compile("\"url_0\":\"([^\"]+)\"").matcher(profile);
        assertTrue(stream.find());

        service.playAAC(stream.group(1));
        RadioHost.waitFor("AAC audio", () -> writes.get() > 0, 20000);
        // Starting the native player on a sample file must halt the AAC writes.
        service.createNativePlayer(RadioHost.station().baseUrl().replace("data_services/", "media/sample_a.mp3"), 0);
        assertNoMoreAudio(writes);

        // Taking a snapshot first makes the wait require new writes after the restart, not the
        // earlier ones.
        long before = writes.get();
        service.playAAC(stream.group(1));
        RadioHost.waitFor("AAC audio again", () -> writes.get() > before, 20000);
        // Destroying the service directly must also stop the audio.
        service.onDestroy();
        assertNoMoreAudio(writes);
    }

    @Test
    @Config(shadows = DeviceAudioTrack.class)
    public void theDecoderPlayersLeaveNoCallerBlocked() throws Exception {
        AACPlayer aac = new AACPlayer();
        InputStream dropped = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        };
        // A stream that fails on its first read must make play throw, and stop must still return
        // afterwards.
        assertThrows(IOException.class, () -> aac.play(dropped));
        assertReturns(aac::stop);

        WavePlayer wave = new WavePlayer(22050, 1, 300000);
        // After an empty load, loading 100 samples must return rather than block.
        wave.load(new short[0], 0);
        assertReturns(() -> wave.load(new short[100], 100));
        wave.stop();
    }

    /**
     * Half a second lets any writes already under way settle. After that, the counter must not
     * move over the next 1.5 s.
     */
    private static void assertNoMoreAudio(AtomicLong writes) throws Exception {
        RadioHost.run(500);
        long settled = writes.get();
        RadioHost.run(1500);
        assertEquals(settled, writes.get());
    }

    /**
     * The call runs on a daemon thread so that a stuck call cannot keep the JVM alive. It fails if
     * the call has not finished after a 5 s join.
     */
    private static void assertReturns(Runnable call) throws InterruptedException {
        Thread caller = new Thread(call);
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        assertFalse("still blocked", caller.isAlive());
    }
}
