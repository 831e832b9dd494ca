/*
 * Renders one playlist row, showing its name in the station's screen text color, and prepares a
 * click action that opens PlaylistActivity for that playlist.
 */
package com.mirabex.playlists;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.mirabex.Kernel;
import com.mirabex.PlaylistActivity;
import com.mirabex.R;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemUpdateListener;

public class MirabexPlaylistItem extends ListItem<MirabexPlaylist> {

    private TextView playlistNameTextView;

    /**
     * Constructor of list item
     *
     * @param context                - The context
     * @param listItemUpdateListener - The list item update listener
     */
    public MirabexPlaylistItem(Context context, ListItemUpdateListener<MirabexPlaylist> listItemUpdateListener) {
        super(context, listItemUpdateListener);
    }

    @Override
    protected void initLayout() {
        // Color.parseColor throws IllegalArgumentException for an unrecognised color string, so
        // layout setup fails on a bad profile value.
        int color = Color.parseColor(Kernel.get().getStationProfile().getRadioScreenTextColor());
        playlistNameTextView = (TextView) getView().findViewById(R.id.playlist_name);
        playlistNameTextView.setTextColor(color);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlaylistActivity.class);
                // The extras are read through getData() at click time, so they describe whatever
                // playlist the row holds then; the id is -1 for unrecognised handles.
                intent.putExtra("contentId", getData().getId());
                intent.putExtra("contentUrl", getData().getUrl());
                context.startActivity(intent);
            }
        };
        // Stored as the view's tag rather than registered with setOnClickListener, so nothing here
        // triggers it directly.
        getView().setTag(onClickListener);
    }

    @Override
    protected int getSelectedResourseId() {
        return 0;
    }

    @Override
    protected int getNotSelectedResourseId() {
        return 0;
    }

    @Override
    public void update(Handler handler, MirabexPlaylist data) {
        super.update(handler, data);
        playlistNameTextView.setText(getData().getName());
    }

    protected int getItemLayoutId() {
        return R.layout.textlist_item;
    }
}
