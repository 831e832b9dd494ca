package com.mirabex.ffmpeg;

/**
 * Used for decoding AAC files by <a href="http://ffmpeg.org">FFMPEG</a>
 */
public class AACDecoder {
    /**
     * Static, so the native library is loaded at most once per class loader, whichever instance is
     * built first; it is neither volatile nor guarded, so two threads constructing at once may
     * both call System.loadLibrary.
     */
    private static boolean libraryLoaded = false;

    /**
     * Loads the native library on first instantiation
     */
    public AACDecoder() {
        // After this constructor returns, the native methods below can be called; calling them
        // before any instance exists fails to link.
        if (!libraryLoaded) {
            System.loadLibrary("ffmpeg_jni");
            libraryLoaded = true;
        }
    }

    /**
     * Prepare for decoding samples
     *
     * @param data first bytes of the AAC stream
     * @param size count of bytes in data
     */
    public native void prepare(byte[] data, int size);

    /**
     * Init decoder
     */
    public native boolean init();

    /**
     * Get number of channels
     *
     * @return number of channels
     */
    public native int getChannelsCount();

    /**
     * Get samplerate
     *
     * @return samplerate
     */
    public native int getSamplerate();

    /**
     * Release decoder
     */
    public native void release();

    /**
     * After call to {@link #decode(byte[], int)} method,
     * method checks if not all data was decoded
     *
     * @return true if some data wasn't decoded, false otherwise
     */
    public native boolean isNeedRefillBufferAfterLastDecode();

    /**
     * After call to {@link #decode(byte[], int)} method,
     * method return count of bytes which did not participate in decoding
     *
     * @return count of bytes which did not participate in decoding
     */
    public native int getLeftBytesAfterLastDecode();

    /**
     * Decode samples
     *
     * @param data byte-array which contains samples frames
     * @param size count of bytes to decoding
     * @return decoded samples
     */
    public native short[] decode(byte[] data, int size);

    /**
     * Get internal input buffer size
     *
     * @return internal input buffer size
     */
    public native int getInputBufferSize();
}
