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
	 * animated false means the change is applied without a transition; onBack tells that the
	 * navigation goes back.
	 */
	public void show(ContentLayout contentLayout, Transition transition, boolean animated, boolean onBack);
	public void hide(ContentLayout contentLayout, Transition transition, boolean animated, boolean onBack);
	public void additionalUIChangesForShow(ContentLayout contentLayout, boolean onBack);
	public void additionalUIChangesForHide(ContentLayout contentLayout, boolean onBack);	
	/**
	 * May use the OrientationChangedListener to obtain a replacement view.
	 */
	public void orientationChanged();
	public OrientationChangedListener getOrientationChangedListener();
	public void setOrientationChangedListener(OrientationChangedListener listener);
}
