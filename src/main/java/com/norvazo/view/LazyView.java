package com.norvazo.view;

import android.view.View;

/**
 * A view whose content may be created on first use instead of at construction.
 */
public interface LazyView {
	
	/**
	 * @return 
	 * 		<code>true</code> if this view is a proxy and actual view
	 * has been not inflated yet, <code>false</code> otherwise
	 * 
	 */
	boolean isProxy();
	
	/**
	 * This method forces the content of this view to be inflated,
	 * call this method to initialize the view if you want it
	 * appears at startup.</p>
	 * 
	 * If this view has already been initialized this method does
	 * nothing, else it can be time consuming, depending on view's
	 * complexity.
	 * 
	 */
	void initialize();
	
	/**
	 * @return 
	 * 		the view represented by this object, which can be
	 * a proxy, though not initialized, if no getView had been called
	 * before, or the layout correctly inflated.
	 * 
	 */
	View getView();
	
	/**
	 * This method reset the view inflated inside
	 * the proxy, to allow its disposal. Of course
	 * the view will be re-inflate the first call
	 * to the {@link #getView()}.<p>
	 * If this view is already a proxy this operation
	 * will be skipped.
	 * 
	 */
	void resetView();
}
