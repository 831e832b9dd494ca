/*
 * Called on an orientation change; returns the view to use afterwards.
 */
package com.norvazo.navigation;

import android.view.View;

public interface OrientationChangedListener {
	public View orientationChanged();
}
