/*
 * Builds view animations: alpha fades in or out, a fade combined with a centered scale, and an
 * endlessly repeating spin about the view's center. Fades keep their final state after they end,
 * so a faded-out view stays invisible until another animation replaces it.
 */
package com.mirabex.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class Animations {

	/**
	 * Fades from the given opacity to fully transparent; the one-argument overload starts from
	 * 1.0, fully opaque.
	 */
	public static Animation getDisappearAnimation(int duration, float alpha) {
		AlphaAnimation hideAnimation = new AlphaAnimation(alpha, 0.0F);
		hideAnimation.setDuration(duration);
		hideAnimation.setFillAfter(true);
		return hideAnimation;
	}

	public static Animation getDisappearAnimation(int duration) {
		return getDisappearAnimation(duration, 1.0F);
	}

	public static Animation getAppearAnimation(int duration) {
		return getAppearAnimation(duration, 1.0F);
	}

	public static Animation getAppearAnimation(int duration, float alpha) {
		AlphaAnimation appearAnimation = new AlphaAnimation(0.0F, alpha);
		appearAnimation.setDuration(duration);
		appearAnimation.setFillAfter(true);
		return appearAnimation;
	}

	/**
	 * Fades to or from 0.4 opacity, never full, while scaling from start to finish about the
	 * view's center; the set's duration is applied to both children, and false lets each child
	 * keep its own interpolator.
	 */
	public static Animation getAlphaZoomAnimation(int duration, boolean appear,
			float start, float finish) {
		Animation alpha = null;
		if (appear)
			alpha = getAppearAnimation(duration, 0.4F);
		else
			alpha = getDisappearAnimation(duration, 0.4F);
		Animation zoom = new ScaleAnimation(start, finish, start, finish,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		zoom.setDuration(duration);
		AnimationSet set = new AnimationSet(false);
		set.setDuration(duration);
		set.addAnimation(alpha);
		set.addAnimation(zoom);
		return set;
	}

	/**
	 * Turns from 0 to 350 degrees about the center and restarts without end until cancelled.
	 */
	public static Animation getRotation(int duration) {
		Animation animation = 
				new RotateAnimation(0, 350, 
									RotateAnimation.RELATIVE_TO_SELF,
									0.5f, RotateAnimation.RELATIVE_TO_SELF,
									0.5f);
		animation.setDuration(duration);
		animation.setRepeatCount(Animation.INFINITE);
		return animation;
	}
}
