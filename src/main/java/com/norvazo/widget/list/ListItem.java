/*
 * Wraps one list row. Its root view is inflated from getItemLayoutId on the first getView, with
 * initLayout run right after, and the row keeps the data it was last bound to. update stores the
 * data and makes sure the view exists. When isInvalidatable allows, invalidate inflates a fresh
 * layout and re-binds the current data. Subclasses supply the layout, initLayout and the selection
 * resources.
 */
package com.norvazo.widget.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvazo.utils.LayoutUtils;
import com.norvazo.utils.StringUtils;

public abstract class ListItem<T> {
	
	protected Context context;
	protected Handler handler;
	protected int index;
	protected ListItemUpdateListener<T> listItemUpdateListener;
	private View rootLayout;
	private T data;

	protected abstract int getItemLayoutId();
	protected abstract void initLayout();
	protected abstract int getSelectedResourseId();
	protected abstract int getNotSelectedResourseId();
        
    public ListItem(Context context, ListItemUpdateListener<T> listItemUpdateListener) {
        this.context 		        = context;
        // This handler binds to the constructing thread and is the one invalidate passes to
        // update.
        this.handler 		        = new Handler();
        this.listItemUpdateListener = listItemUpdateListener;
    }

    protected void setData(T data) {
    	this.data = data;
    }
    
    public T getData() {
    	return this.data;
    }
    
	/**
	 * Skips null text and text equal to what is shown, so passing "5" to a view that shows "5"
	 * does nothing.
	 */
	protected void updateText(TextView textView, String text) {
		if(text != null && !StringUtils.equals(text, textView.getText().toString())) 
				textView.setText(text);
	}
	
	protected void updateProgressbar(ProgressBar progressBar, int progress) {
		progressBar.setProgress(progress);
	}
	
	protected boolean isInvalidatable() {
		return true;
	}
	
	public void invalidate() {
		if(isInvalidatable()) {
			// Replaces the root even if one exists, so initLayout must look up its child views
			// again.
			rootLayout = LayoutUtils.loadLayout(context, getItemLayoutId());
			initLayout();
			if(getData() != null)
				update(handler, getData());
		}
	}
	
    public void update(Handler handler, T data){
    	setData(data);
    	// The handler argument is unused here. Binding only stores the data and inflates on
    	// demand.
    	getView();
    }
    
    public void clear() {
    	// Only ensures the view exists, and the bound data is kept.
    	getView();
    }
	
	/**
	 * Being final, this guarantees that initLayout runs once per inflation.
	 */
	public final View getView() {
		if(rootLayout == null) {
			rootLayout = LayoutUtils.loadLayout(context, getItemLayoutId());
			initLayout();
		}
		return rootLayout;
	}
	
	protected int getOrientation() {
		return context.getResources().getConfiguration().orientation;
	}
	
}
