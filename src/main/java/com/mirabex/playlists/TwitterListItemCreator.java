package com.mirabex.playlists;

import android.content.Context;

import com.mirabex.api.Tweet;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemCreator;

/**
 * Builds tweet rows that report image loads to this creator's update listener.
 */
public class TwitterListItemCreator extends ListItemCreator<Tweet> {


    /**
     * Constructor of item creator
     *
     * @param context - The context to create view
     */
    public TwitterListItemCreator(Context context) {
        super(context);
    }

    @Override
    public ListItem<Tweet> create() {
        return new TwitterListItem(getContext(), getUpdateListener());
    }
}
