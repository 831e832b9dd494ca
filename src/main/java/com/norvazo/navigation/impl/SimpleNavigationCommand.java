/*
 * A navigation command backed by one view, which it adds to or removes from a ContentLayout while
 * telling an optional activation listener. hide and show run in a fixed order: listener, UI hook,
 * transition setup, moving the view to the matching container, then changing the view at once or
 * when the transition ends. The setup hooks return false here, so this class switches views
 * immediately, and subclasses override them to defer.
 */
package com.norvazo.navigation.impl;

import android.view.View;

import com.norvazo.navigation.ActivationListener;
import com.norvazo.navigation.ContentLayout;
import com.norvazo.navigation.NavigationCommand;
import com.norvazo.navigation.OrientationChangedListener;
import com.norvazo.navigation.Transition;
import com.norvazo.navigation.TransitionListener;

public class SimpleNavigationCommand implements NavigationCommand {
	protected ActivationListener activationListener;
	protected String title;
	protected View view;
	public OrientationChangedListener orientationChangedListener = null;

	public OrientationChangedListener getOrientationChangedListener() {
		return orientationChangedListener;
	}

	public void setOrientationChangedListener(OrientationChangedListener orientationChangedListener) {
		this.orientationChangedListener = orientationChangedListener;
	}

	public SimpleNavigationCommand(View view, String title) {
		this.view = view;
		this.title = title;
	}

	public void hide(final ContentLayout cl, Transition animationControl,
			boolean animated, final boolean onBack) {
		if (activationListener != null) {
			activationListener.deactivated(this);
		}
		// Runs before the view is removed, even when the removal is deferred.
		additionalUIChangesForHide(cl, onBack);
		boolean hideAfterTransition = setupHideTransition(cl, animationControl,
				animated, onBack);
		
		cl.prepareViewForHide(view);
		
		// Deferring needs a non-null animationControl, whose end event then removes the view.
		if (hideAfterTransition) {
			animationControl.addListener(new TransitionListener() {
				public void finished(Transition animationControl) {
					cl.hideView(view);
				}
			});
		} else {
			cl.hideView(view);
		}
	}

	protected boolean setupHideTransition(ContentLayout cl, Transition animationControl,
			boolean animated, boolean onBack) {
		return false;
	}

	public void show(final ContentLayout cl, Transition animationControl,
			boolean animated, final boolean onBack) {
		if (activationListener != null) {
			activationListener.activated(this);
		}

		boolean showAfterTransition = setupShowTransition(cl, animationControl,
				animated, onBack);
		
		cl.prepareViewForShow(view);
		
		// When deferred, both adding the view and the UI changes wait for the transition's end.
		if (showAfterTransition) {
			animationControl.addListener(new TransitionListener() {
				public void finished(Transition animationControl) {
					cl.showView(view);
					additionalUIChangesForShow(cl, onBack);
				}
			});
		} else {
			cl.showView(view);
			additionalUIChangesForShow(cl, onBack);
		}
	}

	protected boolean setupShowTransition(ContentLayout cl, Transition animationControl,
			boolean animated, boolean onBack) {
		return false;
	}

	public String getTitle() {
		return title;
	}

	public void setActivationListener(ActivationListener activationListener) {
		this.activationListener = activationListener;
	}

	public void additionalUIChangesForHide(ContentLayout cl, boolean onBack) {
	}

	public void additionalUIChangesForShow(ContentLayout cl, boolean onBack) {
	}

	/**
	 * Replaces the view with the listener's result; with no listener the view stays the same.
	 */
	public void orientationChanged() {
		if (orientationChangedListener != null) {
			view = orientationChangedListener.orientationChanged();
		}
	}

	public View getView() {
		return view;
	}
	
}
