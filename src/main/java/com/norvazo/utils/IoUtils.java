/*
 * Reads streams into strings, closes streams while ignoring null, and downloads a URL to a local
 * file while reporting each stage to a DownloadListener. downloadFile checks its arguments, opens
 * the output file and then the connection, and reports the advertised length. It then checks free
 * space and copies the data in chunks, calling onProgress after each chunk. It reports the outcome
 * through onFinish, onError or onCanceled, and both streams are closed through closeStream in the
 * finally block.
 */
package com.norvazo.utils;

import com.norvazo.logging.Log;
import com.norvazo.logging.LogFactory;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Class with different useful IO extension operation
 */
public class IoUtils {

    /**
     * Buffer size of readAll, in characters, and of downloadFile, in bytes.
     */
    private final static int DEFAULT_BUFFER_SIZE = 4 * 1024;

    private static final Log log = LogFactory.getLog(IoUtils.class);

    /**
     * Lines are joined with no separators, so "a\nb" returns "ab". The stream is read to its end
     * but is not closed here.
     */
    public static final String readAll(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is), DEFAULT_BUFFER_SIZE);
        StringBuilder sb = new StringBuilder();
        for (;;) {
            String s = br.readLine();
            if (s != null) {
                sb.append(s);
            }
            if (s == null) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Null is ignored, and a failing close is logged rather than thrown, so finally blocks can
     * call this for each stream.
     */
    public static final void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogFactory.get().e(IoUtils.class, "Can't close stream", e);
            }
        }
    }

    /**
     * Invalid arguments throw IllegalArgumentException before any file or network work. Later I/O
     * failures, including a stream that ends short, go to onError with UNKNOWN_CODE.
     */
    public static void downloadFile(String link, String localPath, DownloadListener listener,
            boolean checkOnInterrupted) {
        if (StringUtils.isEmpty(link)) {
            throw new IllegalArgumentException("link");
        }
        if (StringUtils.isEmpty(localPath)) {
            throw new IllegalArgumentException("localPath");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener");
        }

        LogFactory.get().i(IoUtils.class, "downloading file: " + link);

        InputStream in = null;
        OutputStream out = null;

        try {
            // The local file is opened, and emptied if it already exists, before the connection
            // and the space check.
            out = new FileOutputStream(localPath, false);
            URL url = new URL(link);
            URLConnection ucon = url.openConnection();
            in = ucon.getInputStream();

            // Content length is -1 when the server sends none; the copy then runs to the end of the
            // stream.
            int fileSize = ucon.getContentLength();
            int downloadedSize = 0;

            listener.onStart(fileSize);

            // Example: 5000 free and an advertised size of 3000 leaves 2000, so copying goes on.
            // Zero or less reports EXTERNAL_STORAGE_IS_FULL and returns without copying.
            long spaceLeftAfterDownload = MemoryUtils.getAvailableExternalMemorySize()
                    - fileSize;
            if (spaceLeftAfterDownload <= 0) {
                listener.onError(DownloadListener.EXTERNAL_STORAGE_IS_FULL, new OutOfMemoryError(
                        "External storage is full"));
                return;
            }

            byte[] buff = new byte[DEFAULT_BUFFER_SIZE];
            // Copies until the advertised length is reached, or to the end of stream when none was
            // sent; a stream that ends short of the advertised length is an error.
            while (fileSize < 0 || downloadedSize < fileSize) {
                int fragmentSize = in.read(buff);
                if (fragmentSize == -1) {
                    if (fileSize < 0) {
                        break;
                    }
                    throw new EOFException("Stream ended after " + downloadedSize + " of " + fileSize + " bytes");
                }
                out.write(buff, 0, fragmentSize);
                out.flush();
                downloadedSize += fragmentSize;
                listener.onProgress(downloadedSize);
                // Thread.interrupted also clears the interrupt flag, and cancellation is noticed
                // only between chunks.
                if (checkOnInterrupted && Thread.interrupted()) {
                    listener.onCanceled();
                    return;
                }
            }

            // Example: an advertised size of 10000 with chunks of 4096, 4096 and 1808 totals
            // 10000, which matches, so onFinish receives the local path.
            if (fileSize < 0 || downloadedSize == fileSize) {
                listener.onFinish(localPath);
            }
        } catch (MalformedURLException e) {
            LogFactory.get().e(IoUtils.class, "Can't download file from url " + link, e);
            if (listener != null) {
                listener.onError(DownloadListener.UNKNOWN_CODE, e);
            }
        } catch (IOException e) {
            LogFactory.get().e(IoUtils.class, "Can't download file from url " + link, e);
            if (listener != null) {
                listener.onError(DownloadListener.UNKNOWN_CODE, e);
            }
        } finally {
            // The output is closed before the input, and each close error is only logged.
            IoUtils.closeStream(out);
            IoUtils.closeStream(in);
        }
    }

    /**
     * A path that already ends with File.separator comes back unchanged; "data" becomes "data/"
     * where the separator is "/".
     */
    public static String addFileSeparatorIfNeed(String path) {
        return !path.endsWith(File.separator) ? path + File.separator : path;
    }
}
