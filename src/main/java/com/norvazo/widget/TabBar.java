/*
 * Switches one bar view's background among three drawable resources for the focused, pressed and
 * active looks. TabController calls these from its listeners and uses tabSelected to restore the
 * active look after focus loss, release or selection.
 */
package com.norvazo.widget;

import android.view.View;

public class TabBar {	
		
	private View bar;
	
	private int activeTabResourceId;
	
	private int focusTabResourceId;
	
	private int pressTabResourceId;
	
	public TabBar(View bar, int activeTabResourceId,
			int focusTabResourceId, int pressTabResourceId) {
		this.bar 					= bar;
		this.activeTabResourceId 	= activeTabResourceId;
		this.focusTabResourceId 	= focusTabResourceId;
		this.pressTabResourceId		= pressTabResourceId;
	}
	
	protected void tabFocus() {
		bar.setBackgroundResource(focusTabResourceId);
	}

	protected void tabPress() {
		bar.setBackgroundResource(pressTabResourceId);
	}
	
	protected void tabSelected() {
		bar.setBackgroundResource(activeTabResourceId);
	}

}
