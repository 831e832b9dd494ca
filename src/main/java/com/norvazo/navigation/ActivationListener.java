/*
 * Notified when a navigation command becomes active or stops being active.
 */
package com.norvazo.navigation;

public interface ActivationListener {
	void activated(NavigationCommand navigationCommand);
	void deactivated(NavigationCommand navigationCommand);
}
