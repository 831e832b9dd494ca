/*
 * Leaves the start and repeat callbacks empty, so subclasses implement only onAnimationEnd.
 */
package com.norvazo.utils.animation;

import android.view.animation.Animation;

public abstract class AnimationEndAdapter implements Animation.AnimationListener{

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
}
