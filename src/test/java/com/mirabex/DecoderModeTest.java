/*
 * With the audio mode preference set to "1" and the settings-detected flag set, the launched
 * player must decode the station into the audio track. The decoded stream is 22050 Hz mono with
 * plenty of loud samples, and the service broadcasts buffering then start. A tap on the song name
 * stops it, adds the stop broadcast and leaves the service state at 0.
 */
package com.mirabex;

import static com.mirabex.RadioHost.serviceBroadcasts;
import static com.mirabex.RadioHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** The built-in decoder audio mode plays the AAC station through the native decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class DecoderModeTest {

    @Test
    public void tapPlaysAndStopsTheStreamThroughTheNativeDecoder() throws Exception {
        // Written before launch so the player reads these values when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_audio_mode", "1").putBoolean("pref_radio_settings_detected", true).commit();
        AtomicInteger sampleRate = new AtomicInteger();
        AtomicInteger channels = new AtomicInteger();
        AtomicLong loudSamples = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            sampleRate.set(format.getSampleRate());
            channels.set(format.getChannelCount());
            // Each written buffer is read as 16-bit little-endian samples, and a trailing odd byte
            // is skipped.
            ByteBuffer pcm = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            while (pcm.remaining() >= 2) {
                // Counting samples above 1000 in magnitude separates real decoded sound from
                // silence.
                if (Math.abs(pcm.getShort()) > 1000) {
                    loudSamples.incrementAndGet();
                }
            }
        });

        RadioPlayer player = RadioHost.launch().get();
        View onAir = player.findViewById(R.id.main_onAirText);
        waitFor("On Air", () -> onAir.getVisibility() == View.VISIBLE, 40000);
        // More than 10000 loud samples means sustained audio, not one stray buffer.
        waitFor("decoded audio", () -> loudSamples.get() > 10000, 20000);
        assertEquals(22050, sampleRate.get());
        assertEquals(1, channels.get());
        assertEquals(List.of("BufferingCLib", "StartCLib"), serviceBroadcasts());

        RadioHost.tap(player, player.findViewById(R.id.main_song_name));
        waitFor("stopped", () -> onAir.getVisibility() == View.INVISIBLE, 20000);
        assertEquals(List.of("BufferingCLib", "StartCLib", "StopCLib"), serviceBroadcasts());
        assertEquals(0, Kernel.get().getMediaServiceAccessor().state());
    }
}
