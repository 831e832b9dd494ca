/*
 * Host for navigation views: supplies views for transitions, prepares views, then shows or hides
 * them.
 */
package com.norvazo.navigation;

import android.view.View;

public interface ContentLayout {
	public View getViewForShowTransition();
	public View getViewForHideTransition();
	
	public void showView(View v);
	public void hideView(View v);
	
	public void prepareViewForShow(View v);
	public void prepareViewForHide(View v);
}
