/*
 * Base for transitions that keeps end listeners and a prepared count: 1 after prepareTransition, 0
 * after a subclass resets it. The navigation manager reads this count to know how many end events
 * to wait for.
 */
package com.norvazo.navigation.impl;

import android.view.View;

import com.norvazo.navigation.Transition;
import com.norvazo.navigation.TransitionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTransitionImpl implements Transition {
	protected List<TransitionListener> listeners = new ArrayList<TransitionListener>();

	protected int preparedCount = 0;
	
	public void addListener(TransitionListener listener) {
		 listeners.add(listener);
	}

	public int getPreparedCount() {
		return preparedCount;
	}
	
	public void prepareTransition(View view) {
		preparedCount = 1;
	}

	protected void resetPreparedCount() {
		preparedCount = 0;
	}
}
