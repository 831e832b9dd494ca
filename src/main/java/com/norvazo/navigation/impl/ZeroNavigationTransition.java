/*
 * A navigation transition with no animation either way; with it, switchCommands finds no prepared
 * transitions and completes the switch synchronously.
 */
package com.norvazo.navigation.impl;

import com.norvazo.navigation.NavigationTransition;
import com.norvazo.navigation.Transition;

public class ZeroNavigationTransition implements NavigationTransition {

	public static ZeroNavigationTransition INSTANCE = new ZeroNavigationTransition();

	public Transition getHideTransition(boolean onBack) {
		return null;
	}

	public Transition getShowTransition(boolean onBack) {
		return null;
	}

	public boolean hasHideTransition(boolean onBack) {
		return false;
	}

	public boolean hasShowTransition(boolean onBack) {
		return false;
	}

}
