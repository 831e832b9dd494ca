package com.norvazo.utils.media;

import java.io.InputStream;

/**
 * Proxy server interface
 * 
 */
public interface ProxyServer {

    /**
     * Start proxy server
     * 
     * @param port
     *            - port to listen
     * @param listener
     *            - server start stages listener
     * @param in
     *            - input stream where place to buffer's data
     * @return - whether the server was started
     * @throws Exception
     *             - if failure happens while server start
     */
    public boolean startServer(int port, MediaServerListener listener,
            InputStream in) throws Exception;

    /**
     * Stop server
     */
    public void stopServer();

    /**
     * @return - url to content
     */
    public String getUrl();
}
