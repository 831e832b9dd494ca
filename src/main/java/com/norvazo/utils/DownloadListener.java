package com.norvazo.utils;

/**
 * Callback contract for IoUtils.downloadFile; error codes below are passed to onError.
 */
public interface DownloadListener {

    /**
     * Used for URL and IO failures.
     */
    public static int UNKNOWN_CODE = 0;
    /**
     * Sent when the content length does not fit into free external storage.
     */
    public static int EXTERNAL_STORAGE_IS_FULL = 1;

    /**
     * Called when download started processing
     * 
     * @param fileSize
     *            - The size of the downloadable file in bytes
     */
    void onStart(int fileSize);

    /**
     * Called when the transfer is completed
     * 
     * @param downloadedFile
     *            Path of the downloaded file
     */
    void onFinish(String downloadedFile);

    /**
     * Called when chunk of file is transferred
     * 
     * @param downloadedBytes
     *            The amount of bytes were transferred at the moment of calling
     *            this method
     */
    void onProgress(int downloadedBytes);

    /**
     * Called when some error is occurred
     * 
     * @param errorCode
     *            error code
     * @param throwable
     *            Exception which was the reason of error
     */
    void onError(int errorCode, Throwable throwable);

    /**
     * Called when download is canceled (by user on by thread interruption)
     */
    void onCanceled();
}
