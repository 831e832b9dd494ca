/*
 * Hears a request's start, its completion with data in place, or its failure.
 */
package com.norvazo.widget.list;

public interface RequestListener {
	
	public void onRequestStart();
	
	public void onRequestComplete();
	
	public void onError(String message, Throwable throwable);
	
}
