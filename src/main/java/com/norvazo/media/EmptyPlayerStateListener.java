/*
 * No-op player listener: each callback ignores its event, so it fits callers that need a listener
 * but no reactions.
 */
package com.norvazo.media;

public class EmptyPlayerStateListener extends PlayerStateListener {

	@Override
	public void onError(int reason) {	
	}

	@Override
	public void onBuffering(int percent) {
	}

	@Override
	public void onStop(String url) {
	}

	@Override
	public void onStart(String url) {
	}

	@Override
	public void onPause(String url) {
	}

	@Override
	public void onPlay(int position, int duration) {
	}

	@Override
	public void onPrepared(int duration) {
	}

}
