/*
 * Shows one scrollable list whose content is picked by the content id in the launching intent:
 * root menu, podcasts, a podcast's episodes, tweets, stations, recently played, most played or
 * popular songs, or the user's favorites. Each case builds a data accessor for the given URL, a
 * list item creator and an adapter, puts the adapter in the ListView and starts a fetch. Request
 * listeners then drive the progress bar and, for paged lists, the "more" footer button. The
 * podcast and favorites lists also get an edit button that toggles edit mode on the adapter.
 * Meanwhile the playlist background image is loaded and applied to the window through the
 * main-thread handler.
 */
package com.mirabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.mirabex.api.Podcast;
import com.mirabex.api.PodcastItem;
import com.mirabex.api.Song;
import com.mirabex.api.SongListTemplate;
import com.mirabex.api.Station;
import com.mirabex.api.Tweet;
import com.mirabex.favorites.FavoriteListItemCreator;
import com.mirabex.favorites.FavoritePodcast;
import com.mirabex.favorites.FavoritePodcastListItemCreator;
import com.mirabex.favorites.FavoriteSong;
import com.mirabex.favorites.FavoriteSponsor;
import com.mirabex.favorites.FavoriteSponsorListItemCreator;
import com.mirabex.favorites.FavoritesDataAccessor;
import com.mirabex.favorites.FavoritesDataAdapter;
import com.mirabex.favorites.FavoritesPodcastsDataAccessor;
import com.mirabex.favorites.FavoritesSponsorsDataAccessor;
import com.mirabex.favorites.ISupportEditMode;
import com.mirabex.playlists.MirabexPlaylist;
import com.mirabex.playlists.MirabexPlaylistItemCreator;
import com.mirabex.playlists.MirabexPlaylistsDataAccessor;
import com.mirabex.playlists.SongDataAccessor;
import com.mirabex.playlists.SongListItemCreator;
import com.mirabex.playlists.StationListItem;
import com.mirabex.playlists.StationsDataAccessor;
import com.mirabex.playlists.TwitterDataAccessor;
import com.mirabex.playlists.TwitterListItemCreator;
import com.mirabex.playlists.podcast.PodcastDataAccessor;
import com.mirabex.playlists.podcast.PodcastDataAdapter;
import com.mirabex.playlists.podcast.PodcastItemDataAccessor;
import com.mirabex.playlists.podcast.PodcastItemListItemCreator;
import com.mirabex.playlists.podcast.PodcastListItemCreator;
import com.mirabex.utils.ActivityTuner;
import com.mirabex.utils.BitmapLazyLoader;
import com.norvazo.api.IAsyncCallback;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.LayoutUtils;
import com.norvazo.widget.SeparatedListAdapter;
import com.norvazo.widget.list.DataAccessor;
import com.norvazo.widget.list.DataAdapter;
import com.norvazo.widget.list.FetchableDataAdapter;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemCreator;
import com.norvazo.widget.list.RequestListener;

public class PlaylistActivity extends Activity
{
	/*
	 * Activity parameters
	 */
	public static final String CONTENT_ID_PARAMETER = "contentId";
	/**
	 * Key for the URL string that every accessor built below is given as its source.
	 */
	public static final String CONTENT_URL_PARAMETER = "contentUrl";
	/**
	 * Read only for podcast content, where its value becomes the list title.
	 */
	public static final String TITLE_PARAMETER = "podcastName";

	/*
	 * Fields
	 */
	private int contentId;
	/**
	 * These views are filled lazily by their getters, which also configure them on first use, so
	 * read them through the getters rather than the fields.
	 */
	private ListView listView;
	private TextView playlistTitle;
	private Button fetchNextButton;
	private LinearLayout footer;
	private View favouritesHeader;
	private ProgressBar progressBar;
	private Button editButton;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on that thread even
	 * when loadBackground runs on a worker thread.
	 */
	private Handler handler;
	private static final String PLAYLIST_BACKGROUND = "playlist_background";

