/*
 * A command that animates its view: when told to animate, it prepares the given transition on the
 * ContentLayout's animated widget.
 */
package com.norvazo.navigation.impl;

import android.view.View;

import com.norvazo.navigation.ContentLayout;
import com.norvazo.navigation.Transition;

public class TransitionNavigationCommand extends SimpleNavigationCommand {
	public TransitionNavigationCommand(View view, String title) {
		super(view, title);
	}

	/**
	 * Animated hiding defers removing the view until the transition ends, so it stays visible
	 * while animating out; animated true needs a non-null animationControl.
	 */
	protected boolean setupHideTransition(ContentLayout cl, Transition animationControl,
			boolean animated, boolean onBack) {
		boolean hideAfterTransition = false;
		if (animated) {
			animationControl.prepareTransition(cl.getViewForHideTransition());
			hideAfterTransition = true;
		}
		return hideAfterTransition;
	}
	
	/**
	 * Returns false even when animated, so the incoming view is added at once and animates in
	 * while visible.
	 */
	@Override
	protected boolean setupShowTransition(ContentLayout cl, Transition animationControl,
			boolean animated, boolean onBack) {
		boolean showAfterTransition = false;
		if (animated) {
			animationControl.prepareTransition(cl.getViewForShowTransition());
		}
		return showAfterTransition;
	}
	
}
