/*
 * Shows one podcast item and plays its audio on top of RecordActivity. onCreate hides the video
 * and buy sections, reads a content URL from the launching intent and fetches the podcast info
 * under a progress dialog. The fetched item replaces the shared podcastItemInfo field, and
 * updateUI then fills the views through a Handler. The playback hooks slide the seek bar in or out
 * and start or stop the progress timer. Starting audio or pressing the video button logs the
 * action with the station id and show id.
 */
package com.mirabex;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.PodcastItemInfo;
import com.mirabex.favorites.FavoriteSong;
import com.norvazo.api.AsyncCallback;
import com.norvazo.logging.LogFactory;

import java.util.Date;
import java.util.List;

public class PodcastActivity extends RecordActivity
{

	
	/**
	 * Caption placed before the additional-info text in the HTML block that getAdditionalInfoHTML
	 * builds.
	 */
	private static final String ADDITIONAL_INFO_CAPTION = "Show Info:";
	
	/**
	 * Set to an empty PodcastItemInfo in onCreate and replaced by the first fetched item, so
	 * methods that run before the fetch finishes read that empty object.
	 */
	private PodcastItemInfo podcastItemInfo;

	
	public static final String PREF_PODCAST = "PodcastActivityPositionPref";

	private String url;
	
	public static final String PARAMETER_CONTENT_URL = "contentUrl";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		podcastItemInfo = new PodcastItemInfo();
		playButton.setText("Play");
		songAlbum.setVisibility(View.INVISIBLE);
		findViewById(R.id.song_video_layout).setVisibility(View.GONE);
		findViewById(R.id.song_buy_layout).setVisibility(View.GONE);
		
		// Logged and used as the fetch URL.
		url = getIntent().getStringExtra(PARAMETER_CONTENT_URL);
		// Created on the thread that runs onCreate, so runnables posted to it run on that thread's
		// looper, whatever thread delivers the callback.
		final Handler podcastInfoHandler = new Handler();
		
		showProgressDialog();
		
		LogFactory.get().i(PodcastActivity.class, url);	

		MirabexHttpUtils.getPodcastInfo(url, new AsyncCallback<PodcastItemInfo>(PodcastItemInfo.template)
		{
			@Override
			public void onResult(List<PodcastItemInfo> result) {
				
				// Only the first item is used; an empty result list makes get(0) throw.
				podcastItemInfo = result.get(0);
				
				podcastInfoHandler.post(new Runnable() {
					
					@Override
					public void run() {
						updateUI(podcastInfoHandler);
						
						hideProgressDialog();
						
					}
				});
				
			}
			
			@Override
			public void onError(String message, Throwable throwable) {
				// The dialog is dismissed and the error logged, leaving the views in the state
				// onCreate set up.
				hideProgressDialog();
				LogFactory.get().e(PodcastActivity.class, message, throwable);	
			}

		});
	}
	
	
	@Override
	protected String getSourceUrl() {
		return podcastItemInfo.getAudioSrc();
	}
	
	@Override
	protected void handleSongPlayed() {
		
		Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		slideDownAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				getSeekBar().setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		// Progress is reset and the maximum is set to the player's duration before the timer
		// starts, so the bar's range matches the track from zero.
		getSeekBar().setProgress(0);
		getSeekBar().setSecondaryProgress(0);
		getSeekBar().setMax(Kernel.get().getMediaServiceAccessor().getNativeDuration());
		startProgressPlayTimer();
		// The listener makes the bar visible when this animation starts, so the bar slides in.
		getSeekBar().startAnimation(slideDownAnimation);

		super.handleSongPlayed();
	}
	
	@Override
	protected void handleSongStopped() {
		super.handleSongStopped();

		// The bar is set to GONE only when the slide-out ends, so it stays visible while it
		// animates away.
		Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
		slideDownAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				getSeekBar().setVisibility(View.GONE);
			}
		});
		stopProgressPlayTimer();
		getSeekBar().startAnimation(slideDownAnimation);
		
		playButton.setText("Play");
	}
	@Override
	protected FavoriteSong getFavorite() {
		FavoriteSong song = new FavoriteSong();
		song.setItemId(podcastItemInfo.getPodcastShowId());
		song.setName(podcastItemInfo.getShowName());
		song.setTagType(MirabexHttpUtils.TAG_PODCAST);
		// Stamps the favorite with the time it is created, using FavoriteSong's shared formatter.
		song.setFullTime(FavoriteSong.fullTimeFormatter.format(new Date()));
		return song;
	}
	
	@Override
	protected void onVideoButtonClick() {
		super.onVideoButtonClick();
		
		// Logs a VIDEO action for this show after the base class has handled the click.
		MirabexHttpUtils.logPodcastInfo(MirabexHttpUtils.LogAction.VIDEO, Kernel.get().getStationId(), podcastItemInfo.getPodcastShowId());

	}
	@Override
	protected void startSong(int index) {
		super.startSong(index);
		MirabexHttpUtils.logPodcastInfo(MirabexHttpUtils.LogAction.AUDIO, Kernel.get().getStationId(), podcastItemInfo.getPodcastShowId());

	}
	private void updateUI(Handler podcastInfoHandler) {
		
		songName.setText(podcastItemInfo.getShowName());
		songArtist.setText(podcastItemInfo.getDisplayArtist());

		showAdditionalInfo(getAdditionalInfoHTML());
	
		loadCover(podcastInfoHandler, podcastItemInfo.getCoverImageCache(), podcastItemInfo.getCoverSrc());
		// Play is enabled only when the fetched item reports that it has audio.
		playButton.setEnabled(podcastItemInfo.hasAudio());
		addToFavoritesButton.setEnabled(!disableFavorites);
		setUpTitle(podcastItemInfo.getShowName());

	}
	
	private String getAdditionalInfoHTML() {
		StringBuilder additionalInfoHTML = new StringBuilder();
		additionalInfoHTML.append(getHtmlBlock(ADDITIONAL_INFO_CAPTION, podcastItemInfo.getAdditionalInfo()));
		
		return additionalInfoHTML.toString();
	}

	
}
