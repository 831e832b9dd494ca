/*
 * Joins several list adapters under section headers to form one favorites list. For each section
 * it relays data changes to its own observers. For fetchable sections it also counts requests in
 * flight, so an outside RequestListener hears one start when the first request begins and one
 * completion when the count returns to zero. It holds the edit-mode flag, which getView turns into
 * checkbox or chevron visibility per row, and sends delete requests for marked items.
 */
package com.mirabex.favorites;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.mirabex.Kernel;
import com.mirabex.R;
import com.mirabex.api.MirabexHttpUtils;
import com.norvazo.api.IAsyncCallback;
import com.norvazo.widget.SeparatedListAdapterAdvanced;
import com.norvazo.widget.list.FetchableDataAdapter;
import com.norvazo.widget.list.RequestListener;

/**
 * Adapter which allows to fetch multiple data sections Takes care about start/end request event and notify all
 * observers.
 * 
 */
public class FavoritesDataAdapter extends SeparatedListAdapterAdvanced implements ISupportEditMode {

    private boolean editMode = false;

    private RequestListener requestListener;

    /**
     * This counts section requests that have started but not completed.
     */
    private int adapterRequestCounter = 0;

    @SuppressWarnings("rawtypes")
    public FavoritesDataAdapter(Context context) {
        super(context, R.layout.playlist_separator);
    }

    @Override
    public void addSection(String section, final Adapter adapter) {
        super.addSection(section, adapter);

        if (adapter instanceof FetchableDataAdapter) {
            ((FetchableDataAdapter) adapter).setRequestListener(new RequestListener() {

                @Override
                public void onRequestStart() {
                    adapterRequestStart();
                }

                @Override
                public void onRequestComplete() {
                    adapterRequestComplete();

                }

                // Errors are ignored, so the counter moves only on start and complete events.
                @Override
                public void onError(String message, Throwable e) {
                }
            });
        }

        adapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                // Relaying each section's change lets the combined list redraw whenever any one
                // section's data changes.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                notifyDataSetInvalidated();
            }
        });
    }

    private void adapterRequestComplete() {
        // For example, two sections start, taking the count from 0 to 1 (start reported) and then
        // to 2. The first completion takes it to 1 with no event; the second takes it to 0 and
        // reports completion.
        adapterRequestCounter--;
        if (adapterRequestCounter == 0 && requestListener != null) {
            requestListener.onRequestComplete();
        }

    }

    private void adapterRequestStart() {
        // The check runs before the increment, so only the step from 0 to 1 reports a start.
        if (adapterRequestCounter == 0 && requestListener != null) {
            requestListener.onRequestStart();
        }
        adapterRequestCounter++;
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public boolean getEditMode() {
        return editMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        View checkBox = v.findViewById(R.id.playlist_item_checkToDelete);
        View chevron = v.findViewById(R.id.playlist_item_chevron);

        // Rows whose layout lacks the checkbox view are returned unchanged.
        if (checkBox != null) {
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                chevron.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                chevron.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    /**
     * Removes selected items from the server.
     */
    public void deleteSelectedFavorites(IAsyncCallback callback) {
        // This walks every position of the combined list, and the type checks skip anything that
        // is not a favorite. Sponsors are tested first so they go to deleteSponsorTag, while other
        // FavoriteBase items use deleteTag. Each marked item sends its own request with the same
        // callback. If nothing is marked, no request is made and the callback is never called.
        int length = getCount();
        Object fav;
        for (int i = 0; i < length; i++) {
            fav = getItem(i);
            if (fav instanceof FavoriteSponsor) {
                if (((FavoriteSponsor) fav).isMarkedForDelete()) {
                    MirabexHttpUtils.deleteSponsorTag(Kernel.get().getStationId(),
                            ((FavoriteBase) fav).getTagId(), callback);
                }
            } else if (fav instanceof FavoriteBase) {
                if (((FavoriteBase) fav).isMarkedForDelete()) {
                    MirabexHttpUtils.deleteTag(Kernel.get().getStationId(),
                            ((FavoriteBase) fav).getTagId(), callback);
                }
            }
        }
    }

    /**
     * The listener may be null; the counter still moves, but no start or completion is reported.
     */
    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }
}
