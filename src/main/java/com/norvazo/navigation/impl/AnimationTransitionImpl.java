/*
 * Adapts an Android Animation to Transition: preparing attaches the animation to a view, and each
 * end of the animation is passed to every registered listener.
 */
package com.norvazo.navigation.impl;

import android.view.View;
import android.view.animation.Animation;

import com.norvazo.navigation.TransitionListener;

public class AnimationTransitionImpl extends AbstractTransitionImpl {
	private Animation animation;

	public AnimationTransitionImpl(Animation animation) {
		this.animation = animation;
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				for (TransitionListener l : listeners) {
					l.finished(AnimationTransitionImpl.this);
				}
			}
		});
	}

	/**
	 * Clears the prepared count once started, so the instance must be prepared again before
	 * another switch counts it.
	 */
	public void startTransition() {
		animation.start();
		resetPreparedCount();
	}
	
	@Override
	public void prepareTransition(View view) {
		super.prepareTransition(view);
		view.setAnimation(animation);
	}

}
