/*
 * List row for a podcast favorite: initLayout finds the views once and applies the station text
 * color, and update fills them from each bound podcast. A check box mirrors the podcast's delete
 * mark in both directions. A click handler toggles that box while it is visible and otherwise
 * opens the playlist screen for the podcast.
 */
package com.mirabex.favorites;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mirabex.Kernel;
import com.mirabex.PlaylistActivity;
import com.mirabex.R;
import com.mirabex.playlists.MirabexPlaylist;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemUpdateListener;

public class FavoritePodcastListItem extends ListItem<FavoritePodcast> {
		private TextView playlistNameTextView;	
		private TextView additionalInfo;
		private CheckBox deleteCheckBox;	
		public FavoritePodcastListItem(Context context,
				ListItemUpdateListener<FavoritePodcast> listItemUpdateListener) {
			super(context, listItemUpdateListener);		
		}

		@Override
		protected int getItemLayoutId() {
			return R.layout.airkastplaylist_item;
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
			// Needs Kernel.get() and its station profile at layout time; Color.parseColor throws
			// on a color string it cannot read.
			int textColor = Color.parseColor(Kernel.get()
					.getStationProfile().getRadioScreenTextColor());
			playlistNameTextView = (TextView) getView().findViewById(R.id.playlist_name);
			playlistNameTextView.setTextColor(textColor);
			additionalInfo = (TextView)getView().findViewById(R.id.aircastItem_additionalInfo);
			additionalInfo.setVisibility(View.VISIBLE);
			additionalInfo.setTextColor(textColor);
			
			deleteCheckBox =(CheckBox)getView().findViewById(R.id.playlist_item_checkToDelete);
			deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Writes to the podcast bound at the moment the box changes, read through
					// getData().
					getData().setMarkedForDelete(isChecked);
				}
			});			
			View.OnClickListener clickListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// While the box is shown, a click only toggles it, and the listener above then
					// flips the delete mark.
					if(deleteCheckBox.getVisibility() == View.VISIBLE){
						deleteCheckBox.toggle();
					} else {
						Intent intent = new Intent(context, PlaylistActivity.class);
						intent.putExtra("contentId", MirabexPlaylist.ID_PODCAST_CONTENT);
						intent.putExtra("podcastName", getData().getName());
						intent.putExtra("contentUrl", getData().getNextScreenUrl());
						context.startActivity(intent);
					}
				}
			};
			// Kept as the view's tag; this class does not register it with setOnClickListener.
			getView().setTag(clickListener);
			
		}
		@Override
		public void update(Handler handler, FavoritePodcast data) {
			super.update(handler, data);	
			
			playlistNameTextView.setText(getData().getName());
			
			additionalInfo.setText(getData().getUpdatedAt());		
			
			// Restores the box for the newly bound podcast; CheckBox calls its listener only when
			// the state actually changes.
			deleteCheckBox.setChecked(getData().isMarkedForDelete());			
			
			// Per-item color from parseList overrides the station color; it is 0 when the list had
			// no color, and the station color stays.
			if (data.getTextColor() != 0) {
				playlistNameTextView.setTextColor(data.getTextColor());
				additionalInfo.setTextColor(data.getTextColor());
			}
		}
}
