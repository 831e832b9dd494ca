package com.norvazo.navigation;

import android.view.View;

/**
 * Encapsulate view and actions which are description one "moment" in the application GUI.
 * It used with NavigationManager.
 * 
 */

public interface NavigationCommand {
	/**
	 * One navigable screen: its view, title, and show/hide behaviour within a ContentLayout.
	 */
	public String getTitle();
	public View getView();
	public void setActivationListener(ActivationListener activationListener);
	/**
	 * isForward tells the direction of navigation; animate false means the change is applied
	 * without a transition.
	 */
	public void show(ContentLayout activity, Transition transition, boolean isForward, boolean animate);
	public void hide(ContentLayout activity, Transition transition, boolean isForward, boolean animate);
	public void additionalUIChangesForShow(ContentLayout contentLayout, boolean animate);
	public void additionalUIChangesForHide(ContentLayout contentLayout, boolean animate);	
	/**
	 * May use the OrientationChangedListener to obtain a replacement view.
	 */
	public void orientationChanged();
	public OrientationChangedListener getOrientationChangedListener();
	public void setOrientationChangedListener(OrientationChangedListener listener);
}