	/**
	 * Called either on the main thread when the image is cached or on a worker thread otherwise,
	 * so the window change is always posted through the handler instead of being made directly.
	 */
	private void loadBackground(BitmapLazyLoader lazyLoader)
	{
		// A null result means no bitmap could be produced, and the window background is then left
		// as it is.
		Bitmap background = lazyLoader.loadBitmap(PLAYLIST_BACKGROUND, PLAYLIST_BACKGROUND, Kernel.get().getStationProfile().getPlaylistBackgroundMD5(), Kernel.get().getStationProfile().getPlaylistBackgroundURL());

		if (background != null)
		{
			// Both target dimensions use the screen width, so the image becomes a square; on a
			// 720-pixel-wide screen it is scaled to 720 by 720 whatever its original shape.
			background = Bitmap.createScaledBitmap(background, Kernel.get().getScreenWidth(), Kernel.get().getScreenWidth(), true);
			final Bitmap scaledBackground = background;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), scaledBackground));
				}
			});
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must exist before loadBackground runs below, since that method posts to it.
		handler = new Handler();
		ActivityTuner.Tune(this);
		setContentView(R.layout.playlist);

		BitmapLazyLoader lazyLoader = new BitmapLazyLoader(getApplicationContext());
		// A cached image is loaded right away; otherwise the load, which may need the network URL,
		// runs on a new thread.
		if (lazyLoader.isCached(PLAYLIST_BACKGROUND, Kernel.get().getStationProfile().getPlaylistBackgroundMD5()))
		{
			loadBackground(lazyLoader);
		}
		else
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					loadBackground(lazyLoader);
				}
			}).start();
		}

		setUpBackButton();

		Intent intent = getIntent();
		// With no extra the root list is shown.
		contentId = intent.getIntExtra(CONTENT_ID_PARAMETER, MirabexPlaylist.ID_ROOT);

		// Called for its side effect: the first lookup hides the progress bar before any fetch can
		// show it.
		getProgressBar();

		String data = intent.getStringExtra(CONTENT_URL_PARAMETER);

		LogFactory.get().i(PlaylistActivity.class, data);

		// Footers are added before fetchData sets the adapter, and getListView adds the common
		// header on first use, so both are in place before any setAdapter call. An unknown id only
		// logs a warning, leaving the title and list unset.
		switch (contentId)
		{
			case MirabexPlaylist.ID_PODCAST_CONTENT:
				getListTitle().setText(intent.getStringExtra(TITLE_PARAMETER));
				getListView().addFooterView(getFooter(), null, true);
				fetchData(getPodcastContentAdapter(data));
				break;
			case MirabexPlaylist.ID_TWITTER:
				getListTitle().setText(getString(R.string.title_twitter));
				// Twitter gets a paging request listener but no footer in the list, so its footer
				// is toggled without being shown.
				fetchData(getTwitterAdapter(data));
				break;
			case MirabexPlaylist.ID_RECENTLY_PLAYED:
				getListTitle().setText(getString(R.string.title_recently_played));
				getListView().addFooterView(getFooter(), null, true);
				fetchData(getRecentlyPlayedAdapter(data, Kernel.get().getStationId()));
				break;
			case MirabexPlaylist.ID_PODCASTS:
				getListTitle().setText(getString(R.string.title_podcasts));
				showEditButton();
				fetchData(getPodcastListAdapter(data, Kernel.get().getStationId()));
				break;
			case MirabexPlaylist.ID_STATIONS:
				getListTitle().setText(getString(R.string.title_stations));
				getListView().addFooterView(getFooter(), null, true);
				fetchData(getStationsAdapter(data));
				break;
			case MirabexPlaylist.ID_MOST_POPULAR_FAVORITES:
				getListTitle().setText(getString(R.string.title_most_popular_favorites));
				getListView().addFooterView(getFooter(), null, true);
				fetchData(getMostPopularFavoritesAdapter(data, Kernel.get().getStationId()));
				break;
			case MirabexPlaylist.ID_MOST_PLAYED:
				getListTitle().setText(getString(R.string.title_most_played));
				getListView().addFooterView(getFooter(), null, true);
				fetchData(getMostPlayedAdapter(data, Kernel.get().getStationId()));
				break;
			case MirabexPlaylist.ID_ROOT:
				getListTitle().setText(getString(R.string.title_root));
				fetchData(getRootAdapter(data));
				break;
			case MirabexPlaylist.ID_MY_FAVORITES:
				getListTitle().setText(getString(R.string.title_favorites));
				showEditButton();
				// Favorites bypass fetchData: their header must be added after the common header
				// and before setAdapter, and the returned SeparatedListAdapter is fetched
				// directly.
				SeparatedListAdapter favoritesDataAdapter = getFavouritesAdapter(data, Kernel.get().getStationId());
				getListView().addHeaderView(getFavoritesHeader(), null, false);
				getListView().setAdapter(favoritesDataAdapter);
				favoritesDataAdapter.fetch();
				break;
			default:
				LogFactory.get().w(PlaylistActivity.class, "Not Implemented: " + contentId);
				break;
		}
	}

	/**
	 * Only the podcast and favorites cases call this, so the label switches below cover just those
	 * two ids.
	 */
	private void showEditButton()
	{
		editButton = (Button)findViewById(R.id.playlist_editButton);
		editButton.setVisibility(View.VISIBLE);
		setupEditButtonText(editButton);
		editButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Headers were added to the list, so ListView wraps the adapter; unwrapping yields
				// the adapter built in onCreate. The cast expects it to implement ISupportEditMode
				// and throws ClassCastException if it does not.
				Adapter adapter = ((WrapperListAdapter)getListView().getAdapter()).getWrappedAdapter();
				ISupportEditMode supportEditMode = (ISupportEditMode)adapter;
				if(supportEditMode != null)
				{
					// Leaving edit mode restores the idle label; entering it shows "Done" for
					// podcasts and "Delete" for favorites, since leaving favorites edit mode
					// deletes the selected entries.
					if(supportEditMode.getEditMode() == true)
					{
						disableEditMode(supportEditMode);
						setupEditButtonText(editButton);
					}
					else
					{
						enableEditMode(supportEditMode);

						switch (contentId)
						{
							case MirabexPlaylist.ID_PODCASTS:
								editButton.setText("Done");
								break;
							case MirabexPlaylist.ID_MY_FAVORITES:
								editButton.setText("Delete");
								break;
							default:
								break;
						}
					}
				}
			}
		});
	}

	/**
	 * Sets the label used while not editing; other ids leave the button text untouched.
	 */
	private void setupEditButtonText(Button button)
	{
		switch (contentId)
		{
			case MirabexPlaylist.ID_PODCASTS:
				button.setText("Edit Favorites");
				break;
			case MirabexPlaylist.ID_MY_FAVORITES:
				button.setText("Edit");
				break;
			default:
				break;
		}
	}

	protected void enableEditMode(ISupportEditMode supportEditMode)
	{
		LogFactory.get().i(PlaylistActivity.class, "enabling edit mode");
		// The notify makes the list rebuild its rows so they reflect the new edit flag.
		supportEditMode.setEditMode(true);
		supportEditMode.notifyDataSetChanged();
	}

	/**
	 * For favorites, leaving edit mode deletes the selected entries, then waits one second and
	 * refetches all sections; the refetch is not tied to the delete callback. Podcasts only drop
	 * the flag and redraw.
	 */
	protected void disableEditMode(ISupportEditMode supportEditMode)
	{
		LogFactory.get().i(PlaylistActivity.class, "disabling edit mode");
		if(supportEditMode instanceof FavoritesDataAdapter)
		{
			FavoritesDataAdapter favoritesDataAdapter = (FavoritesDataAdapter)supportEditMode;
			deleteSelectedFavorites(favoritesDataAdapter);
			favoritesDataAdapter.setEditMode(false);
			try
			{
				// The pause runs on whatever thread calls this; here it is the click handler on
				// the main thread.
				Thread.sleep(1000, 0);
			}
			catch (InterruptedException e)
			{
				LogFactory.get().e(PlaylistActivity.class, "interrupted", e);
			}
			favoritesDataAdapter.fetch();
		}
		else if(supportEditMode instanceof PodcastDataAdapter)
		{
			PodcastDataAdapter podcastDataAdapter = (PodcastDataAdapter)supportEditMode;
			podcastDataAdapter.setEditMode(false);
			podcastDataAdapter.notifyDataSetChanged();
		}
	}

	private TextView getListTitle()
	{
		if (playlistTitle == null)
		{
			playlistTitle = (TextView)findViewById(R.id.playlist_title);
		}
		return playlistTitle;
	}

	/**
	 * First call finds the list, adds the common non-selectable header and installs a click
	 * router; every later call returns the same instance.
	 */
	private ListView getListView()
	{
		if (listView == null)
		{
			listView = (ListView)findViewById(R.id.playlist_items);
			listView.setFooterDividersEnabled(false);
			listView.addHeaderView(getCommonHeader(), null, false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Rows carry their own click behaviour as an OnClickListener in the view tag;
					// a row with any other tag, or none, ignores the click.
					Object listenerObject = view.getTag();
					if (listenerObject instanceof View.OnClickListener)
					{
						((View.OnClickListener)listenerObject).onClick(view);
					}
				}
			});
		}
		return listView;
	}

	/**
	 * The first lookup hides the bar, so it is visible only between a request's start and its
	 * completion or error.
	 */
	private ProgressBar getProgressBar()
	{
		if (progressBar == null)
		{
			progressBar = (ProgressBar)findViewById(R.id.playlist_progressBar);
			progressBar.setVisibility(View.GONE);
		}
		return progressBar;
	}

	/**
	 * The click listener is bound to the adapter of the first call; later calls return the cached
	 * button and ignore their argument, including the null passed from onError. Only adapters that
	 * are DataAdapters load a next page.
	 */
	private Button getNextButton(final BaseAdapter dataAdapter)
	{
		if (fetchNextButton == null)
		{
			fetchNextButton = (Button)getFooter().findViewById(R.id.listFooter_fetchNext);
			fetchNextButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (dataAdapter instanceof DataAdapter<?>)
					{
						DataAdapter<?> adapter = (DataAdapter<?>)dataAdapter;
						adapter.fetchNext();
					}
				}
			});
		}
		return fetchNextButton;
	}

	private BaseAdapter getTwitterAdapter(String url)
	{
		TwitterListItemCreator twitterItemCreator = new TwitterListItemCreator(this);
		TwitterDataAccessor twitterDataAccessor = new TwitterDataAccessor(url);
		// The tweet template is passed to the adapter together with the accessor and the row
		// creator.
		DataAdapter<Tweet> twitterAdapter = new DataAdapter<Tweet>(this, twitterDataAccessor, twitterItemCreator, Tweet.template);

		twitterAdapter.setRequestListener(createCommonRequestListener(twitterAdapter, twitterDataAccessor));

		return twitterAdapter;
	}

	private BaseAdapter getStationsAdapter(String url)
	{
		StationsDataAccessor dataAccessor = new StationsDataAccessor(url);
		// Rows are StationListItem views built by an inline creator that hands them the creator's
		// context and update listener.
		DataAdapter<Station> dataAdapter = new DataAdapter<Station>(this, dataAccessor, new ListItemCreator<Station>(this)
		{
			@Override
			public ListItem<Station> create()
			{
				return new StationListItem(getContext(), getUpdateListener());
			}
		}, Station.template);
		dataAdapter.setRequestListener(createCommonRequestListener(dataAdapter, dataAccessor));
		return dataAdapter;
	}

	private BaseAdapter getPodcastListAdapter(String url, String stationId)
	{
		PodcastListItemCreator podcastItemCreator = new PodcastListItemCreator(this);
		PodcastDataAccessor podcastDataAccessor = new PodcastDataAccessor(url, stationId);
		PodcastDataAdapter podcastAdapter = new PodcastDataAdapter(this, podcastDataAccessor, podcastItemCreator, Podcast.template);

		// The podcast list uses the plain listener: no footer, only the progress bar.
		podcastAdapter.setRequestListener(createCommonRequestListener());

		return podcastAdapter;
	}

	private BaseAdapter getRootAdapter(String url)
	{
		MirabexPlaylistItemCreator mirabexPlaylistItemCreator = new MirabexPlaylistItemCreator(this);
		DataAccessor<MirabexPlaylist> mirabexPlaylistDataAccessor = new MirabexPlaylistsDataAccessor(url);
		DataAdapter<MirabexPlaylist> rootAdapter = new DataAdapter<MirabexPlaylist>(this, mirabexPlaylistDataAccessor, mirabexPlaylistItemCreator, MirabexPlaylist.template);

		rootAdapter.setRequestListener(createCommonRequestListener());

		return rootAdapter;
	}

	private BaseAdapter getPodcastContentAdapter(String url)
	{
		DataAccessor<PodcastItem> podcastItemDataAccessor = new PodcastItemDataAccessor(url);
		PodcastItemListItemCreator podcastItemListItemCreator = new PodcastItemListItemCreator(this);
		DataAdapter<PodcastItem> podcastItemAdapter = new DataAdapter<PodcastItem>(this, podcastItemDataAccessor, podcastItemListItemCreator, PodcastItem.template);

		podcastItemAdapter.setRequestListener(createCommonRequestListener(podcastItemAdapter, podcastItemDataAccessor));

		return podcastItemAdapter;
	}

	private BaseAdapter getRecentlyPlayedAdapter(String url, String stationId)
	{
		// The song template comes from the accessor and is passed on to the adapter, so both use
		// the same instance.
		SongDataAccessor recentlyPlayedAccessor = new SongDataAccessor(SongListTemplate.createRecentlyPlayedSongTemplate(), url, stationId);
		SongListItemCreator recentlyPlayedCreator = new SongListItemCreator(this);
		// Recently played rows show play titles; the popular lists below turn them off.
		recentlyPlayedCreator.setShowPlayTitles(true);

		DataAdapter<Song> recentlyPlayedAdapter = new DataAdapter<Song>(this, recentlyPlayedAccessor, recentlyPlayedCreator, recentlyPlayedAccessor.getTemplate());
		recentlyPlayedAdapter.setRequestListener(createCommonRequestListener(recentlyPlayedAdapter, recentlyPlayedAccessor));
		return recentlyPlayedAdapter;
	}

	private BaseAdapter getMostPopularFavoritesAdapter(String url, String stationId)
	{
		// Uses the same popular-song template and settings as the most played list, differing only
		// in the URL passed in.
		return getMostPlayedAdapter(url, stationId);
	}

	private BaseAdapter getMostPlayedAdapter(String url, String stationId)
	{
		SongDataAccessor popularSongsAccessor = new SongDataAccessor(SongListTemplate.createPopularSongTemplate(), url, stationId);
		SongListItemCreator popularSongsCreator = new SongListItemCreator(this);
		popularSongsCreator.setShowPlayTitles(false);

		DataAdapter<Song> popularSongsAdapter = new DataAdapter<Song>(this, popularSongsAccessor, popularSongsCreator, popularSongsAccessor.getTemplate());
		popularSongsAdapter.setRequestListener(createCommonRequestListener(popularSongsAdapter, popularSongsAccessor));
		return popularSongsAdapter;
	}

	/**
	 * Sections are added in a fixed order: favorite podcasts, songs (titled as podcast shows when
	 * the station profile has podcasts), then sponsors. Only the combined adapter gets a request
	 * listener; the section adapters have none.
	 */
	private SeparatedListAdapter getFavouritesAdapter(String url, String stationId)
	{
		FavoritesDataAdapter favoritesAdapter = new FavoritesDataAdapter(this);
		favoritesAdapter.addSection(getString(R.string.favtitle_podcasts), getFavoritesPodcastsAdapter(url, stationId));
		String songAndPodcastTitle;
		if (Kernel.get().getStationProfile().hasPodcast())
		{
			songAndPodcastTitle = getString(R.string.favtitle_podcast_show);
		}
		else
		{
			songAndPodcastTitle = getString(R.string.favtitle_song);
		}
		favoritesAdapter.addSection(songAndPodcastTitle, getFavoritesSongsAdapter(url, stationId));
		favoritesAdapter.addSection(getString(R.string.favtitle_sponsors), getFavoritesSponsorsAdapter(url, stationId));

		favoritesAdapter.setRequestListener(createCommonRequestListener());
		return favoritesAdapter;
	}

	private void deleteSelectedFavorites(FavoritesDataAdapter favoritesDataAdapter)
	{
		// Both callbacks only log; nothing in the list reacts to the outcome of the delete.
		IAsyncCallback resultListener = new IAsyncCallback()
		{
			@Override
			public synchronized void onResult(String result)
			{
				LogFactory.get().i(PlaylistActivity.class, result);
			}

			@Override
			public synchronized void onError(String message, Throwable exception)
			{
				LogFactory.get().e(PlaylistActivity.class, message, exception);
			}
		};
		favoritesDataAdapter.deleteSelectedFavorites(resultListener );
	}

	private View getFavoritesHeader()
	{
		if (favouritesHeader == null)
		{
			// Cached so the same header view is reused; it is added as non-selectable.
			favouritesHeader = (LinearLayout)LayoutUtils.loadLayout(this, R.layout.favorites_header);
		}
		return favouritesHeader;
	}

	private View getCommonHeader()
	{
		// Inflates a new view on each call; getListView calls it only once, when the list is first
		// set up.
		return LayoutUtils.loadLayout(this, R.layout.playlist_header);
	}

	private void fetchData(BaseAdapter adapter)
	{
		getListView().setAdapter(adapter);

		// Every adapter passed here must implement FetchableDataAdapter, or this cast throws
		// ClassCastException.
		FetchableDataAdapter fetchableDataAdapter = (FetchableDataAdapter)adapter;

		fetchableDataAdapter.fetch();
	}

	/**
	 * Used for lists without paging: it only shows the progress bar while a request runs and hides
	 * it on completion or error.
	 */
	private RequestListener createCommonRequestListener()
	{
		RequestListener result = new RequestListener()
		{
			@Override
			public void onRequestStart()
			{
				getProgressBar().setVisibility(View.VISIBLE);
			}

			@Override
			public void onRequestComplete()
			{
				getProgressBar().setVisibility(View.GONE);
			}

			@Override
			public void onError(String errorMessage, Throwable exception)
			{
				getProgressBar().setVisibility(View.GONE);
			}
		};
		return result;
	}

	/**
	 * Used for paged lists. During a request the "more" button is disabled and shows a loading
	 * label; afterwards the footer stays visible with an enabled "more" button only if the
	 * accessor reports another page.
	 */
	private RequestListener createCommonRequestListener(final BaseAdapter dataAdapter, final DataAccessor<?> dataAccessor)
	{
		RequestListener result = new RequestListener()
		{
			@Override
			public void onRequestStart()
			{
				getNextButton(dataAdapter).setEnabled(false);
				getNextButton(dataAdapter).setText(R.string.playlist_loading_button);

				getProgressBar().setVisibility(View.VISIBLE);
			}

			@Override
			public void onRequestComplete()
			{
				if (dataAccessor.hasNext())
				{
					getNextButton(dataAdapter).setEnabled(true);
					getNextButton(dataAdapter).setText(R.string.playlist_more_button);

					getFooter().setVisibility(View.VISIBLE);
					// The footer divider is turned on the first time another page is known to
					// exist, since getListView starts with footer dividers off.
					getListView().setFooterDividersEnabled(true);
				}
				else
				{
					// INVISIBLE rather than GONE, so once the last page arrives the footer keeps
					// its space in the list without showing the button.
					getFooter().setVisibility(View.INVISIBLE);
				}

				getProgressBar().setVisibility(View.GONE);
			}

			@Override
			public void onError(String errorMessage, Throwable exception)
			{
				// Passing null relies on the button already existing from onRequestStart, which
				// created it with the real adapter.
				getNextButton(null).setEnabled(true);
				getNextButton(null).setText(R.string.playlist_more_button);

				// The footer is shown with an enabled "more" button so the user can retry the
				// request.
				getFooter().setVisibility(View.VISIBLE);

				getProgressBar().setVisibility(View.GONE);
			}
		};
		return result;
	}

	private Adapter getFavoritesSponsorsAdapter(String url, String stationId)
	{
		ListItemCreator<FavoriteSponsor> favoriteSponsorItemCreator = new FavoriteSponsorListItemCreator(this);
		DataAccessor<FavoriteSponsor> favoritesSponsorsDataAccessor = new FavoritesSponsorsDataAccessor(url, stationId);
		// None of the favorites section adapters sets a request listener; progress is reported
		// through the listener on the combined favorites adapter.
		DataAdapter<FavoriteSponsor> favoritesSponsors = new DataAdapter<FavoriteSponsor>(this, favoritesSponsorsDataAccessor,
			favoriteSponsorItemCreator, FavoriteSponsor.template);
		return favoritesSponsors;
	}

	private Adapter getFavoritesPodcastsAdapter(String url, String stationId)
	{
		ListItemCreator<FavoritePodcast> favoritePodcastItemCreator = new FavoritePodcastListItemCreator(this);
		DataAccessor<FavoritePodcast> favoritesPodcastsDataAccessor = new FavoritesPodcastsDataAccessor(url, stationId);
		DataAdapter<FavoritePodcast> favoritePodcasts = new DataAdapter<FavoritePodcast>(this, favoritesPodcastsDataAccessor, favoritePodcastItemCreator, FavoritePodcast.template);
		return favoritePodcasts;
	}

	private Adapter getFavoritesSongsAdapter(String url, String stationId)
	{
		ListItemCreator<FavoriteSong> favoriteSongItemCreator = new FavoriteListItemCreator(this);
		DataAccessor<FavoriteSong> favoritesDataAccessor = new FavoritesDataAccessor(url, stationId);
		// Unlike the other lists, this template is built by a factory call each time instead of
		// coming from a shared field.
		DataAdapter<FavoriteSong> favoriteSongs = new DataAdapter<FavoriteSong>(this, favoritesDataAccessor, favoriteSongItemCreator, FavoriteSong.createTemplate());
		return favoriteSongs;
	}

	private View getFooter()
	{
		if (footer == null)
		{
			// Starts GONE and becomes visible only when a paged request listener decides there is
			// more to load or a request fails.
			footer = (LinearLayout)LayoutUtils.loadLayout(this, R.layout.list_footer);
			footer.setVisibility(View.GONE);
		}
		return footer;
	}

	private void setUpBackButton()
	{
		// Pressing it finishes the activity, returning to whichever screen started it.
		Button backButton = (Button)findViewById(R.id.playlist_backButton);
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}
