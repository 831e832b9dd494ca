package com.norvazo.utils.media;

import com.norvazo.logging.LogFactory;
import com.norvazo.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Creator of proxy server instances, which allows to buffer data progressively.
 * Actually this class tries to detect stream supported by proxy and depending
 * on it creates proxy server resending this stream with progressive support.
 * 
 */
public class ProxyServerCreator {
    /**
     * Fixed local ports; only one proxy of each kind can listen at a time.
     */
    private static final int DEFAULT_RTSP_PORT = 5540;
    private static final int DEFAULT_HTTP_PORT = 8080;
    private static final int DEFAULT_BUFFER_SIZE = 256;
    private static final int ENLARGED_BUFFER_SIZE = DEFAULT_BUFFER_SIZE * 2;

    /**
     * Shared instance. format, contentType and contentLength are fields, so concurrent createProxy
     * calls would overwrite each other's detected stream values.
     */
    private static ProxyServerCreator instance;

    private static final int FMT_UNKNOWN = 0;
    private static final int FMT_AAC = 1;
    private static final int FMT_MPEG = 2;
    private static String TYPE_AAC = "audio/aacp";
    private static String TYPE_MPEG = "audio/mpeg";
    private int contentLength;
    private int format = FMT_UNKNOWN;
    /**
     * Stays at its last value when a response has no Content-Type header.
     */
    private String contentType = TYPE_MPEG;
    private List<ProgressiveStreamListener> listeners;

    private ProxyServerCreator() {
        listeners = new CopyOnWriteArrayList<ProgressiveStreamListener>();
    }

    /**
     * Instance getter
     * 
     * @return - the shared instance
     */
    public static synchronized ProxyServerCreator get() {
        if (instance == null) {
            instance = new ProxyServerCreator();
        }
        return instance;
    }

