/*
 * Base for a tab's content that builds its view lazily and caches it. isProxy stays true only
 * until the first getView call runs createView. The lifecycle hooks do nothing here.
 */
package com.norvazo.widget;

import android.content.Context;
import android.view.View;

public abstract class TabContent {
	
	protected View view;
	protected Context context;
	
	protected abstract View createView();
	
	public TabContent(Context context) {
		this.context 	= context;
	}
	
	public boolean isProxy() {
		return view == null;
	}
	
	public View getView() {
		if(isProxy()) 
			view = createView();
		return view;
	}
	
	protected void onSelect() {
		
	}
	
	protected void onFocus() {
		
	}
	
    protected void onUnSelect() {
		
	}
	
	protected void onFocusLost() {
		
	}
	
	protected void release() {
		
	}

}
