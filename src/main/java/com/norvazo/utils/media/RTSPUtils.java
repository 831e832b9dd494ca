package com.norvazo.utils.media;

/**
 * Byte and SDP helpers of the RTSP proxy.
 */
public class RTSPUtils {

    public static int getUnsigned(byte b) {
        // Widens a byte to 0..255: (byte) 0xF0 gives 240, not -16.
        return b & 0xFF;
    }

    /**
     * @param profile         the ADTS profile (MPEG-4 audio object type - 1)
     * @param channels        the channel configuration
     * @param sampleRateIndex the sampling frequency index
     * @return the SDP config value: the AudioSpecificConfig as 4 hex digits
     */
    public static String getConfigLine(int profile, int channels, int sampleRateIndex) {
        // Object type in 5 bits, frequency index in 4, channels in 4, then 3 zero bits. Profile 1,
        // index 4, 2 channels: 4096 | 512 | 16 = "1210".
        int config = ((profile + 1) << 11) | (sampleRateIndex << 7) | (channels << 3);
        return String.format("%04x", config);
    }
}
