/*
 * Creates navigation commands from an identifier, a view and a title, optionally with an
 * orientation listener and an extra argument.
 */
package com.norvazo.navigation;

import android.view.View;

/**
 * Interface of the factory which must be used to create NavigationCommand object. 
 * 
 */

public interface NavigationCommandFactory {
	public NavigationCommand createCommand(int identification, View view, final String title, Object argument);
	/**
	 * The overloads differ only in which optional listener and argument they accept.
	 */
	public NavigationCommand createCommand(int identification, View view, final String title);
	public NavigationCommand createCommand(int identification, View view, final String title,
			OrientationChangedListener listener);
	public NavigationCommand createCommand(int identification, View view, final String title,
			OrientationChangedListener listener, Object argument);
}
