package com.mirabex;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device's part of AudioTrack that Robolectric leaves out: 16-bit samples written as shorts
 * reach the track like bytes do.
 */
@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        // Samples are packed little-endian, the order of 16-bit PCM bytes on the device. The byte
        // count is twice the short count.
        ByteBuffer bytes = ByteBuffer.allocate(sizeInShorts * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
        int written = native_write_byte(bytes.array(), 0, sizeInShorts * 2, format, isBlocking);
        // A negative result is an error code and passes unchanged. A byte count is halved back to
        // shorts.
        return written < 0 ? written : written / 2;
    }
}
