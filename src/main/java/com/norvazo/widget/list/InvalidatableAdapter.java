/*
 * Adapter that can be told to recheck cached state, as DataAdapter does on orientation change.
 */
package com.norvazo.widget.list;

public interface InvalidatableAdapter {

	public void invalidate();
	
}
