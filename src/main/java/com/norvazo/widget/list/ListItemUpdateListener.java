/*
 * Receives an entity whose row should be redrawn, and DataAdapter matches rows by identity.
 */
package com.norvazo.widget.list;

public interface ListItemUpdateListener<D> {

	public void onItemUpdate(D data);
	
}
