/*
 * Links the items so each one's end starts the next, and gives the last item the caller's
 * listener.
 */
package com.norvazo.utils.animation;

import android.view.animation.Animation;

import java.util.List;

public class AnimationsChain {

	private List<AnimationItem> items;
	
	public AnimationsChain(List<AnimationItem> items, Animation.AnimationListener lastAnimationListener){
		this.items=items;
		// An empty list makes last -1, so the get call below throws; with a single item, no
		// chaining happens.
		int last=items.size()-1;
		for(int i=0;i<last;i++){
			items.get(i).createAnimationListener(items.get(i+1));			
		}
		items.get(last).setAnimationListener(lastAnimationListener);
	}
	
	public void startAnimation(){
		items.get(0).startAnimation();
	}
}
