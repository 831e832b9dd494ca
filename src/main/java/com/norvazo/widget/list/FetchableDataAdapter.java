/*
 * Adapter that loads its data on demand. isNeedFetch says whether fetch should be started, and a
 * RequestListener follows its progress.
 */
package com.norvazo.widget.list;

import android.widget.BaseAdapter;

import com.norvazo.api.Entity;

public abstract class FetchableDataAdapter<D extends Entity> extends BaseAdapter implements InvalidatableAdapter {

	public abstract boolean isNeedFetch();
	
	public abstract void fetch();
	
	public abstract void setRequestListener(RequestListener requestListener);
	
}
