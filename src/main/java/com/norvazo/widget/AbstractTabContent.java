package com.norvazo.widget;

import android.content.Context;

/**
 * Tab content that refreshes itself on selection only when marked dirty, starting dirty so the
 * first selection always loads.
 */
public abstract class AbstractTabContent extends TabContent {
	
	private boolean dirty;

	public AbstractTabContent(Context context) {
		super(context);
		dirty = true;
	}
	
	protected synchronized boolean isDirty() {
		return dirty;
	}
	
	public synchronized void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	@Override
	protected void onSelect() {
		super.onSelect();
		// The flag is cleared only after the update returns, so a failing update leaves it dirty
		// for the next selection.
		if (isDirty()) {
			updateTabContent();
			setDirty(false);
		}
	}
	
	protected abstract void updateTabContent();

}
