package com.norvazo.view;

import android.view.View;

/**
 * <p>Proxy implementation of the Abstract Factory pattern,
 * wraps the {@link Object} creation to force the view to
 * be created only when needed.
 * 
 */
public abstract class ProxyView
	implements LazyView {

    /**
     * Null means the content has not been created yet or was released by resetView.
     */
    private View view;
    
    @Override
	public boolean isProxy() {
		return view == null;
	}
    
    @Override
    public View getView() {
    	// Creates the view on first call and caches it until resetView is called.
    	if (isProxy()) {
    		view = createView();
    	}
    	return view;
    }
    
    @Override
    public void resetView() {
    	// Clearing drops the reference only; the next getView calls createView again.
    	view = null;
    }
    
    @Override
    public void initialize() {
    	if (isProxy()) {
    		getView();
    	}
    }
    
    /**
     * Override this method to inflate your view when needed.
     * 
     * @return the created view
     * 
     */
    protected abstract View createView();

}
