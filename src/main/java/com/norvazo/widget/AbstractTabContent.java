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
		// The flag is cleared before the update, so a mark set while it runs is kept; a failing
		// update marks it dirty again for the next selection.
		if (isDirty()) {
			setDirty(false);
			try {
				updateTabContent();
			} catch (RuntimeException e) {
				setDirty(true);
				throw e;
			}
		}
	}
	
	protected abstract void updateTabContent();

}
