/*
 * Renders one favorite sponsor row using the shared playlist row layout. initLayout looks up the
 * row's views once and ties the delete checkbox to the bound item's marked-for-delete flag. update
 * then fills those views from a FavoriteSponsor each time the row is bound. Taps go through a
 * click listener stored as the view's tag: while the checkbox is visible a tap toggles it,
 * otherwise it opens SponsorInfoActivity for the sponsor. Cover art shows a placeholder until an
 * asynchronous load fills the cache, and then the update listener is asked to redraw the item.
 */
package com.mirabex.favorites;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.R;
import com.mirabex.SponsorInfoActivity;
import com.norvazo.utils.ImageUtils;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemUpdateListener;

public class FavoriteSponsorListItem extends ListItem<FavoriteSponsor> {

    private TextView artist;

    private ImageView cover;

    private TextView name;

    private TextView playedAt;

    private TextView playedDate;

    private TextView playedTime;

    private CheckBox checkToDelete;

    public FavoriteSponsorListItem(Context context, ListItemUpdateListener<FavoriteSponsor> listItemUpdateListener) {
        super(context, listItemUpdateListener);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.play_list_item;
    }

    @Override
    protected int getNotSelectedResourseId() {
        // Both state resource ids are 0, so no per-state resource is supplied for this row.
        return 0;
    }

    @Override
    protected int getSelectedResourseId() {
        return 0;
    }

    @Override
    protected void initLayout() {
        cover = (ImageView) getView().findViewById(R.id.playlist_jewel_case);

        name = (TextView) getView().findViewById(R.id.playlist_songName);
        artist = (TextView) getView().findViewById(R.id.playlist_artist);

        playedAt = (TextView) getView().findViewById(R.id.playlist_playedAt);
        // The layout is shared with playlist rows, so its label is replaced with a fixed "Added: "
        // prefix. Date and time start blank until update fills them.
        playedAt.setText("Added: ");

        playedTime = (TextView) getView().findViewById(R.id.playlist_played_time);
        playedTime.setText("");
        playedDate = (TextView) getView().findViewById(R.id.playlist_played_date);
        playedDate.setText("");

        checkToDelete = (CheckBox) getView().findViewById(R.id.playlist_item_checkToDelete);
        checkToDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getData() is read at event time, so the flag always lands on the item currently
                // bound to the row, not the one bound when the listener was created.
                getData().setMarkedForDelete(isChecked);
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox's visibility is the edit-mode signal here;
                // FavoritesDataAdapter.getView shows it only while edit mode is on.
                if (checkToDelete.getVisibility() == View.VISIBLE) {
                    checkToDelete.setChecked(!checkToDelete.isChecked());
                } else {
                    Intent intent = new Intent(context, SponsorInfoActivity.class);
                    // The sponsor's next-screen URL goes in "contentUrl", and "disableFavorites"
                    // is set true for the opened screen.
                    intent.putExtra("contentUrl", getData().getNextScreenUrl());
                    intent.putExtra("disableFavorites", true);
                    context.startActivity(intent);
                }
            }
        };

        // The listener is not attached with setOnClickListener, so it runs only when code that
        // reads this tag calls it.
        getView().setTag(listener);
    }

    @Override
    public void update(Handler handler, final FavoriteSponsor data) {
        super.update(handler, data);

        name.setText(data.getShortName());
        artist.setText(data.getLongMsg());
        playedDate.setText(data.getTaggedDate());
        playedTime.setText(data.getTaggedTime());

        // setChecked fires the checked-change listener set in initLayout, which writes this same
        // value back into data.
        checkToDelete.setChecked(data.isMarkedForDelete());

        // A cached bitmap is shown at once. Otherwise the placeholder stays up while ImageUtils
        // loads the image from getCoverSrc into the cache.
        if (data.getCoverImageCache().isCached()) {
            cover.setImageBitmap(data.getCoverImageCache().getBitmap());
        } else {
            cover.setImageResource(R.drawable.no_cover);
            ImageUtils.updateImage(handler, data.getCoverImageCache(), data.getCoverSrc(), new Runnable() {

                @Override
                public void run() {
                    // getData() is read again when the load finishes, so if the row was rebound
                    // meanwhile, the notice goes out for the current item. No notice is sent if no
                    // bitmap arrived or no listener is set.
                    if (listItemUpdateListener != null && getData().getCoverImageCache().getBitmap() != null) {
                        listItemUpdateListener.onItemUpdate(getData());
                    }
                }
            });
        }
    }
}
