package com.mirabex.playlists;

import android.content.Context;

import com.norvazo.widget.list.ListItemCreator;

/**
 * Builds playlist rows wired to this creator's update listener.
 */
public class MirabexPlaylistItemCreator extends ListItemCreator<MirabexPlaylist> {

    /**
     * Constructor of item creator
     *
     * @param context - The context to create view
     */
    public MirabexPlaylistItemCreator(Context context) {
        super(context);
    }

    @Override
    public MirabexPlaylistItem create() {
        return new MirabexPlaylistItem(getContext(), getUpdateListener());
    }
}