    /**
     * Add buffer state change listener to the list
     * 
     * @param listener
     *            - listener to add
     */
    public void addListener(ProgressiveStreamListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove given listener from the list
     * 
     * @param listener
     *            - listener to remove
     * @return - {@code true} if the listener was in the list
     */
    public boolean removeListener(ProgressiveStreamListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Notify listeners about buffer state change
     * 
     * @param targetAmount
     *            - required amount of data to start playing
     * @param loadedAmount
     *            - amount of data loaded so far
     */
    private void fireListener(InputStream sender, long targetAmount, long loadedAmount) {
        for (ProgressiveStreamListener listener : listeners) {
            if (listener != null) {
                listener.bufferStateChanged(sender, targetAmount, loadedAmount);
            }
        }
    }

    /**
     * Records format, contentType and contentLength from the response headers as a side effect.
     * createProxy reads those values after this returns.
     */
    private InputStream openStream(HttpClient httpClient, URL url)
            throws Exception {
        HttpProtocolParams
                .setContentCharset(httpClient.getParams(), "UTF-8");
        HttpResponse httpResponse = executeHttpRequest(httpClient, url.toString());
        InputStream is = null;

        // Only a 2xx answer carries the stream; an error status gives none.
        if (null != httpResponse && httpResponse.getStatusLine().getStatusCode() / 100 == 2) {
            Header header = httpResponse.getFirstHeader("Content-Type");
            if (null != header && !StringUtils.isEmpty(header.getValue())) {
                contentType = header.getValue().toLowerCase();
                // Only an exact audio/aacp match, after lowercasing, selects AAC; every other
                // type, including one with parameters, is treated as MPEG.
                if (TYPE_AAC.equals(contentType)) {
                    format = FMT_AAC;
                }
                else {
                    format = FMT_MPEG;
                }
            }
            else {
                format = FMT_MPEG; // default format
            }
            header = httpResponse.getFirstHeader("Content-Length");
            // Reset on every call; a missing or unparsable Content-Length leaves it at 0.
            contentLength = 0;
            if (null != header && !StringUtils.isEmpty(header.getValue())) {
                try {
                    contentLength = Integer.parseInt(header.getValue());
                } catch (Exception e) {
                    LogFactory.get().e(ProxyServerCreator.class, "", e);
                }
            }
            HttpEntity respEntity = httpResponse.getEntity();
            is = respEntity.getContent();
        }
        return is;
    }

    /**
     * Creates HTTP GET request and returns the result of its execution.
     * In case of any error returns {@code null}.
     * 
     * @param httpClient
     *            - client used for requests
     * @param requestHeaders
     *            - table with header name-header value mapping
     * @param url
     *            - URL in string form for this HTTP-request
     * @return - response of server in case of success or {@code null} otherwise
     */
    public HttpResponse executeHttpRequest(HttpClient httpClient,
            HashMap<String, String> requestHeaders, String url) {
        // A null client is replaced by a new DefaultHttpClient. requestHeaders is not applied to
        // the request.
        if (null == httpClient) {
            httpClient = new DefaultHttpClient();
        }
        HttpUriRequest httpUriRequest = new HttpGet(url);

        HttpResponse httpResponse = null;
        try {
            // Any failure is logged and turns into a null return, which the caller reports through
            // onFailure.
            httpResponse = httpClient.execute(httpUriRequest);
        } catch (Exception e) {
            LogFactory.get().e(ProxyServerCreator.class, "", e);
        }
        return httpResponse;
    }

    /**
     * Creates HTTP-request and returns it's execution.
     * 
     * @param httpClient
     *            - client used for requests
     * @param url
     *            - URL in string form for this HTTP-request
     * @return - response of server or {@code null} in case of any error
     */
    public HttpResponse executeHttpRequest(HttpClient httpClient, String url) {
        return executeHttpRequest(httpClient, null, url);
    }

    /**
     * Create proxy server with default media stream settings
     * 
     * @param address
     *            - address of the remote media source
     * @param callback
     *            - callback for creation steps monitoring
     * @throws Exception
     */
    public void createProxy(String address, final ProxyCreatorListener callback)
            throws Exception {
        createProxy(address, new HashMap<String, Integer>(), callback);
    }

    /**
     * Create proxy server
     * 
     * @param address
     *            - address of the remote media source
     * @param params
     *            - media stream settings
     * @param callback
     *            - callback for creation steps monitoring
     * @throws Exception
     */
    public void createProxy(String address, HashMap<String, Integer> params, final ProxyCreatorListener callback)
            throws Exception {
        // Both arguments are required; params must also be non-null because it is read with
        // containsKey.
        if (callback == null || StringUtils.isEmpty(address)) {
        	throw new IllegalArgumentException();
        }
        HttpClient httpClient = new DefaultHttpClient();
        InputStream in = openStream(httpClient, new URL(address));
        if (null == in) {
        	httpClient.getConnectionManager().shutdown();
        	callback.onFailure(new IOException("Couldn't get data from server"));
        	return;
        }
        switch (format) {
        case FMT_AAC: // use RTSP class
            // closing the stream shuts the client down, as for MPEG below
            HttpStream aacSource = new HttpStream(in);
            aacSource.setClient(httpClient);
            in = new BufferedInputStream(aacSource, DEFAULT_BUFFER_SIZE);
            // place buffer between input and buffered input stream
            InputStream dataStream = null;
            // Progressive buffering is used only when the setting is present and equal to 1.
            if (params.containsKey(MediaSettings.SETTING_USE_PROGRESSIVE_BUFFERING) 
            		&&  1 == params.get(MediaSettings.SETTING_USE_PROGRESSIVE_BUFFERING)) {
            	RTSPAACHE2ProgressiveStream rtspInMem = new RTSPAACHE2ProgressiveStream(in, params);
            	rtspInMem.addListener(new ProgressiveStreamListener() {
					
					@Override
					public void bufferStateChanged(InputStream sender, long targetAmount,
							long loadedAmount) {
						// Forwards stream-level buffer events to this creator's listeners, from
						// the buffering thread.
						fireListener(sender, targetAmount, loadedAmount);
					}
				});
            	dataStream = rtspInMem;
            	
            } else {
	            dataStream = new RTSPAACHE2Stream(in);
   
            }
            final RTSPProxyServer proxy = new RTSPProxyServer();
            // onCreated comes before startServer, so the callback gets the server before it is
            // ready.
            callback.onCreated(proxy);
            proxy.startServer(DEFAULT_RTSP_PORT, new MediaServerListener() {
            	
            	@Override
            	public void onFailure(Exception e) {
            		callback.onFailure(e);
            	}
            	
            	@Override
            	public void onReady() {
            		callback.onReady(proxy);
            	}
            	
            }, dataStream);
            break;
        case FMT_MPEG: // use HTTP class
            // place buffer between input and bufferedInput
            in = new BufferedInputStream(in, DEFAULT_BUFFER_SIZE);
            HttpStream httpInMem = new HttpStream(in);
            httpInMem.setContentType(contentType);
            httpInMem.setContentLength(contentLength);
            // save client together with its data stream
            httpInMem.setClient(httpClient);
            final HTTPProxyMediaServer httpProxy = new HTTPProxyMediaServer();
            callback.onCreated(httpProxy);
            httpProxy.startServer(DEFAULT_HTTP_PORT, new MediaServerListener() {
            	
            	@Override
            	public void onFailure(Exception e) {
            		callback.onFailure(e);
            	}
            	@Override
            	public void onReady() {
            		callback.onReady(httpProxy);
            	}
            }, httpInMem);
            break;
        default:
        	callback.onFailure(new IOException("unknown stream format"));
        }
    }

}
