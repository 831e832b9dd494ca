package com.norvazo.navigation;

import android.view.View;

/**
 * View preparing take place apart from actual animation. At first Transition object
 * prepare necessary views and after then at one time call show and change appearance.
 * 
 */

public interface Transition {
	/**
	 * Prepare all target views first; startTransition then animates them together.
	 */
	void prepareTransition(View target);
	void startTransition();
	int getPreparedCount();
	void addListener(TransitionListener l);
}
