package com.norvazo.utils;

import com.norvazo.api.IAsyncCallback;
import com.norvazo.logging.LogFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs GET (or form POST) requests on worker threads and hands the body, or the failure, to a
 * callback on that thread.
 */
public class HttpUtils {

    /**
     * Not final: stopProccessingAllRequest swaps in a new pool. Both methods lock the class, so no
     * request lands on a pool being shut down.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Requests {@code url?name=value&...}, the values URL-encoded.
     */
    public static void executeRequestAsync(String url, String[] names, String[] values, IAsyncCallback callback) {
        StringBuilder request = new StringBuilder(url);
        // values needs at least as many entries as names.
        for (int i = 0; i < names.length; i++) {
            // Only the first pair may open the query. Example: "a?x=1" with name y gives
            // "a?x=1&y=…", "a" gives "a?y=…".
            request.append(i == 0 && url.indexOf('?') < 0 ? '?' : '&').append(names[i]).append('=');
            try {
                // A null value is sent as empty.
                request.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this is not expected to happen.
                throw new IllegalStateException(e);
            }
        }
        executeRequestAsync(request.toString(), callback);
    }

    /**
     * Requests a complete, already encoded url.
     */
    public static void executeRequestAsync(String url, IAsyncCallback callback) {
        executeRequestAsync(url, null, callback);
    }

    /**
     * Posts an already encoded form ({@code name=value&...}) to url, or requests url when form is
     * null; values posted stay out of the url.
     */
    public static synchronized void executeRequestAsync(final String url, final String form, final IAsyncCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    URLConnection connection = new URL(url).openConnection();
                    if (form != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        body = IoUtils.readAll(in);
                    } finally {
                        IoUtils.closeStream(in);
                    }
                } catch (Exception e) {
                    // shutdownNow interrupts running requests; a cancelled request calls neither
                    // callback.
                    if (!Thread.currentThread().isInterrupted()) {
                        callback.onError("Can't execute request " + url, e);
                    }
                    return;
                }
                if (Thread.currentThread().isInterrupted()) {
                    LogFactory.get().i(HttpUtils.class, "cancelled: " + url);
                } else {
                    // Runs on the worker thread; the callback must move UI work to the UI thread
                    // itself.
                    callback.onResult(body);
                }
            }
        });
    }

    /**
     * Cancels the pending and running requests; requests made later run as usual.
     */
    public static synchronized void stopProccessingAllRequest() {
        // Running requests are interrupted and waiting ones dropped.
        executor.shutdownNow();
        executor = Executors.newCachedThreadPool();
    }
}
