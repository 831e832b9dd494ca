package com.norvazo.navigation;

import com.norvazo.view.LazyView;

import java.util.Comparator;

/**
 * Helps managing "wizard-like" GUI with possibility of the forward and backward navigation
 * between "moments" of the application GUI.
 * 
 */
public interface NavigationManager extends LazyView {
	/**
	 * Forward and back navigation move relative to this root.
	 */
	public void setRootNavigationCommand(NavigationCommand rootCommand);
	public void forward(NavigationCommand command, NavigationTransition transition);
	public void back();
	public void orientationChanged();
	/**
	 * Uses the comparator to find a matching command already on the stack; returns to it if
	 * present, otherwise navigates forward to command.
	 */
	public void returnToOrForward(NavigationCommand command, Comparator<NavigationCommand> comparator);
	public boolean contains(NavigationCommand command, Comparator<NavigationCommand> comparator);
	public void returnToOrForward(NavigationCommand command,
			Comparator<NavigationCommand> comparator, NavigationTransition backwardTransition,
			NavigationTransition forwardTransition);
}
