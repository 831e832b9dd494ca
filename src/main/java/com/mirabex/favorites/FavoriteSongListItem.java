/*
 * List row for a song favorite that also acts as a Checkable by delegating to its delete check
 * box. initLayout finds the views, applies the station text color and wires the box to the bound
 * song's delete mark. update fills the text, restores the box, and shows the cached cover or a
 * placeholder while the image loads. A click handler kept in the view's tag toggles the box when
 * it is shown and otherwise opens the song or podcast screen chosen by content type.
 */
package com.mirabex.favorites;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.Kernel;
import com.mirabex.PodcastActivity;
import com.mirabex.R;
import com.mirabex.SongActivity;
import com.norvazo.utils.ImageUtils;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemUpdateListener;

public class FavoriteSongListItem extends ListItem<FavoriteSong> implements Checkable{

	private ImageView cover;
	private TextView name;
	private TextView artist;
	private TextView playedDate;
	private TextView playedTime;
	private TextView playedAt;
	private CheckBox checkToDelete;
	
	private View.OnClickListener clickListener;

	/**
	 * The Checkable methods need initLayout to have run first, because checkToDelete is null until
	 * then.
	 */
	@Override
	public boolean isChecked() {
		return checkToDelete.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		checkToDelete.setChecked(checked);
	}

	@Override
	public void toggle() {
		checkToDelete.toggle();
	}	
	
	public FavoriteSongListItem(Context context, ListItemUpdateListener<FavoriteSong> updateListener)
	{
		super(context, updateListener);
	}
	
	@Override
	protected int getItemLayoutId() {
		return R.layout.play_list_item;
	}
	
	@Override
	protected int getNotSelectedResourseId(){
		return 0;
	}
	
	@Override
	protected int getSelectedResourseId(){
		return 0;
	}
	
	@Override
	protected void initLayout(){
		int textColor = Color.parseColor(Kernel.get()
				.getStationProfile().getRadioScreenTextColor());		
		cover = (ImageView) getView().findViewById(R.id.playlist_jewel_case);
		name = (TextView) getView().findViewById(R.id.playlist_songName);
		name.setTextColor(textColor);
		
		artist = (TextView) getView().findViewById(R.id.playlist_artist);
		artist.setTextColor(textColor);
		
		playedAt = (TextView)getView().findViewById(R.id.playlist_playedAt);
		playedAt.setTextColor(textColor);
		// Fixed label; the date and time views start empty until update fills them.
		playedAt.setText("Added: ");
		
		playedTime = (TextView) getView().findViewById(R.id.playlist_played_time);
		playedTime.setText("");
		playedTime.setTextColor(textColor);
		
		playedDate = (TextView) getView().findViewById(R.id.playlist_played_date);
		playedDate.setText("");
		playedDate.setTextColor(textColor);
		
		
		checkToDelete = (CheckBox)getView().findViewById(R.id.playlist_item_checkToDelete);		
		
		checkToDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getData().setMarkedForDelete(isChecked);
			}
		});
		
		clickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// While the box is visible, the click only flips it, and the listener above
				// updates the delete mark.
				if(checkToDelete.getVisibility() == View.VISIBLE){
					checkToDelete.toggle();
				} else {
					Intent generalIntent = null;
					if(getData().getContentType() == FavoriteSong.CONTENT_PODCAST){
						generalIntent = new Intent(context, PodcastActivity.class);
						generalIntent.putExtra("contentUrl", getData().getNextScreenUrl());					
					} else if(getData().getContentType() == FavoriteSong.CONTENT_SONG){
						generalIntent = new Intent(context, SongActivity.class);
						generalIntent.putExtra("contentUrl", getData().getNextScreenUrl());
					} else {
						// Any content type other than 0 or 1 throws here, inside the click
						// handler.
						throw new RuntimeException("not implemented yet");
					}
					// Every opened screen gets disableFavorites=true along with its contentUrl.
					generalIntent.putExtra("disableFavorites", true);
					context.startActivity(generalIntent);
				}
			}
			
		};
		// Stored as the view's tag; this class does not register it with setOnClickListener.
		getView().setTag(clickListener);
	}
	
	@Override
	public void update(Handler handler, FavoriteSong data) {
		super.update(handler, data);
		name.setText(data.getName());
		artist.setText(data.getArtist());
		playedDate.setText(data.getAddedDate());
		playedTime.setText(data.getAddedTime());
		// Restores the box from the newly bound song; the listener fires only when the state
		// changes, and it then writes that same value back.
		checkToDelete.setChecked(data.isMarkedForDelete());
		if (data.getCoverImageCache().isCached()) {
			cover.setImageBitmap(data.getCoverImageCache().getBitmap());
		} else {
			// The placeholder shows first while ImageUtils.updateImage loads into the song's
			// cache. The callback re-reads getData() when it runs, so it notifies for whichever
			// song is bound then, and only once a bitmap exists.
			cover.setImageResource(R.drawable.no_cover);
			ImageUtils.updateImage(handler, data
					.getCoverImageCache(), data.getCoverSrc(),
			new Runnable() {
				@Override
				public void run() {
					if (listItemUpdateListener != null
							&& getData().getCoverImageCache()
									.getBitmap() != null) {
						listItemUpdateListener
								.onItemUpdate(getData());
					}
				}
			});
		}
		
		// Unlike the podcast row, there is no zero check here, so these calls always replace the
		// station color set in initLayout with the song's textColor.
		name.setTextColor(data.getTextColor());
		artist.setTextColor(data.getTextColor());
		playedDate.setTextColor(data.getTextColor());
		playedTime.setTextColor(data.getTextColor());
		playedAt.setTextColor(data.getTextColor());
	}
}
