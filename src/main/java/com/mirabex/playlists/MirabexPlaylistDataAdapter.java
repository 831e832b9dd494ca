package com.mirabex.playlists;

import android.content.Context;

import com.norvazo.widget.list.DataAccessor;
import com.norvazo.widget.list.DataAdapter;
import com.norvazo.widget.list.ListItemCreator;

/**
 * Binds playlist entries to list rows; adds nothing beyond the base adapter.
 */
public class MirabexPlaylistDataAdapter extends DataAdapter<MirabexPlaylist> {

    /**
     * Constructor of DataAdapter
     *
     * @param context           - The context
     * @param dataAccessor      - The data accessor
     * @param listItemCreator   - The list item creator
     * @param entityParserInput - The entity parser
     */
    public MirabexPlaylistDataAdapter(Context context, DataAccessor<MirabexPlaylist> dataAccessor, ListItemCreator<MirabexPlaylist> listItemCreator, MirabexPlaylist entityParserInput) {
        super(context, dataAccessor, listItemCreator, entityParserInput);
    }
}
