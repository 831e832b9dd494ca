/*
 * Shows one podcast show in a list with its name, its update time and a checkbox that tags it as a
 * favorite on the server. initLayout finds the views, colors them from the station profile, and
 * wires up the checkbox and the click handler; update fills them for each item. A click toggles
 * the checkbox while it is visible, and otherwise opens PlaylistActivity for the show's episodes.
 * Ticking or unticking the box sends a set-tag or delete-tag request and keeps the podcast's tag
 * id in step with the answer.
 */
package com.mirabex.playlists.podcast;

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
import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.Podcast;
import com.mirabex.favorites.FavoriteAddingResult;
import com.mirabex.favorites.FavoriteBase;
import com.mirabex.favorites.FavoriteDeletingResult;
import com.mirabex.playlists.MirabexPlaylist;
import com.norvazo.api.IAsyncCallback;
import com.norvazo.logging.LogFactory;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemUpdateListener;

import java.util.Date;

public class PodcastPlaylistItem extends ListItem<Podcast> {
	private TextView playlistNameTextView;
	private TextView additionalInfo;
	private CheckBox tagCheckBox;

	public PodcastPlaylistItem(Context context, ListItemUpdateListener<Podcast> updateListener) {
		super(context, updateListener);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.podcast_playlist_item;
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
		// Color.parseColor throws IllegalArgumentException if the profile's color string cannot be
		// parsed.
		int textColor = Color.parseColor(Kernel.get().getStationProfile().getRadioScreenTextColor());
		playlistNameTextView = (TextView) getView().findViewById(R.id.playlist_name);
		
		playlistNameTextView.setTextColor(textColor);

		additionalInfo = (TextView) getView().findViewById(R.id.aircastItem_additionalInfo);
		additionalInfo.setVisibility(View.VISIBLE);
		additionalInfo.setTextColor(textColor);

		tagCheckBox = (CheckBox) getView().findViewById(R.id.playlist_item_checkToDelete);

		// The box is cleared before its listener is attached, so resetting it sends no tag
		// request.
		if (tagCheckBox.isChecked())
			tagCheckBox.setChecked(false);

		tagCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				handleChecking(isChecked);
			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleViewClick();
			}
		};

		getView().setTag(clickListener);
	}

	protected void handleViewClick() {
		// The adapter's edit mode makes the checkbox visible. A tap then toggles it, which runs
		// handleChecking through the listener.
		if (tagCheckBox.getVisibility() == View.VISIBLE) {
			tagCheckBox.toggle();
		} else {
			Intent intent = new Intent(context, PlaylistActivity.class);
			// PlaylistActivity lists the show's episodes for the podcast content id.
			intent.putExtra("contentId", MirabexPlaylist.ID_PODCAST_CONTENT);
			intent.putExtra("podcastName", getData().getName());
			intent.putExtra("contentUrl", getData().getNextScreenUrl());
			
			context.startActivity(intent);
		}
	}

	@Override
	public void update(Handler handler, Podcast data) {
		super.update(handler, data);
		playlistNameTextView.setText(getData().getName());
		additionalInfo.setText(getData().getUpdatedAt());
		// setChecked fires the listener only on a change, and the new state then matches isTagged,
		// so handleChecking sends no request.
		tagCheckBox.setChecked(getData().isTagged());
		// The item's text color replaces the profile color set in initLayout.
		playlistNameTextView.setTextColor(data.getTextColor());
		additionalInfo.setTextColor(data.getTextColor());
	}

	private void handleChecking(boolean isChecked) {
		// Requests are sent only when the checkbox differs from the current tag state, so repeated
		// events with the same value are ignored. The callbacks write to the podcast ticked here,
		// not to the one a reused row shows by then.
		final Podcast podcast = getData();
		if (!podcast.isTagged() && isChecked) {
			// fake value, otherwise multiple calls will happen; set before the request, whose
			// callback may run first
			podcast.setTagId(Podcast.FAKE_TAG);
			// The tag is stamped with the current time, formatted by
			// FavoriteBase.fullTimeFormatter.
			MirabexHttpUtils.setTag(Kernel.get().getStationId(), podcast.getPodcastId(), MirabexHttpUtils.TAG_PODCAST_BRANCH, FavoriteBase.fullTimeFormatter.format(new Date()),
					new IAsyncCallback() {

						@Override
						public void onResult(String result) {
							FavoriteAddingResult res = new FavoriteAddingResult(result);
							// Success swaps the placeholder for the server's tag id; a rejected or
							// failed request resets it to NO_TAG.
							if (res.isSuccessfull()) {
								podcast.setTagId(res.getTagId());
							} else {
								podcast.setTagId(Podcast.NO_TAG);
							}
							
						}

						@Override
						public void onError(String message, Throwable throwable) {
							LogFactory.get().e(PodcastPlaylistItem.class, message, throwable);
							podcast.setTagId(Podcast.NO_TAG);
						}
					});
		} else if (podcast.isTagged() && !isChecked) {
			final String oldTag = podcast.getTagId();
			// Cleared before the request so the row reads as untagged at once; the callbacks, which
			// may run before this method returns, restore the old tag on failure.
			podcast.setTagId(Podcast.NO_TAG);
			MirabexHttpUtils.deleteTag(Kernel.get().getStationId(), oldTag, new IAsyncCallback() {

				@Override
				public void onResult(String result) {
					FavoriteDeletingResult res = new FavoriteDeletingResult(result);
					// A rejected delete puts the saved tag id back.
					if (res.isSuccessfull()) {
						podcast.setTagId(Podcast.NO_TAG);
					} else {
						podcast.setTagId(oldTag);
					}
				}

				@Override
				public void onError(String message, Throwable throwable) {
					LogFactory.get().e(PodcastPlaylistItem.class, message, throwable);
					podcast.setTagId(oldTag);
				}
			});
		}
	}

}
