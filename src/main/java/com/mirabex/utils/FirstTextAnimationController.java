/*
 * Runs a start-up message sequence on a text view and a logo, then shows a once-a-second countdown
 * and finally hides the text and runs the supplied callback. The constructor builds a fixed list
 * of five animation steps, and start() plays them one after another as a chain. The logo step's
 * end callback sets the countdown from the station's splash duration and starts a background
 * timer. Each timer tick posts its text update to the handler, and stop() is posted the same way,
 * so view changes and the counter are handled on the handler's thread.
 */
package com.mirabex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.mirabex.R;
import com.mirabex.api.StationProfile;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.animation.AnimationEndAdapter;
import com.norvazo.utils.animation.AnimationItem;
import com.norvazo.utils.animation.AnimationsChain;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FirstTextAnimationController {
	private final TextView textView;
	private View logo;
	private final Context context;
	private List<AnimationItem> animationItems;
	private final StationProfile stationInfo;
	/**
	 * Background timer that drives the countdown; it is created in the constructor and cancelled
	 * inside stop().
	 */
	private Timer timer;
	/**
	 * Whole seconds still to show; only read and changed inside runnables posted to the handler.
	 */
	private int secondsRemain;
	/**
	 * Called once the countdown is over and the text view has been hidden.
	 */
	private Runnable runnable;
	private Handler handler;

	public FirstTextAnimationController(Activity activity,Handler handler, TextView textView, StationProfile stationInfo, Runnable runnable) {
		this.textView = textView;
		this.context = activity;
		this.stationInfo = stationInfo;
		this.runnable = runnable;
		// The logo is looked up in the activity once, here; the fourth animation step fades it out
		// and removes it from the layout.
		logo = activity.findViewById(R.id.tunekast_logo);
		this.handler = handler;
		this.timer = new Timer();
		createAnimations();
	}

	private void createAnimations() {
		animationItems = new ArrayList<AnimationItem>(4);
		animationItems.add(new AnimationItem(textView, Animations.getDisappearAnimation(1000), new AnimationEndAdapter() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The station message is set when the fade-out ends, so the text change happens
				// while the view is not visible.
				String resultText = context.getResources().getString(R.string.data_loaded_message, stationInfo.getName());
				textView.setText(resultText);
			}
		}));
		animationItems.add(new AnimationItem(textView, Animations.getAppearAnimation(1000)));
		animationItems.add(new AnimationItem(textView, Animations.getDisappearAnimation(1000)));
		animationItems.add(new AnimationItem(logo, Animations.getDisappearAnimation(1000),new AnimationEndAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
                // If hiding the logo throws, the error is logged and the countdown below still
                // starts.
                try {
                    logo.setVisibility(View.GONE);
                    logo.setClickable(false);
                } catch (Exception e) {
                    LogFactory.get().e(this.getClass(), "", e);
                }
				textView.setTextColor(context.getResources().getColor(R.color.starting_message_color));
                // Integer division drops leftover milliseconds, e.g. 5500 becomes 5.
                secondsRemain = stationInfo.getSplashDuration() / 1000;
				// With a delay of 0 the first tick runs at once, then one runs every 1000 ms on
				// the timer thread. With 5 seconds the ticks show 5 down to 0, and the seventh
				// tick finds -1 and calls stop().
				timer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        updateTextView();
                    }
                }, 0, 1000);
			}
		}));
		animationItems.add(new AnimationItem(textView, Animations.getAppearAnimation(200)));

	}
	
	private void updateTextView() {
		// Timer tasks run off the handler's thread, so the text update and the decrement are
		// posted to the handler.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(secondsRemain < 0){
					FirstTextAnimationController.this.stop();
				}
				String resultText = context.getResources().getString(R.string.starting_message, secondsRemain);
				textView.setText(resultText);
				secondsRemain--;
			}
		});
		
	}

	public void start() {
		// The chain's own end listener does nothing; the sequence carries on through the timer
		// started at the end of the logo step.
		AnimationsChain chain = new AnimationsChain(animationItems, new AnimationEndAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		chain.startAnimation();
	}

	public void stop(){
		// Posted, so cancelling the timer, hiding the text and running the callback happen in that
		// order on the handler's thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				timer.cancel();
				textView.clearAnimation();
				textView.setVisibility(View.INVISIBLE);
				runnable.run();
			}
		});
	}
}
