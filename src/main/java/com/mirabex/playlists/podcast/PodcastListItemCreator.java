/*
 * Supplies each podcast show row as a new PodcastPlaylistItem, passing on this creator's context
 * and update listener.
 */
package com.mirabex.playlists.podcast;

import android.content.Context;

import com.mirabex.api.Podcast;
import com.norvazo.widget.list.ListItemCreator;

public class PodcastListItemCreator extends ListItemCreator<Podcast> {
	public PodcastListItemCreator(Context context) {
		super(context );
	}

	@Override
	public PodcastPlaylistItem create() {
		return new PodcastPlaylistItem(getContext(), getUpdateListener());
	}
}
