/*
 * Factory that gives each new podcast favorites row the creator's context and update listener, one
 * FavoritePodcastListItem per create call.
 */
package com.mirabex.favorites;

import android.content.Context;

import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemCreator;

public class FavoritePodcastListItemCreator extends
		ListItemCreator<FavoritePodcast> {
	
	public FavoritePodcastListItemCreator(Context context) {
		super(context);
	}

	@Override
	public ListItem<FavoritePodcast> create() {
		return new FavoritePodcastListItem(this.getContext(), getUpdateListener());
	}
}
