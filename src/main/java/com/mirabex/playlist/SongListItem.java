/*
 * Shows one row of the played-songs list for a Song. initLayout() runs once per view: it looks up
 * the child views, applies the station's text color and stores a click listener in the view's tag.
 * update() refills the same views for each Song the row is reused for, choosing regular or sponsor
 * styling. A click opens SponsorInfoActivity for sponsor entries and SongActivity for the rest,
 * passing the next screen URL under "contentUrl". A missing cover is shown as a placeholder and
 * fetched asynchronously.
 */
package com.mirabex.playlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.Kernel;
import com.mirabex.R;
import com.mirabex.SongActivity;
import com.mirabex.SponsorInfoActivity;
import com.mirabex.api.Song;
import com.norvazo.utils.ImageUtils;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemUpdateListener;

/**
 * Item of list of played songs
 */
public class SongListItem extends ListItem<Song> {

	private ImageView cover;
	private TextView name;
	private TextView artist;
	private TextView playedAt;
	private TextView playedDate;
	private TextView playedTime;
	/**
	 * When this is false, playedDate and playedTime are never looked up and stay null; update()
	 * reads them only under the same check.
	 */
	private boolean showTitles;
	/** The station's text color, put back on the names at every update. */
	private int textColor;

    public SongListItem(Context context, ListItemUpdateListener<Song> listItemUpdateListener, boolean showTitles) {
		super(context, listItemUpdateListener);
		this.showTitles = showTitles;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.play_list_item;
	}

	@Override
	protected int getNotSelectedResourseId() {
		return 0;
	}

	@Override
	protected int getSelectedResourseId() {
		return 0;
	}

	@Override
	protected void initLayout() {
		// Color.parseColor throws IllegalArgumentException if the profile's color string is not a
		// color it recognizes.
		textColor = Color.parseColor(Kernel.get().getStationProfile().getRadioScreenTextColor());

		cover = (ImageView) getView().findViewById(R.id.playlist_jewel_case);

		name = (TextView) getView().findViewById(R.id.playlist_songName);
		name.setTextColor(textColor);

		artist = (TextView) getView().findViewById(R.id.playlist_artist);
		artist.setTextColor(textColor);

		playedAt = (TextView) getView().findViewById(R.id.playlist_playedAt);
		playedAt.setTextColor(textColor);
		// The date and time stay blank until the first update() fills them.
		if (showTitles) {
			playedTime = (TextView) getView().findViewById(R.id.playlist_played_time);
			playedTime.setText("");
			playedTime.setTextColor(textColor);
			playedDate = (TextView) getView().findViewById(R.id.playlist_played_date);
			playedDate.setTextColor(textColor);
			playedDate.setText("");
		} else {
			playedAt.setVisibility(View.GONE);
		}

        // getData() is read when the click happens, so the listener follows whichever Song the
        // reused row holds at that moment.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (getData().isSponsor()) {
                    intent.setClass(context, SponsorInfoActivity.class);
                    intent.putExtra("contentUrl", getData().getNextScreenUrl());
                } else {
                    intent.setClass(context, SongActivity.class);
                    intent.putExtra("contentUrl", getData().getNextScreenUrl());
                }
                context.startActivity(intent);
            }
        };
        // The listener is only stored in the tag and never attached with setOnClickListener here,
        // so whatever handles clicks has to take it from the tag.
        getView().setTag(listener);
	}

	@Override
	public void update(Handler handler, Song data) {
		super.update(handler, data);
		// The background is reset on every update because views are reused; otherwise a sponsor
		// background would stay on a song row. So are the name colors, to the station's.
		getView().setBackgroundColor(Color.TRANSPARENT);
		name.setTextColor(textColor);
		artist.setTextColor(textColor);
		name.setText(data.getDisplaySong());
		artist.setText(data.getDisplayArtist());

		// Text colors are set only when present; the name colors were reset above.
		if (!getData().isSponsor()) {
			// playedAt is made visible again because a sponsor entry shown earlier in this reused
			// view may have hidden it.
			if (showTitles) {
				playedAt.setVisibility(View.VISIBLE);
				playedDate.setText(data.getPlayedDate());
				playedTime.setText(data.getPlayedTime());
				if (data.getTextColor() != null) {
					playedAt.setTextColor(data.getTextColor());
					playedDate.setTextColor(data.getTextColor());
					playedTime.setTextColor(data.getTextColor());
				}
			}
			if (data.getTextColor() != null) {
				name.setTextColor(data.getTextColor());
				artist.setTextColor(data.getTextColor());
			}
		} else {
			if (showTitles) {
				// INVISIBLE rather than GONE keeps the row's layout height the same as for song
				// entries.
				playedAt.setVisibility(View.INVISIBLE);
				playedDate.setText("");
				playedTime.setText("");
			}
			if (data.getAdColor() != null) {
				name.setTextColor(data.getAdColor());
				artist.setTextColor(data.getAdColor());
			}
			if (data.getAdBgColor() != null) {
				getView().setBackgroundColor(data.getAdBgColor());
			}
		}

        // A cached cover is shown at once; otherwise the no_cover placeholder is shown while
        // ImageUtils loads the image. The callback then notifies the listener only if a bitmap
        // arrived, and it checks getData() as it is when the callback runs, not the data passed to
        // this call.
        if (data.getCoverImageCache().isCached()) {
            cover.setImageBitmap(data.getCoverImageCache().getBitmap());
        } else {
			cover.setImageResource(R.drawable.no_cover);
            ImageUtils.updateImage(handler, data.getCoverImageCache(), data.getCoverUrl(), new Runnable() {
                @Override
                public void run() {
                    if (listItemUpdateListener != null && getData().getCoverImageCache().getBitmap() != null) {
                        listItemUpdateListener.onItemUpdate(getData());
                    }
                }
            });
        }
	}
}
