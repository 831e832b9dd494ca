/*
 * Turns raw XML response text into typed results: the template entity's parseList builds the list,
 * and any parse exception is routed to onError instead.
 */
package com.norvazo.api;

import java.util.List;

public abstract class AsyncCallback<T extends Entity> implements IAsyncCallback {
	private T template;
	
	public AsyncCallback(T template) {
		this.template = template;
	}

	public abstract void onResult(List<T> result);

	public final void onResult(String xml) {
		try {
			onResult((List<T>) (List) template.parseList(xml));
		} catch (Exception e) {
			onError("Xml parse error", e);
		}
	}

	public abstract void onError(String message, Throwable throwable);	
}
