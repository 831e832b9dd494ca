/*
 * Receives the transition that has finished running.
 */
package com.norvazo.navigation;

public interface TransitionListener {
	void finished(Transition transition);
}
