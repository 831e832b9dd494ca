/*
 * Shows one song's details. onCreate reads a content URL from the launching intent and fetches the
 * song's info asynchronously. When the info arrives, it fills the labels, cover, album list and
 * review, and enables the play, video, buy and favorites buttons to match. Network callbacks hand
 * their UI work to a Handler made on the UI thread. The songInfo field starts as an empty SongInfo
 * and is replaced by the fetched one. Lyrics, buy, play, video and favorite all read that field,
 * so they see real data only after the fetch has succeeded.
 */
package com.mirabex;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.Lyrics;
import com.mirabex.api.SongInfo;
import com.mirabex.favorites.FavoriteSong;
import com.norvazo.api.AsyncCallback;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class SongActivity extends RecordActivity {
	public static final String PARAMETER_CONTENT_URL = "contentUrl";

	private static final String ALBUM_SONGS_CAPTION = "Album Songs:";
	private static final String ALBUM_REVIEW_CAPTION = "Album Review:";
	private static final String LYRICS_CAPTION = "Lyrics:";
	private static final String ALBUM_SONGS_LIST_BEGIN = "<div style=\" font-size:14pt; margin-left: 10px; margin-bottom: 15px; \"> ";
	private static final String ALBUM_SONGS_LIST_END = "</div>";

	private SongInfo songInfo;
	private String songUrl;
	private Button loadLyricsButton;
	private WebView lyricsWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty placeholder until the fetched info replaces it in onResult.
		songInfo = new SongInfo();
		final Intent intent = getIntent();
		songUrl = intent.getStringExtra(PARAMETER_CONTENT_URL);

		loadLyricsButton = (Button) findViewById(R.id.song_layout_loadlyrics);
		loadLyricsButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(final View view) {
				showLyrics();
			}
		});

		lyricsWebView = (WebView) findViewById(R.id.song_layout_lyrics);
		lyricsWebView.setBackgroundColor(Color.TRANSPARENT);

		// Made here on the UI thread, so Runnables posted to it from the callback run on that
		// thread and may touch views.
		final Handler songInfoHandler = new Handler();
		showProgressDialog();

		MirabexHttpUtils.getSongInfo(songUrl,
				new AsyncCallback<SongInfo>(SongInfo.template) {
					@Override
					public void onResult(final List<SongInfo> result) {
						// Only the first element of the result list is used.
						songInfo = result.get(0);
						songInfoHandler.post(new Runnable() {
							public void run() {
								// The same handler is passed on to update, which hands it to
								// loadCover.
								update(songInfoHandler);
								hideProgressDialog();
							}
						});
					}

					@Override
					public void onError(final String message,
							final Throwable throwable) {
						hideProgressDialog();
						LogFactory.get().e(SongActivity.class, message,
								throwable);
					}
				});

		findViewById(R.id.song_background_layout).setVisibility(View.GONE);
		findViewById(R.id.song_pause_layout).setVisibility(View.GONE);
	}

	protected void showLyrics() {
		final Handler handler = new Handler();

		// Kept so the error path can put the original caption back after the temporary
		// "Loading..." text.
		final CharSequence label = loadLyricsButton.getText();
		// Disabling the button first stops a second request from starting while this one is in
		// flight.
		loadLyricsButton.setEnabled(false);
		loadLyricsButton.setText("Loading...");

		MirabexHttpUtils.getLyrics(songInfo.getLyricsUrl(),
				new AsyncCallback<Lyrics>(Lyrics.template) {
					@Override
					public void onResult(final List<Lyrics> result) {
						handler.post(new Runnable() {
							public void run() {
								String lyricsInfo = getLyricsHTML(result.get(0)
										.getLyrics());
								// No base URL or history URL is given; the lyrics block from
								// getLyricsHTML is wrapped by getHtmlInfo before loading.
								lyricsWebView.loadDataWithBaseURL(null, getHtmlInfo(lyricsInfo),
										"text/html", "UTF-8", null);

								// On success the button is removed and the web view takes its
								// place; on error the button is re-enabled instead.
								loadLyricsButton.setVisibility(View.GONE);
								lyricsWebView.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void onError(final String message,
							final Throwable throwable) {
						LogFactory.get().e(SongActivity.class, message,
								throwable);
						// The button comes back, so the user can try again.
						handler.post(new Runnable() {
							public void run() {
								loadLyricsButton.setText(label);
								loadLyricsButton.setEnabled(true);
							}
						});
					}
				});
	}

	@Override
	protected void onBuyButtonClick() {
		super.onBuyButtonClick();

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// update enables the buy button only when this merchant URL is non-empty.
		intent.setData(Uri.parse(songInfo.getMerchantSongUrl()));
		startActivity(intent);
	}

	@Override
	protected void startSong(final int position) {
		// The requested position is ignored: the base class is told to start position 0, then an
		// audio play is logged with the station and song id.
		super.startSong(0);
		MirabexHttpUtils.logSongInfo(MirabexHttpUtils.LogAction.AUDIO, Kernel.get()
				.getStationId(), songInfo.getSongId());
	}

	@Override
	protected String getSourceUrl() {
		return songInfo.getAudioSrc();
	}

	@Override
	protected FavoriteSong getFavorite() {
		final FavoriteSong res = new FavoriteSong();
		res.setItemId(songInfo.getSongId());
		res.setName(songInfo.getDisplaySong());
		res.setTagType(MirabexHttpUtils.TAG_SONG);
		// Stamped with the current time, in the format held by fullTimeFormatter.
		res.setFullTime(FavoriteSong.fullTimeFormatter.format(new Date()));
		return res;
	}

	private void update(final Handler songInfoHandler) {
		songName.setText(songInfo.getDisplaySong());
		setUpTitle(songInfo.getDisplaySong());

		songArtist.setText(songInfo.getDisplayArtist());
		// The artist and album labels are revealed only when there is text to go with them.
		if (StringUtils.isNotEmpty(songInfo.getDisplayArtist())) {
			showArtistLabel();
		}

		songAlbum.setText(songInfo.getAlbumName());
		if (StringUtils.isNotEmpty(songInfo.getAlbumName())) {
			showAlbumLabel();
		}

		// The album song list comes first and the review after it; the list part is an empty
		// string when the album has no song list.
		String info = getAlbumSongsHTML(songInfo);
		info += getAlbumReviewHTML(songInfo);
		showAdditionalInfo(info);

		loadCover(songInfoHandler, songInfo.getCoverImageCache(),
				songInfo.getCoverSrc());

		playButton.setEnabled(songInfo.hasAudio());
		videoButton.setEnabled(songInfo.hasVideo());
		addToFavoritesButton.setEnabled(!disableFavorites);

		if (StringUtils.isNotEmpty(songInfo.getMerchantSongUrl())) {
			buyButton.setEnabled(true);
		} else {
			buyButton.setEnabled(false);
		}

		// Only a status of exactly 1 shows the button. Any other value makes it INVISIBLE, which
		// still keeps its space in the layout.
		if (songInfo.getLyricsStatus() == 1) {
			loadLyricsButton.setVisibility(View.VISIBLE);
		} else {
			loadLyricsButton.setVisibility(View.INVISIBLE);
		}
	}

	private String getAlbumReviewHTML(final SongInfo song) {
		return getHtmlBlock(ALBUM_REVIEW_CAPTION, song.getAlbumReview());
	}

	private String getAlbumSongsHTML(final SongInfo song) {
		final List<String> albumSongs = song.getAlbumSongs();
		// A missing list adds nothing, while an empty list still emits the caption and an empty
		// list block.
		if (albumSongs == null) {
			return "";
		}

		final StringBuilder resultBuilder = new StringBuilder();

		resultBuilder.append(String.format("<div style=\" color: white; font-size:13pt; margin-bottom:8px; text-shadow: black 0.1em 0.1em 0.1em \">%s</div>",
				ALBUM_SONGS_CAPTION));
		resultBuilder.append(ALBUM_SONGS_LIST_BEGIN);

		// Numbering starts at 1 and the current song is bold, e.g. songs [A, B] with current B
		// give "1. A<br><b>2. B</b><br>". Titles are HTML-escaped, and a null entry prints as
		// "null".
		for (int i = 0; i < albumSongs.size(); i++) {
			// Compares against the songInfo field, not the song argument; update passes the field,
			// so both are the same object.
			if (songInfo.getDisplaySong().equals(albumSongs.get(i))) {
				resultBuilder.append(String.format("<b>%s. %s</b><br>", i + 1,
						TextUtils.htmlEncode(String.valueOf(albumSongs.get(i)))));
			} else {
				resultBuilder.append(String.format("%s. %s<br>", i + 1,
						TextUtils.htmlEncode(String.valueOf(albumSongs.get(i)))));
			}
		}

		resultBuilder.append(ALBUM_SONGS_LIST_END);

		return resultBuilder.toString();
	}

	private String getLyricsHTML(final String lyrics) {
		return getHtmlBlock(LYRICS_CAPTION, lyrics);
	}

	private void stopBeforeVideo() {
		// A song is stopped only if one is playing; the radio is stopped either way.
		if (playingStatus == PLAYING_SONG) {
			stopSong();
		}
		stopRadio();
	}

	@Override
	protected void onVideoButtonClick() {
		stopBeforeVideo();
		showProgressDialog();
		// The direct video link is looked up on a new thread, off the UI thread, and openVideo
		// then starts the player with it.
		new Thread(new Runnable() {
			public void run() {
				openVideo();
			}
		}).start();
	}

	private void openVideo() {
		// Turns the stored video source into the link that VideoPlay receives under URI_PARAMETER.
		final String url = Kernel.get().getDirectVideoLink(
				songInfo.getVideoSrc());

		final Intent intent = new Intent(getApplicationContext(),
				VideoPlay.class);

		intent.putExtra(VideoPlay.URI_PARAMETER, url);
		startActivity(intent);
		// The video play is logged after the player activity has been started.
		MirabexHttpUtils.logSongInfo(MirabexHttpUtils.LogAction.VIDEO, Kernel.get()
				.getStationId(), songInfo.getSongId());
		hideProgressDialog();
	}
}
