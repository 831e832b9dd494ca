/*
 * Callbacks through which a server reports that it is ready or that it failed to start.
 */
package com.norvazo.utils.media;

public interface MediaServerListener {
	
	public abstract void onReady();
	
	public abstract void onFailure(Exception e);
}
