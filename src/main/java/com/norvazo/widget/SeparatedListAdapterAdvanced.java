/*
 * Flattens several section adapters into one list in which each non-empty section takes one header
 * position followed by its items, and empty sections take no position at all. Each of the four
 * overrides walks the sections in the same key order and subtracts each visited section's size
 * (item count plus one), so all of them must agree on which sections are skipped.
 */
package com.norvazo.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Separated list adapter that hides sections without items.
 */
public class SeparatedListAdapterAdvanced
	extends SeparatedListAdapter {
	
	public SeparatedListAdapterAdvanced(Context context, int resourceId) {
		super(context, resourceId);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (String section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            if (adapter.getCount() <= 0) {
            	// sectionnum still counts empty sections, so the header adapter is asked for the
            	// header at the section's index in the full key order, not its index among the
            	// visible sections.
            	sectionnum++;
            	continue;
            }
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return headers.getView(sectionnum, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            // Example: sections with 2, 0 and 1 items give 5 positions; position 3 passes the
            // first section (size 3) and becomes 0, skips the empty one, and returns the third
            // section's header; a position past the end gives null.
            position -= size;
            sectionnum++;
        }
        return null;
    }
	
	@Override
    public int getItemViewType(int position) {
        int type = 1;
        for (String section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            if (adapter.getCount() <= 0) {
            	continue;
            }
            int size = adapter.getCount() + 1;

            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size) return type + adapter.getItemViewType(position - 1);
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }
	
	@Override
    public Object getItem(int position) {
        for (String section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            if (adapter.getCount() <= 0) {
            	continue;
            }
            int size = adapter.getCount() + 1;

            if (position == 0) return section;
            if (position < size) return adapter.getItem(position - 1);
            position -= size;
        }
        return null;
    }
	
	@Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections.values()) {
        	if (adapter.getCount() > 0) {
        		total += adapter.getCount() + 1;
        	}
        }
        return total;
    }

}
