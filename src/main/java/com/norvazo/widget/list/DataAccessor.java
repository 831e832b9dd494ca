/*
 * Asynchronous entity source that delivers results through callbacks. DataAdapter checks hasNext
 * before it calls getNext.
 */
package com.norvazo.widget.list;

import com.norvazo.api.AsyncCallback;
import com.norvazo.api.Entity;

public interface DataAccessor<T extends Entity> {

	public void get(AsyncCallback<T> callback);
	
	public void getNext(AsyncCallback<T> callback);
	
	public void getPrev(AsyncCallback<T> callback);
	
	public boolean hasNext();
	
	public boolean hasPrev();
	
}
