/*
 * Supplies show and hide transitions, each with a reversed variant chosen by isReverse.
 */
package com.norvazo.navigation;

public interface NavigationTransition {
	public Transition getShowTransition(boolean isReverse);
	public Transition getHideTransition(boolean isReverse);	
	public boolean hasShowTransition(boolean isReverse);
	public boolean hasHideTransition(boolean isReverse);
}
