package com.norvazo.widget;

import android.content.Context;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.norvazo.widget.list.FetchableDataAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * List adapter of named sections, each shown as a header row followed by its section's rows.
 * Subclasses lay the sections out: getCount, getItem, getItemViewType (0 for a header) and
 * getView.
 */
public abstract class SeparatedListAdapter extends BaseAdapter {

    static final int TYPE_SECTION_HEADER = 0;

    final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    /**
     * Headers and sections hold the same names in the same order, the map keeping insertion order.
     */
    final ArrayAdapter<String> headers;

    public SeparatedListAdapter(Context context, int headerLayoutId) {
        headers = new ArrayAdapter<String>(context, headerLayoutId);
    }

    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        // Adding a name again adds a second header but only replaces the adapter, which keeps its
        // first place.
        sections.put(section, adapter);
    }

    /**
     * Loads every section that fetches its own data.
     */
    public void fetch() {
        for (Adapter adapter : sections.values()) {
            if (adapter instanceof FetchableDataAdapter) {
                ((FetchableDataAdapter<?>) adapter).fetch();
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus each section's own; section types must be mapped above 0 so
        // they don't clash with headers.
        int total = 1;
        for (Adapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header rows are disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when rows are added or removed above.
        return position;
    }
}
