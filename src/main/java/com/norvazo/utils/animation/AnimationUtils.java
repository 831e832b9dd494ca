package com.norvazo.utils.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {
		/**
		 * Fades a view from fully opaque to transparent over duration milliseconds; fill-after
		 * keeps it invisible when the animation ends.
		 */
		public static Animation getDisapearAnimation(int duration){
			Animation disapear=new AlphaAnimation(1.0f, 0.0f);
    		disapear.setDuration(duration);
    		disapear.setFillAfter(true);
    		return disapear;
		}
		
		/**
		 * Fades in from transparent to opaque and stays opaque afterwards.
		 */
		public static Animation getApearAnimation(int duration){
			Animation disapear=new AlphaAnimation(0.0f, 1.0f);
    		disapear.setDuration(duration);
    		disapear.setFillAfter(true);
    		return disapear;
		}
}
