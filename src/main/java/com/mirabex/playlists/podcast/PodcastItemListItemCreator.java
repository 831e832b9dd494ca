/*
 * Supplies each podcast episode row as a new PodcastListItem, passing on this creator's context
 * and update listener.
 */
package com.mirabex.playlists.podcast;

import android.content.Context;

import com.mirabex.api.PodcastItem;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemCreator;

public class PodcastItemListItemCreator extends ListItemCreator<PodcastItem>  {

	public PodcastItemListItemCreator(Context context) {
		super(context);
	}

	@Override
	public ListItem<PodcastItem> create() {
		return new PodcastListItem(getContext(), getUpdateListener());
	}
	
}
