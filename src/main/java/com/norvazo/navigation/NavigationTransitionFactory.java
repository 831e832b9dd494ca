/*
 * Builds the navigation transition matching an integer identifier.
 */
package com.norvazo.navigation;

public interface NavigationTransitionFactory {
	public NavigationTransition createTransition(int identification);
}
