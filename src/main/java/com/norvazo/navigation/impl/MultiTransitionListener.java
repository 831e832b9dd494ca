/*
 * Counts down end events and forwards only the one that brings the count to zero, so a caller
 * waiting on several transitions is told once.
 */
package com.norvazo.navigation.impl;

import com.norvazo.navigation.Transition;
import com.norvazo.navigation.TransitionListener;

public class MultiTransitionListener implements TransitionListener {
	private TransitionListener listener = null;

	private int counter;

	public MultiTransitionListener(int counter) {
		this.counter = counter;
	}

	public void setListener(TransitionListener listener) {
		this.listener = listener;
	}

	private void decrement() {
		synchronized (this) {
			counter--;
		}
	}

	private int getCounter() {
		synchronized (this) {
			return counter;
		}
	}

	/**
	 * If more events arrive than the starting count, the counter goes below zero and later events
	 * are not forwarded.
	 */
	public void finished(Transition animationControl) {
		decrement();
		if (getCounter() == 0) {
			if (listener != null) {
				listener.finished(animationControl);
			}
		}
	}
}
