/*
 * Builds SongListItem rows for song lists, handing each one the current showPlayTitles value,
 * which starts as true.
 */
package com.mirabex.playlists;

import android.content.Context;

import com.mirabex.api.Song;
import com.mirabex.playlist.SongListItem;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemCreator;

public class SongListItemCreator extends ListItemCreator<Song> {

    /**
     * Read in create, so changing it affects only rows created afterwards, not ones already built.
     */
    private boolean showPlayTitles = true;

    /**
     * Constructor of item creator
     *
     * @param context - The context to create view
     */
    public SongListItemCreator(Context context) {
        super(context);
    }

    @Override
    public ListItem<Song> create() {
        return new SongListItem(getContext(), getUpdateListener(), showPlayTitles);
    }

    public boolean isShowPlayTitles() {
        return showPlayTitles;
    }

    public void setShowPlayTitles(boolean showPlayTitles) {
        this.showPlayTitles = showPlayTitles;
    }
}
