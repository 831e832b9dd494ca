/*
 * Keeps an ordered list of tabs and the active index, and wires each tab's view to click, focus,
 * key and touch listeners. Clicks and every setActiveTab call go through setActiveTabIndex, which
 * records the previous index and runs selectTab. selectTab unselects the previous tab, consults
 * the OnSelectListener, focuses the new tab's displayed view, selects it and restores the bar's
 * active look. Focus, DPAD-centre and touch events only change the tab's and bar's look. The
 * onlyControl flag skips the listener and is passed on to the tab's select and unselect.
 */
package com.norvazo.widget;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TabController {

	private List<Tab> tabs;
	private TabBar tabBar;
	/**
	 * -1 means nothing is selected yet, and getActiveTab returns null.
	 */
	private int activeTabIndex = -1;
	/**
	 * Before any selection this is 0. The first selection sets it to -1, so selectTab has no
	 * previous tab to unselect.
	 */
	private int previousTabIndex;
	
	private OnSelectListener onSelectListener;
	
	public TabController() {
		tabs = new ArrayList<Tab>();
	}
	
	public void setTabBar(TabBar tabBar) {
		this.tabBar = tabBar;
	}
	
	public void addTab(Tab tab) {
		// A tab's position in this list is its index for setActiveTabIndex and for the listener
		// callbacks.
		tabs.add(tab);
		tab.getTab().setOnClickListener(new TabClickListener(tab));
		tab.getTab().setOnFocusChangeListener(new TabFocusListener(tab));
		tab.getTab().setOnKeyListener(new PressListener(tab));
		tab.getTab().setOnTouchListener(new TouchListener(tab));
	}
	
	public void setActiveTab(Tab tab) {
		setActiveTab(tab, false);
	}
	
	public void setActiveTab(Tab tab, boolean onlyControl) {
		// indexOf gives -1 for a tab that was never added, and setActiveTabIndex ignores that.
		setActiveTabIndex(tabs.indexOf(tab), onlyControl);
	}

	public void setActiveTabIndex(int tabIndex) {
		setActiveTabIndex(tabIndex, false);
	}
	
	public void setActiveTabIndex(int tabIndex, boolean onlyControl) {
		// Out-of-range indexes change nothing. With three tabs, 3 and -1 are both ignored.
		if(tabIndex >= 0 && tabIndex < tabs.size()) {
			previousTabIndex = activeTabIndex;
			activeTabIndex 	= tabIndex;
			selectTab(tabs.get(tabIndex), onlyControl);
		}
	}
	
	public int getActiveTabIndex() {
		return activeTabIndex;
	}
	
	public int getPreviousTabIndex() {
		return previousTabIndex;
	}
	
	public Tab getActiveTab() {
		Tab tab = null;
		if(getActiveTabIndex() >= 0)
			tab = tabs.get(getActiveTabIndex());
		return tab;
	}
	
	public void release() {
		for (Tab tab : tabs)
			tab.release();
	}
	
	private void selectTab(Tab tab, boolean onlyControl) {
		// Choosing the active tab again makes previous equal active, so the same tab is unselected
		// and then selected again.
		if(previousTabIndex >= 0)
			tabs.get(previousTabIndex).unselect(onlyControl);
		
		if(onSelectListener != null && !onlyControl) {
			// A new context is made for each selection and defaults to selected. onSelecting may
			// clear it to skip onSelected, but the tab is still focused and selected below.
			SelectionContext selectionContext = new SelectionContext();
			onSelectListener.onSelecting(tab, activeTabIndex, selectionContext);
			if(selectionContext.isSelected())
				onSelectListener.onSelected(tab, activeTabIndex);
		}
		
		tab.getDisplayedView().requestFocus(View.FOCUS_FORWARD);
		tab.select(onlyControl);
		if(this.tabBar != null)
			this.tabBar.tabSelected();
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
	
	private class TabClickListener implements View.OnClickListener {
		
		private Tab tab;
		
		public TabClickListener(Tab tab) {
			this.tab = tab;
		}

		@Override
		public void onClick(View view) {
			setActiveTab(tab);
		}
		
	}
	
	private class TabFocusListener implements View.OnFocusChangeListener {

		private Tab tab;
		
		public TabFocusListener(Tab tab) {
			this.tab = tab;
		}
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(hasFocus) {
				this.tab.focus();
				if(tabBar != null)
					tabBar.tabFocus();
			} else {
				this.tab.loseFocus();
				if(tabBar != null)
					tabBar.tabSelected();
			}
		}
		
	}
	
	private class PressListener implements View.OnKeyListener {

		private Tab tab;
		
		public PressListener(Tab tab) {
			this.tab = tab;
		}
		
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if(event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
					this.tab.press();
					if(tabBar != null)
						tabBar.tabPress();
				}
				else if(event.getAction() == android.view.KeyEvent.ACTION_UP) {
					this.tab.unpress();
					if(tabBar != null)
						tabBar.tabSelected();
				}
			}
			// Returning false leaves the key unconsumed, so the view's own DPAD-centre handling
			// still runs.
			return false;
		}

	}
	
	private class TouchListener implements View.OnTouchListener {

		private Tab tab;
		
		public TouchListener(Tab tab) {
			this.tab = tab;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				this.tab.press();
				if(tabBar != null)
					tabBar.tabPress();
			}	
			else if(event.getAction() == MotionEvent.ACTION_UP) {
				this.tab.unpress();
				if(tabBar != null)
					tabBar.tabSelected();
			}
			// Returning false lets the view's normal touch handling run, so the click listener
			// still fires on release.
			return false;
		}
		
	}
	
	public interface OnSelectListener {
		
		public void onSelecting(Tab tab, int tabIndex, SelectionContext selectionContext);
		
		public void onSelected(Tab tab, int tabIndex);
		
	}
	
	public class SelectionContext {
		
		/**
		 * Starts true, so a listener that leaves it alone lets onSelected fire.
		 */
		private boolean selected = true;

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
	}
	
}
