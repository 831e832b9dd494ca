/*
 * Factory that builds one new song favorites row per call, handing it the creator's context and
 * update listener.
 */
package com.mirabex.favorites;

import android.content.Context;

import com.norvazo.widget.list.ListItemCreator;

public class FavoriteListItemCreator extends
		ListItemCreator<FavoriteSong> {
	public FavoriteListItemCreator(Context context) {
		super(context);
	}
	@Override
	public FavoriteSongListItem create() {
		return new FavoriteSongListItem(getContext(), getUpdateListener());
	}
}
