/*
 * Factory that DataAdapter calls for each new row. It holds the context and the update listener
 * that the adapter installs in its constructor, ready for create implementations to use.
 */
package com.norvazo.widget.list;

import android.content.Context;

import com.norvazo.api.Entity;

public abstract class ListItemCreator<T extends Entity> {

	private ListItemUpdateListener<T> updateListener;
	private Context context;
	
	public ListItemCreator(Context context) {
		this.context = context;
	}
	
	public abstract ListItem<T> create();
	
	public void setUpdateListener(ListItemUpdateListener<T> listener) {
		updateListener = listener;
	}
	
	public ListItemUpdateListener<T> getUpdateListener() {
		return updateListener;
	}
	
	public Context getContext() {
		return context;
	}

}
