package com.norvazo.utils.media;

import java.io.InputStream;

/**
 * Listener for input stream wrapper which allows to start playing media before
 * download is complete
 * 
 */
public interface ProgressiveStreamListener {

    /**
     * Buffer is filling. Notification of buffer state change.
     * 
     * @param sender
     * @param targetAmount
     *            - required amount of data in buffer
     * @param loadedAmount
     *            - amount of data in buffer currently
     */
    public void bufferStateChanged(InputStream sender, long targetAmount,
            long loadedAmount);

}
