/*
 * Builds a new FavoriteSponsorListItem on each create call, passing the creator's context and
 * update listener so rows can request a redraw once cover images load.
 */
package com.mirabex.favorites;

import android.content.Context;

import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemCreator;

public class FavoriteSponsorListItemCreator extends ListItemCreator<FavoriteSponsor> {

    public FavoriteSponsorListItemCreator(Context context) {
        super(context);
    }

    @Override
    public ListItem<FavoriteSponsor> create() {
        return new FavoriteSponsorListItem(getContext(), getUpdateListener());
    }
}
