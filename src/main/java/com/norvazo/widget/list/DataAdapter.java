/*
 * List adapter that shows fetched entities and reuses a ListItem wrapper per row view. fetch
 * clears and reloads through the accessor's get, and fetchNext appends through getNext. Results
 * are applied on the handler's thread. A failed request raises needFetch so callers can retry.
 * invalidate drops the cached wrappers when the screen orientation changes.
 */
package com.norvazo.widget.list;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvazo.api.AsyncCallback;
import com.norvazo.api.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataAdapter<D extends Entity> extends FetchableDataAdapter<D> 
		implements InvalidatableAdapter {
	
	private DataAccessor<D> dataAccessor;
	private ListItemCreator<D> listItemCreator;
	
	private RequestListener requestListener;
	private Context context;
	private Handler handler;
	private D template;
	private List<D> data;
	/**
	 * Wrappers are keyed by their root view's hashCode, so getView can find the wrapper behind a
	 * recycled convertView.
	 */
	private Map<Integer, ListItem<D>> items;
	/**
	 * Set by a failed request and cleared when a request starts.
	 */
	private boolean needFetch;
	/**
	 * Stays -1 until the first invalidate records the current orientation.
	 */
	private int orientation = -1;
	
	public DataAdapter(Context context, DataAccessor<D> dataAccessor,
			ListItemCreator<D> listItemCreator, D template) {
		this.context 		   = context;
		this.dataAccessor  	   = dataAccessor;
		this.listItemCreator   = listItemCreator;
		// Items made by the creator can report data changes back, and the adapter re-binds the
		// matching row.
		this.listItemCreator.setUpdateListener(new AdapterListItemUpdateListener());
		// A no-argument Handler binds to the constructing thread's looper, and all results are
		// posted there.
		this.handler 		   = new Handler();
		this.template 		   = template;
		this.data 			   = new ArrayList<D>();
		this.items 			   = new HashMap<Integer, ListItem<D>>();
	}

	public synchronized boolean isNeedFetch() {
		return needFetch;
	}

	public synchronized void setNeedFetch(boolean needFetch) {
		this.needFetch = needFetch;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public D getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view that is not in the map (dropped by invalidate) gets a new item, stored like
	 * one made for no view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem<D> item;
		if(convertView == null) {
			item = listItemCreator.create();
			// The key is the same hashCode getView will see when the list hands this view back as
			// convertView.
			items.put(item.getView().hashCode(), item);
		} else {
			item = items.get(convertView.hashCode());
			if(item == null) {
				item = listItemCreator.create();
				items.put(item.getView().hashCode(), item);
			}
		}
		// Rebinds on every call, because a reused wrapper may still hold another position's data.
		item.update(handler, data.get(position));
		return item.getView();
	}

	/**
	 * A full reload clears the data and each item's content, then notifies so the list shows empty
	 * before the request goes out. The clean=true callback clears the data again before adding,
	 * which drops anything appended in between.
	 */
	public synchronized void fetch() {
		setNeedFetch(false);
		if(requestListener != null)
			requestListener.onRequestStart();
		data.clear();
		// Items are only emptied, not removed, so their views stay available for reuse.
		Iterator<ListItem<D>> iterator = items.values().iterator();
		while(iterator.hasNext()) {
			ListItem<D> item = iterator.next();
			item.clear();
		}
		notifyDataSetChanged();
		this.dataAccessor.get(new FetchCallback(this.template, true));
	}
	
	/**
	 * Does nothing without a next page. Otherwise its results are appended, so 20 shown rows plus
	 * 10 fetched make 30.
	 */
	public synchronized void fetchNext() {
		if(dataAccessor.hasNext()) {
			setNeedFetch(false);
			if(requestListener != null)
				requestListener.onRequestStart();
			this.dataAccessor.getNext(new FetchCallback(this.template, false));
		}
	}

	/**
	 * The first call only records the orientation. Later calls act only when it has changed: they
	 * drop every cached wrapper, so each row gets a newly created item on the next getView.
	 */
	@Override
	public void invalidate() {
		if(orientation == -1)
			orientation = getOrientation();
		else if(orientation != getOrientation()) {
			orientation = getOrientation();
			items.clear();
			notifyDataSetChanged();
		}
	}
	
	private int getOrientation() {
		return context.getResources().getConfiguration().orientation;
	}
	
	@Override
	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}
	
	/**
	 * Finds the first item bound to the very same object, by identity not equals, and re-binds it.
	 * Other items are left untouched.
	 */
	class AdapterListItemUpdateListener implements ListItemUpdateListener<D> {

		@Override
		public void onItemUpdate(D data) {
			Iterator<ListItem<D>> iterator = items.values().iterator();
			while(iterator.hasNext()) {
				ListItem<D> item = iterator.next();
				if(item.getData() == data) {
					item.update(handler, data);
					break;
				}
			}
		}
		
	}
	
	protected class FetchCallback extends AsyncCallback<D> {

		/**
		 * Chooses between replacing the data (fetch) and appending to it (fetchNext).
		 */
		private boolean clean;
		
		public FetchCallback(D template, boolean clean) {
			super(template);
			this.clean = clean;
		}

		/**
		 * The data, the listener and the change notice are all handled on the handler's thread, so
		 * the list never sees the data change before it is notified.
		 */
		@Override
		public void onResult(final List<D> result) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if(clean)
						DataAdapter.this.data.clear();
					DataAdapter.this.data.addAll(result);
					if(requestListener != null)
						requestListener.onRequestComplete();
					notifyDataSetChanged();
				}
				
			});
		}

		@Override
		public void onError(final String message, final Throwable throwable) {
			Log.e("DataAdapter", message, throwable);
			// The flag is set at once on the callback's thread, while the listener hears of the
			// error on the handler's thread.
			DataAdapter.this.setNeedFetch(true);
			handler.post(new Runnable() {

				@Override
				public void run() {
					if(requestListener != null)
						requestListener.onError(message, throwable);					
				}
				
			});
		}
		
	}

}
