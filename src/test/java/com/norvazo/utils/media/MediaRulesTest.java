package com.norvazo.utils.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The rules of the local proxies' streams (stream-proxy mode), on the stand-in's AAC stream. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    private static byte[] aac() throws IOException {
        return Files.readAllBytes(Path.of("stubs/station/media/live.aac"));
    }

    /** The ADTS frame length of the frame at off. */
    private static int adtsLength(byte[] b, int off) {
        return (b[off + 3] & 0x03) << 11 | (b[off + 4] & 0xFF) << 3 | (b[off + 5] & 0xFF) >> 5;
    }

    @Test
    public void aHeadRequestWhoseConnectionFailsEndsItsWorker() throws Exception {
        HTTPProxyMediaServer server = new HTTPProxyMediaServer() {
            @Override
            protected HttpStream getMediaStream() {
                return new HttpStream(null);
            }
        };
        InputStream in = new SequenceInputStream(new ByteArrayInputStream("HEAD /media HTTP/1.1\r\n\r\n".getBytes()),
                new InputStream() {
                    public int read() throws IOException {
                        throw new IOException("Connection reset");
                    }
                });
        Thread worker = new Thread(() -> server.handleRequest(in, OutputStream.nullOutputStream()));
        worker.setDaemon(true);
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void aTotalBufferBelowTheDefaultStartStillStarts() throws Exception {
        byte[] aac = aac();
        HashMap<String, Integer> settings = new HashMap<>();
        settings.put(MediaSettings.SETTING_TOTAL_BUFFER, 10000);
        int second = adtsLength(aac, 0);
        for (RTSPStream stream : new RTSPStream[] { new RTSPAACHE2ProgressiveStream(new ByteArrayInputStream(aac), settings),
                new RTSPAACProgressiveStream(new ByteArrayInputStream(aac), settings) }) {
            int frame = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; })
                    .submit(() -> { stream.parseStreamMetadata(); return stream.getNextFrame(new byte[16000]); })
                    .get(5, TimeUnit.SECONDS);
            assertEquals(adtsLength(aac, second) - 7, frame);
            stream.close();
        }
    }

    @Test
    public void framesAreFoundAfterJunkAndShortReads() throws Exception {
        byte[] aac = aac();
        InputStream in = new FilterInputStream(new SequenceInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3 }),
                new ByteArrayInputStream(aac))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3)); // as a network stream may
            }
        };
        RTSPAACHE2Stream stream = new RTSPAACHE2Stream(in);
        stream.parseStreamMetadata();
        assertEquals(22050, stream.getSampleRate());
        int second = adtsLength(aac, 0);
        byte[] frame = new byte[16000];
        int length = stream.getNextFrame(frame);
        assertArrayEquals(Arrays.copyOfRange(aac, second + 7, second + adtsLength(aac, second)), Arrays.copyOf(frame, length));
    }

    @Test
    public void closedStreamsReadAsEnded() throws Exception {
        ProgressiveStream progressive = new ProgressiveStream(new ByteArrayInputStream(aac()), new HashMap<>());
        progressive.close();
        assertEquals(-1, progressive.read(new byte[7]));
        RTSPAACHE2ProgressiveStream rtsp = new RTSPAACHE2ProgressiveStream(new ByteArrayInputStream(aac()), new HashMap<>());
        rtsp.close();
        rtsp.close();
        assertEquals(0, rtsp.available());
    }
}
