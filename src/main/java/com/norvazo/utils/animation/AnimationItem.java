/*
 * Pairs a view with its animation and can chain it so that the end of this animation starts
 * another item's animation. createAnimationListener and setAnimationListener both replace the
 * animation's single listener, so whichever is called last wins.
 */
package com.norvazo.utils.animation;

import android.view.View;
import android.view.animation.Animation;

public class AnimationItem{
	private View view;
	private Animation animation;
	/**
	 * Handed to the chaining listener, which forwards only its end callback.
	 */
	private Animation.AnimationListener prevListener;
	
	public AnimationItem(View view, Animation animation, Animation.AnimationListener listener){
		this.view=view;
		this.animation=animation;
		this.prevListener=listener;
	}
	
	public AnimationItem(View view, Animation animation){
		this(view,animation,null);
	}
	
	public void setAnimationListener(Animation.AnimationListener listener){
		this.animation.setAnimationListener(listener);
	}
	
	public void startAnimation(){
		view.startAnimation(animation);
	}
	
	public void createAnimationListener(AnimationItem nextAnimationItem){
		animation.setAnimationListener(new StartNextAnimationListener(nextAnimationItem,prevListener));
	}
	
	public final class StartNextAnimationListener extends AnimationEndAdapter{
		private Animation.AnimationListener prevListener;
		private AnimationItem nextItem;
		
		public StartNextAnimationListener(AnimationItem item){
			this(item,null);
		}
		
		public StartNextAnimationListener(AnimationItem item,Animation.AnimationListener listener){
			this.prevListener=listener;
			this.nextItem=item;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The stored listener's end callback runs first, then the next item starts; start and
			// repeat callbacks are not forwarded to it.
			if(prevListener!=null)
				prevListener.onAnimationEnd(animation);
			nextItem.startAnimation();
		}
		
	}
}
