/*
 * Base for playback listeners that remembers one URL, letting callers check an event's URL before
 * dispatching to the abstract callbacks.
 */
package com.norvazo.media;

public abstract class PlayerStateListener {
	private String url;
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * False until setUrl stores a non-null URL; after that, true only for an equal string.
	 */
	public boolean isValid(String url) {
		boolean result = false;
		if(this.url != null) {
			result = this.url.equals(url);
		}
		return result;
	}
	
	public abstract void onPrepared(int duration);
	public abstract void onStart(String url);
	public abstract void onPlay(int position, int duration);
	public abstract void onPause(String url);
	public abstract void onStop(String url);
	public abstract void onBuffering(int percent);
	public abstract void onError(int reason);
}
