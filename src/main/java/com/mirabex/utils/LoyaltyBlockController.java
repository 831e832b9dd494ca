/*
 * Runs a countdown for a loyalty session and shows its remaining time and points in views of the
 * given activity. doLogin or setLoyaltyLogin store the login data and post view updates, and
 * startTimer turns the login's minutes and seconds into milliseconds and starts a timer. Every 500
 * ms the timer subtracts the time that really passed since the last tick and posts the new m:ss
 * text. When the time reaches zero it stops itself and reports the login to the listener.
 * stopTimer keeps the remaining time, so resume can go on from it, and refresh restarts from new
 * values.
 */
package com.mirabex.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.mirabex.R;
import com.mirabex.api.loyalty.LoyaltyLogin;
import com.mirabex.api.loyalty.LoyaltyPoints;

import java.util.Timer;
import java.util.TimerTask;

public class LoyaltyBlockController {
	/**
	 * Minutes, then seconds padded to two digits, e.g. 1 and 5 give "1:05".
	 */
	private static final String TIME_FORMAT = "%d:%02d";
    private static final int TIMER_PERIOD = 500;
    /**
     * One minute, used by start() when it is given zero or a negative time.
     */
    private static final int DEFAULT_TIME = 60 * 1000;
	private TextView loyaltySiteName;
	private TextView loyaltyCountdown;
	private TextView loyaltyTime;
	private TextView loyaltyCurrentPointsLabel;
	private TextView loyaltyCurrentPoints;
	private LoyaltyLogin loyaltyLogin;
	private Timer timer;
	/**
	 * Remaining session time in milliseconds. The timer thread lowers it, and doLogout sets it
	 * back to 0.
	 */
	private long time;
	private Activity parentView;
	/**
	 * Wall-clock time of the last tick, used to measure how much time really passed.
	 */
	private long lastUpdate;
	private final Handler handler;
	private boolean loggedIn;
	private LoyaltyTimerListener listener;

	public LoyaltyBlockController(Activity parentView, Handler handler) {
		this.parentView = parentView;
		this.handler = handler;
	}

	public void doLogin(LoyaltyLogin loyaltyLogin) {
		setLoyaltyLogin(loyaltyLogin);
		// Logging in does not start the countdown; startTimer() or resume() has to be called for
		// that.
		loggedIn = true;
	}

	public void doLogout() {
		stopTimer();
		// With the time reset, a later resume after a new login counts down the full session
		// instead of what was left.
		time = 0;
		handler.post(new Runnable() {

			@Override
			public void run() {
				getLoyaltyTime().setVisibility(View.INVISIBLE);
				getLoyaltyCurrentPointsLabel().setVisibility(View.INVISIBLE);
				getLoyaltyCurrentPoints().setVisibility(View.INVISIBLE);
				getLoyaltyCountdown().setVisibility(View.INVISIBLE);
			}
		});
		loggedIn = false;
	}
	
