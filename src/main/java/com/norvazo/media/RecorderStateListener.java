/*
 * Callbacks for recording start, stop, errors and elapsed-duration updates.
 */
package com.norvazo.media;

public interface RecorderStateListener {
	void onStart();
	void onStop();
	void onError(int reason);
	void onRecording(long duration);
}
