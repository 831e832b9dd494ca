/*
 * Pairs a tab control view with its content and switches the control's background among the
 * default, active, selected and pressed resources as the tab is selected, focused or pressed. The
 * selected flag set by select and unselect decides which background loseFocus and unpress fall
 * back to. select and unselect also forward to the content unless onlyControl is true.
 */
package com.norvazo.widget;

import android.view.View;

public class Tab {
	
	private View tab;
	private TabContent tabContent;
	private int defaultTabResourceId;
	private int activeTabResourceId;
	private int selectedTabResourceId;
	private int pressTabResourceId;
	private String title;
	private boolean selected;
	
	public Tab(View tab, TabContent displayedView,
			String title, int defaultTabResourceId,
			int activeTabResourceId, int selectedTabResourceId,
			int pressTabResourceId) {
		this.tab = tab;
		this.tabContent = displayedView;
		this.title = title;
		this.defaultTabResourceId = defaultTabResourceId;
		this.activeTabResourceId = activeTabResourceId;
		this.selectedTabResourceId = selectedTabResourceId;
		this.pressTabResourceId = pressTabResourceId;
	}

	/**
	 * All four resources are -1 here, so setBackgroundResource never changes this tab's
	 * background.
	 */
	public Tab(View tab, TabContent displayedView, String title) {
		this.tab = tab;
		this.tabContent = displayedView;
		this.title = title;
		this.defaultTabResourceId = -1;
		this.activeTabResourceId = -1;
		this.selectedTabResourceId = -1;
		this.pressTabResourceId = -1;
	}
	
	public View getTab() {
		return tab;
	}
	
	public boolean isProxy() {
		return tabContent.isProxy();
	}
	
	public View getDisplayedView() {
		return tabContent.getView();
	}
	
	public String getTitle() {
		return title;
	}
	
	public void release() {
		tabContent.release();
	}
	
	protected void select() {
		select(false);
	}
	
	protected void select(boolean onlyControl) {
		selected = true;
		setBackgroundResource(activeTabResourceId);
		if (!onlyControl) {
			tabContent.onSelect();
		}
		// Focus is requested on every selection, including control-only ones.
		tab.requestFocus();
	}
	
	protected void unselect() {
		unselect(false);
	}
	
	protected void unselect(boolean onlyControl) {
		selected = false;
		setBackgroundResource(defaultTabResourceId);
		if (!onlyControl) {
			tabContent.onUnSelect();
		}
	}
	
	protected void focus() {
		setBackgroundResource(selectedTabResourceId);
		tabContent.onFocus();
	}
	
	protected void loseFocus() {
		if (selected) {
			setBackgroundResource(activeTabResourceId);
		} else {
			setBackgroundResource(defaultTabResourceId);
		}
		tabContent.onFocusLost();
	}
	
	protected void press() {
		setBackgroundResource(pressTabResourceId);
	}
	
	protected void unpress() {
		// Order matters: a selected tab keeps its active background even when focused, and only an
		// unselected, focused tab shows the selected resource.
		if (selected) {
			setBackgroundResource(activeTabResourceId);
		} else if (tab.isFocused()) {
			setBackgroundResource(selectedTabResourceId);
		} else {
			setBackgroundResource(defaultTabResourceId);
		}
	}
	
	// -1 means no background resource configured
	private void setBackgroundResource(int resourceId) {
		// Any negative id is skipped, not only -1, while 0 is passed on.
		if (resourceId > -1) {
			tab.setBackgroundResource(resourceId);
		}
	}

}
