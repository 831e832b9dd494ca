/*
 * Renders one podcast episode or sponsor entry in a reusable list row. initLayout caches the child
 * views and the layout's default colors and stores a click handler as the view's tag; update then
 * fills the row for each item. Sponsors and items without publication data hide those fields and
 * may take ad colors, while other items show date and time. Covers come from the item's image
 * cache.
 */
package com.mirabex.playlists.podcast;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.PodcastActivity;
import com.mirabex.R;
import com.mirabex.SponsorInfoActivity;
import com.mirabex.api.PodcastItem;
import com.norvazo.utils.ImageUtils;
import com.norvazo.utils.StringUtils;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemUpdateListener;

public class PodcastListItem extends ListItem<PodcastItem>  {
	private ImageView podcastBitmap;
	private TextView artist;
	private TextView name;
	/** The layout's name and artist colors, put back on reuse before any item colors. */
	private ColorStateList nameColors;
	private TextView pubDate;
	private TextView pubTime;
	private TextView publishedLabel;

	public PodcastListItem(Context context, ListItemUpdateListener<PodcastItem> listItemUpdateListener) {
		super(context, listItemUpdateListener);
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
		podcastBitmap = (ImageView) getView().findViewById(R.id.playlist_jewel_case);
		
		name = (TextView) getView().findViewById(R.id.playlist_songName);
		artist = (TextView) getView().findViewById(R.id.playlist_artist);
		nameColors = name.getTextColors();
		publishedLabel = (TextView) getView().findViewById(R.id.playlist_playedAt);
		// The publication fields start hidden; update decides for each item whether they show.
		publishedLabel.setText("Published on:");
		publishedLabel.setVisibility(View.INVISIBLE);
		pubTime = (TextView) getView().findViewById(R.id.playlist_played_time);
		pubTime.setVisibility(View.INVISIBLE);
		pubDate = (TextView) getView().findViewById(R.id.playlist_played_date);
		pubDate.setVisibility(View.INVISIBLE);
		
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reads the data bound at click time, so a reused row opens its current item.
				// With no next screen URL the click does nothing; sponsors open
				// SponsorInfoActivity and other items open PodcastActivity, both with the URL as
				// contentUrl.
				if (!StringUtils.isEmpty(getData().getNextScreenUrl())){
					Intent intent = new Intent();
					if(getData().isSponsor()){
						intent.setClass(context, SponsorInfoActivity.class);
						intent.putExtra("contentUrl", getData().getNextScreenUrl());
					}else{
						intent.setClass(context, PodcastActivity.class);
						intent.putExtra("contentUrl", getData().getNextScreenUrl());
					}
					
					context.startActivity(intent);
				}
			}
		};
		
		// The handler is stored as the view's tag instead of being set as its click listener.
		getView().setTag(clickListener);
		
	}

	@Override
	public void update(Handler handler, PodcastItem data) {
		super.update(handler, data);

		// The background and name colors are reset first because the row may last have shown a
		// sponsor with ad colors.
		getView().setBackgroundColor(Color.TRANSPARENT);
		name.setTextColor(nameColors);
		artist.setTextColor(nameColors);
		
		name.setText(data.getShowName());
		artist.setText(data.getDisplayArtist());
		
		// The fields hide when the item is a sponsor or when date and time are both empty; either
		// one being present is enough to show them.
		if (data.isSponsor() || (StringUtils.isEmpty(data.getPublicationDate()) && StringUtils.isEmpty(data.getPublicationTime()))) {
			publishedLabel.setVisibility(View.INVISIBLE);
			pubDate.setVisibility(View.INVISIBLE);
			pubTime.setVisibility(View.INVISIBLE);
			
			if(data.getAdBgColor() != null){
				getView().setBackgroundColor(data.getAdBgColor());
			}
			if(data.getAdColor() != null){
				name.setTextColor(data.getAdColor());
				artist.setTextColor(data.getAdColor());
			}
			
		} else {
			publishedLabel.setVisibility(View.VISIBLE);
			pubDate.setVisibility(View.VISIBLE);
			pubTime.setVisibility(View.VISIBLE);
			pubDate.setText(data.getPublicationDate());
			pubTime.setText(data.getPublicationTime());
			
			if (data.getTextColor() != null) {
				int color = data.getTextColor();
				publishedLabel.setTextColor(color);
				pubDate.setTextColor(color);
				pubTime.setTextColor(color);
				name.setTextColor(color);
				artist.setTextColor(color);
			}
		} 
		
		// An uncached cover shows the no_cover placeholder while ImageUtils loads the image. The
		// callback notifies the listener with whatever item the row holds when it runs, and only
		// if the cache then has a bitmap.
		if (data.getCoverImageCache().isCached()) {
			podcastBitmap.setImageBitmap(data.getCoverImageCache().getBitmap());
		} else {
			podcastBitmap.setImageResource(R.drawable.no_cover);
			ImageUtils.updateImage(handler, data.getCoverImageCache(), data.getCoverImageUrl(), new Runnable() {
				public void run() {
					if ((listItemUpdateListener != null) && getData().getCoverImageCache().getBitmap() != null) {
						listItemUpdateListener.onItemUpdate(getData());
					}
				}
			});

		}
	}

}
