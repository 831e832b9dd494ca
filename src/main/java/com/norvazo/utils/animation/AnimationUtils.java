/*
 * Builds opacity fades of a given duration in milliseconds. Both fades keep their final state
 * after ending, so a faded-out view stays invisible.
 */
package com.norvazo.utils.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {
		public static Animation getDisapearAnimation(int duration){
			Animation disappear=new AlphaAnimation(1.0f, 0.0f);
    		disappear.setDuration(duration);
    		disappear.setFillAfter(true);
    		return disappear;
		}
		
		public static Animation getApearAnimation(int duration){
			Animation appear=new AlphaAnimation(0.0f, 1.0f);
    		appear.setDuration(duration);
    		appear.setFillAfter(true);
    		return appear;
		}
}
