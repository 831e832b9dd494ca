package com.norvazo.utils.media;

/**
 * Callback for monitoring stages of proxy server loading
 * 
 */
public interface ProxyCreatorListener {

	/**
	 * Server is created
	 * @param server
	 */
	public void onCreated(ProxyServer server);
	
	/**
	 * Server is started
	 * @param server
	 */
	public void onReady(ProxyServer server);
	
	/**
	 * Exception occurred while initializing server
	 * @param e
	 */
	public void onFailure(Exception e);
}