	/**
	 * Unlike doLogout, this uses GONE so the views take no space in the layout, and it does not
	 * reset the remaining time.
	 */
	public void doInvalidSessionLogout() {
		stopTimer();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				getLoyaltyTime().setVisibility(View.GONE);
				getLoyaltyCurrentPointsLabel().setVisibility(View.GONE);
				getLoyaltyCurrentPoints().setVisibility(View.GONE);
				getLoyaltyCountdown().setVisibility(View.GONE);
			}
		});
		loggedIn = false;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * This does nothing while a timer exists, so restarting needs stopTimer() first, as refresh()
	 * does.
	 */
	private void start(long time) {
		if (timer == null) {
			lastUpdate = System.currentTimeMillis();
			this.time = time;
			if (this.time <= 0) {
				this.time = DEFAULT_TIME;
			}
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					long currentTime = System.currentTimeMillis();
					// Subtracting the measured gap instead of TIMER_PERIOD keeps late ticks from
					// making the countdown drift; a tick 520 ms after the last one takes off 520.
					long timePassed = currentTime - lastUpdate;
					lastUpdate = currentTime;
					LoyaltyBlockController.this.time -= timePassed;
					updateTimeInfo(LoyaltyBlockController.this.time);
					if (LoyaltyBlockController.this.time <= 0) {
						// The listener is called on the timer thread, not through the handler.
						stopTimer();
						if (listener != null) {
							listener.timerEnd(getLoyaltyLogin());
						}
					}
				}
			}, TIMER_PERIOD, TIMER_PERIOD);

		}

	}

	public void resume() {
		if (isLoggedIn()) {
			// No time left means there is nothing to go on from, so a full session is started from
			// the login values.
			if (time <= 0) {
				startTimer();
			} else {
				start(time);
			}
		}

	}

	public void startTimer() {
		// E.g. 2 minutes 30 seconds gives (120 + 30) * 1000 = 150000 ms. Zero for both falls back
		// to DEFAULT_TIME in start().
		long sessionTime = (loyaltyLogin.getCountMin() * 60 + loyaltyLogin.getCountSec()) * 1000;
		start(sessionTime);
	}

	private LoyaltyLogin getLoyaltyLogin() {
		return loyaltyLogin;
	}

	public void setLoyaltyLogin(final LoyaltyLogin loyaltyLogin) {
		this.loyaltyLogin = loyaltyLogin;
		handler.post(new Runnable() {

			@Override
			public void run() {
				getLoyaltyTime().setText(String.format(TIME_FORMAT, loyaltyLogin.getCountMin(), loyaltyLogin.getCountSec()));
				getLoyaltyCurrentPoints().setText(loyaltyLogin.getPoints());
				getLoyaltyTime().setVisibility(View.VISIBLE);
				getLoyaltyCurrentPointsLabel().setVisibility(View.VISIBLE);
				getLoyaltyCurrentPoints().setVisibility(View.VISIBLE);
				getLoyaltyCountdown().setVisibility(View.VISIBLE);
			}
		});
	}

	public void refresh(
			LoyaltyPoints endScanTimerResponse) {
		// LoyaltyPoints is passed where a LoyaltyLogin is expected, so the new values replace the
		// stored login.
		setLoyaltyLogin(endScanTimerResponse);
		stopTimer();
		startTimer();
	}

	public void stopTimer() {
		if (timer != null) {
			// Any exception from cancel is ignored. The field is cleared either way, so start()
			// can create a new timer.
			try {
				timer.cancel();

			} catch (Exception e) {
            }
			timer = null;
		}
	}

	private void updateTimeInfo(long time) {
		// Division truncates, e.g. 90500 ms shows as 1:30, and an overshoot of less than a second
		// past zero still shows 0:00.
		long seconds = time / 1000;
		final long sec = seconds % 60;
		final long min = seconds / 60;
		handler.post(new Runnable() {

			@Override
			public void run() {
				getLoyaltyTime().setText(String.format(TIME_FORMAT, min, sec));

			}
		});
	}

	/**
	 * The view getters look their view up in the activity on first use and keep it, so the first
	 * call has to come after the activity's layout is set.
	 */
	public TextView getLoyaltySiteName() {
		if (loyaltySiteName == null) {
			loyaltySiteName = (TextView) parentView.findViewById(R.id.main_loyalty_site_name);
		}
		return loyaltySiteName;
	}

	public TextView getLoyaltyCountdown() {
		if (loyaltyCountdown == null) {
			loyaltyCountdown = (TextView) parentView.findViewById(R.id.main_loyalty_countdown);
		}
		return loyaltyCountdown;
	}

	public TextView getLoyaltyTime() {
		if (loyaltyTime == null) {
			loyaltyTime = (TextView) parentView.findViewById(R.id.main_loyalty_time);
		}
		return loyaltyTime;
	}

	public TextView getLoyaltyCurrentPoints() {
		if (loyaltyCurrentPoints == null) {
			loyaltyCurrentPoints = (TextView) parentView.findViewById(R.id.main_loyalty_current_points);
		}
		return loyaltyCurrentPoints;
	}

	public TextView getLoyaltyCurrentPointsLabel() {
		if (loyaltyCurrentPointsLabel == null) {
			loyaltyCurrentPointsLabel = (TextView) parentView.findViewById(R.id.main_loyalty_current_points_label);
		}
		return loyaltyCurrentPointsLabel;
	}

	public void setLoyaltyTimerListener(LoyaltyTimerListener listener) {
		this.listener = listener;

	}

	public interface LoyaltyTimerListener {
		/**
		 * Receives the stored login when the countdown reaches zero.
		 */
		public void timerEnd(LoyaltyLogin loyalty);

		public void tick(long remainingTime);
	}

}
