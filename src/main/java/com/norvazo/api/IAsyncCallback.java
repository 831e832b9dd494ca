/*
 * Raw callback that receives response text, or an error message with its cause.
 */
package com.norvazo.api;

public interface IAsyncCallback {
	public void onResult(String responseText);
	public void onError(String message, Throwable throwable);
}
