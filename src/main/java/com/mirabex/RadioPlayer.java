/*
 * Runs one radio station on screen: it loads the station profile over HTTP, shows a splash with
 * animated text, and then starts the stream through the media service accessor kept by Kernel. An
 * AutomaticSongFetcher reports each new song, and onSongChanged then downloads the song's images
 * and updates the titles, lyrics page, overlay, background and panel buttons on the UI thread
 * through the shared handler. Broadcasts from the media service drive the buffering, play and stop
 * visuals, and a second receiver handles loyalty logins. On the first run, a detection loop plays
 * test streams to choose an audio mode before normal playback starts. The canPlay flag is false
 * until the splash is removed, and touch and back-key handling check it before acting.
 */
package com.mirabex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.AutomaticSongFetcher;
import com.mirabex.api.NavigationControl;
import com.mirabex.api.Song;
import com.mirabex.api.SongChangeListener;
import com.mirabex.api.StationProfile;
import com.mirabex.api.loyalty.LoyaltyLogin;
import com.mirabex.api.loyalty.LoyaltyPoints;
import com.mirabex.api.loyalty.LoyaltySiteInfo;
import com.mirabex.favorites.FavoriteBase;
import com.mirabex.favorites.FavoriteSong;
import com.mirabex.media.MediaPlayerService;
import com.mirabex.media.MediaServiceFacade;
import com.mirabex.settings.MirabexConfig;
import com.mirabex.ui.Navigation;
import com.mirabex.ui.RightPanelController;
import com.mirabex.utils.ActivityTuner;
import com.mirabex.utils.Animations;
import com.mirabex.utils.BitmapLazyLoader;
import com.mirabex.utils.CoverAnimationController;
import com.mirabex.utils.FirstTextAnimationController;
import com.mirabex.utils.LoyaltyBlockController;
import com.mirabex.utils.TouchHandler;
import com.norvazo.api.AsyncCallback;
import com.norvazo.api.IAsyncCallback;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.HttpUtils;
import com.norvazo.utils.ImageUtils;
import com.norvazo.utils.NotificationUtils;
import com.norvazo.utils.StringUtils;
import com.norvazo.utils.animation.AnimationEndAdapter;
import com.norvazo.utils.animation.AnimationItem;
import com.norvazo.utils.animation.AnimationsChain;
import com.norvazo.widget.Panel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Most work that touches the network or the media service runs on worker threads or in async
 * callbacks, and UI changes are posted back through handler, so any new UI code in those paths
 * must also go through handler.post.
 */
public class RadioPlayer extends Activity {
	public static final int STATION_INIT = 1;
	public static final int STATION_UPDATE = 2;
	static final int VIDEO_FINISHED = 10001;

	/**
	 * The %s placeholder takes the station's text colour string, for example "#FFFFFF", through
	 * String.format in applyStation.
	 */
	private static final String PAGE_START_FORMAT = "<html>"
			+ "<head>"
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
			+ "<style type=\"text/css\">"
			+ ".lyrics_text {"
			+ "color: %s; "
			+ "text-shadow: black 0.1em 0.1em 0.2em"
			+ "}"
			+ "</style>"
			+ "</head>"
			+ "<body style=\" background-color:transparent\" >"
			+ "<div class=\"lyrics_text\">";
	/**
	 * Twelve line breaks added after the lyrics, so the last lines can scroll up away from the
	 * bottom of the page.
	 */
	private static final String END_BR = "<br>" + "<br>" + "<br>" + "<br>"
			+ "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>"
			+ "<br>";
	/**
	 * Twelve line breaks added before the lyrics, so the text begins well below the top of the
	 * page.
	 */
	private static final String START_BR = "<br>" + "<br>" + "<br>" + "<br>"
			+ "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>"
			+ "<br>";

	private static final String PAGE_END = "</div>" + "</body>" + "</html>";

	public static String STATION_LOGO = "station_logo";
	public static String STATION_SPLASH = "station_splash";
	public static String STATION_BACKGROUND = "station_bg";

	/**
	 * Filled by applyStation before the song fetcher is started, so every lyrics page built in
	 * setUpLyrics carries the current station's text colour.
	 */
	private static String PAGE_START = "";
	/**
	 * A song whose background hash equals this value keeps the station background instead of
	 * triggering a new download in onSongChanged.
	 */
	private static String DEFAULT_BACKGROUND_MD5 = "a5bad1931b6dd7249694c657e3d21ca7";

	/**
	 * Set to true only in hideStationSplash; until then, taps, auto-scrolling and the back-key
	 * dialog do nothing.
	 */
	private boolean canPlay = false;

	private Panel rightPanel;

	private Handler handler;
	private ImageView logoImage;
	private TextView songNameTextView;
	private TextView artistNameTextView;
	private WebView lyricsView;
	private ScrollView mainScrollView;
	private MirabexConfig config;
	private ImageView stationSplashImage;
	private ViewGroup coverContainer;
	private AutomaticSongFetcher songFetcher;
	private CoverAnimationController coverAnimationController;
	private Song currentSong;
	private BroadcastReceiver broadcastReceiver;
	private TextView connectingTextView;
	private ImageView bufferingImageView;
	private IntentFilter intentFilter;
	private AutoScrollController autoScrollController;
	private AnimationsChain playAnimationsChain;
	private AnimationsChain stopAnimationsChain;
	private View stopImageView;
	private View playImageView;
	private TouchHandler touchHandler;
	private RightPanelController rightPanelController;
	private TextView onAirTextView;
	private ProgressDialog progressDialog;
	private BitmapLazyLoader bitmapLazyLoader;
	private TextView loadingTextView;
	private FirstTextAnimationController firstTextAnimationController;
	private LoyaltyBlockController loyaltyBlockController;
	private BroadcastReceiver loginReceiver;
	private IntentFilter loginFilter;
	private ImageView overlayImageView;
	private Bitmap background;
	/**
	 * Set by showVideo when the stream was running; onStart reads it once when the activity comes
	 * back after the video, and clears it.
	 */
	private boolean restartRadioAfterVideo = false;
	private WifiManager.WifiLock wifiLock = null;
	private BroadcastReceiver radioSettingsDetectionBroadcastReceiver;
	/**
	 * Detection plays at most this many trial streams before it falls back to the other audio
	 * mode.
	 */
	private static final int RADIO_SETTINGS_DETECTION_TRIES_COUNT = 3;
	/**
	 * After a Start broadcast, the stream must keep playing for this many milliseconds before its
	 * state is checked.
	 */
	private static final int RADIO_SETTINGS_DETECTION_TEST_PLAYING_TIME = 3000;
	/**
	 * A trial that never produces Start or Stop is stopped by a timer after this many
	 * milliseconds, and the resulting Stop broadcast releases the waiting thread.
	 */
	private static final int RADIO_SETTINGS_DETECTION_TIMEOUT = 25000;
	/**
	 * Pause in milliseconds between a failed trial and the next one.
	 */
	private static final int RADIO_SETTINGS_DETECTION_DELAY_BETWEEN_TRIES = 2000;
	/**
	 * The detection thread waits on this monitor, and the detection receiver's Start timer or Stop
	 * broadcast calls notify on it.
	 */
	protected Object radioSettingsDetectionLockObject = new Object();

	static {
		LogFactory.setLogLevel(2);
	}

	/**
	 * Teardown order: stop the stream off the UI thread, stop song polling, release scrolling,
	 * drop the login receiver registered in onStart, then shut down the media accessor, pending
	 * HTTP requests and the Wi-Fi lock taken in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogFactory.get().i(RadioPlayer.class, "RadioPlayer - onDestroy");

		new Thread(new Runnable() {
			@Override
			public void run() {
				RadioPlayer.this.stopRadio();
			}
		}).start();

		// The fetcher is only created once a station profile is applied, so it may still be null
		// if the activity closes during loading.
		if (RadioPlayer.this.getSongFetcher() != null) {
			RadioPlayer.this.getSongFetcher().stop();
		}
		getAutoScrollController().release();
		unregisterReceiver(getLoginReceiver());

		Kernel.get().getMediaServiceAccessor().onDestroy();
		HttpUtils.stopProccessingAllRequest();
		wifiLock.release();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager.setDefaultValues(this, R.xml.pref, false);
		Kernel.init(getApplicationContext());
		initLogFactory();
		boolean emailLogs = Kernel.get().getBooleanPreference(
				getApplicationContext(), R.string.pref_send_log);
		// A pending request to send logs is cleared here, so the preference is reset to false at
		// each launch.
		if (emailLogs) {
			Kernel.get().setBooleanPreference(getApplicationContext(),
					R.string.pref_send_log, false);
		}
		LogFactory.get().i(RadioPlayer.class, "RadioPlayer - onCreate");
		ActivityTuner.Tune(this);
		// Created on the UI thread, so every Runnable posted to it from a worker or callback runs
		// on the UI thread.
		handler = new Handler();
		setContentView(R.layout.main);
		config = new MirabexConfig(getApplicationContext());
		Kernel.get().setView(this);
		bitmapLazyLoader = new BitmapLazyLoader(this);
		// Default window background scaled to the screen; applyStation replaces it when the
		// station supplies its own background image.
		background = ImageUtils.loadBitmap(this, R.drawable.live, Kernel.get()
				.getScreenWidth(), Kernel.get().getScreenHeight());

		registerTouch();
		// Called for their side effects: the right panel getter also creates rightPanelController,
		// which onSongChanged and loadNavigationControl use later without a null check.
		getRightPanel();
		getCoverAnimationController();
		getLoadingTextView();
		getLoyaltyBlockController();
		// Starts the async chain profile, applyStation, splash text, end-of-splash animation,
		// detection, and then playback.
		getStationInfo(config.getStationId(), STATION_INIT);

		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Held for the activity's whole life so Wi-Fi stays on while streaming; released in
		// onDestroy.
		wifiLock = manager.createWifiLock("RadioPlayer");
		wifiLock.acquire();
	}// onCreate

	/**
	 * Passes mail and size settings from string resources to the logger, so logs can be sent by
	 * mail; "max_str" limits entries to 3000.
	 */
	private void initLogFactory() {
		LogFactory.setParameter("user", getString(R.string.log_email));
		LogFactory.setParameter("password", getString(R.string.log_pass));
		LogFactory.setParameter("address", getString(R.string.log_target));
		LogFactory.setParameter("mail_host", getString(R.string.smtp_host));
		LogFactory.setParameter("mail_port", getString(R.string.smtp_port));
		LogFactory.setParameter("smth_auth", getString(R.string.smtp_auth));
		LogFactory.setParameter("max_str", "3000");
	}

	/**
	 * The click listener reads currentSong when it fires, so it always acts on the latest song; an
	 * empty click URL makes the tap do nothing.
	 */
	public ImageView getOverlayImageView() {
		if (overlayImageView == null) {
			overlayImageView = (ImageView) findViewById(R.id.main_overlay_imageView);
			overlayImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isNotEmpty(currentSong.getOverlayClickUrl())) {
						Navigation.toWebContent(RadioPlayer.this,
								currentSong.getOverlayClickUrl(), true);
						// The click is reported with the current station id and the overlay id,
						// after the web content has been opened.
						MirabexHttpUtils.logOverlayClick(Kernel.get()
								.getStationProfile().getStationId(),
								currentSong.getOverlayId());
					}
				}
			});
		}
		return overlayImageView;
	}

	/**
	 * The zoom-out listener hands focus back to the lyrics view, and zooming in closes the right
	 * panel first so it does not cover the cover art.
	 */
	public CoverAnimationController getCoverAnimationController() {
		if (coverAnimationController == null) {
			coverAnimationController = new CoverAnimationController(this);
			coverAnimationController
					.setZoomOutCompletedListener(new Runnable() {
						@Override
						public void run() {
							if (RadioPlayer.this.getLyricsView().requestFocus()) {
								LogFactory.get().i(RadioPlayer.class, "focus ok");
							} else {
								LogFactory.get().i(RadioPlayer.class, "focus failed");
							}
						}
					});
			coverAnimationController
					.setZoomInStartListener(new Runnable() {
						@Override
						public void run() {
							if (getRightPanel().isOpen()) {
								getRightPanel().setOpen(false, true);
							}
						}
					});
		}
		return coverAnimationController;
	}

	/**
	 * The controller is also registered in Kernel so other screens reach the same instance; when
	 * its timer ends, the points are refreshed from the server.
	 */
	public LoyaltyBlockController getLoyaltyBlockController() {
		if (loyaltyBlockController == null) {
			loyaltyBlockController = new LoyaltyBlockController(this, handler);
			Kernel.get().setLoyaltyBlockController(loyaltyBlockController);
			loyaltyBlockController
					.setLoyaltyTimerListener(new LoyaltyBlockController.LoyaltyTimerListener() {
						@Override
						public void tick(long millisUntilFinished) {
						}

						@Override
						public void timerEnd(LoyaltyLogin info) {
							refreshLoyaltyCounter(info);
						}
					});
		}
		return loyaltyBlockController;
	}

	/**
	 * A valid points reply updates the loyalty block, while an invalid reply or a request error
	 * logs the member out; a reply that cannot be parsed is only logged and changes nothing.
	 */
	protected void refreshLoyaltyCounter(LoyaltyLogin info) {
		MirabexHttpUtils.getLoyaltyRefreshedPoints(info.getMemberId(),
				info.getSessionId(), Kernel.get().getStationProfile()
						.getStationId(), new IAsyncCallback() {
					@Override
					public void onResult(String result) {
						try {
							LoyaltyPoints points = new LoyaltyPoints(result);
							if (points.isValid()) {
								getLoyaltyBlockController().refresh(points);
							} else {
								getLoyaltyBlockController()
										.doInvalidSessionLogout();
							}
						} catch (JSONException e) {
							LogFactory.get().e(RadioPlayer.class,
									"can't parse loyalty points", e);
						}
					}

					@Override
					public void onError(String message, Throwable error) {
						LogFactory.get().e(RadioPlayer.class, message, error);
						getLoyaltyBlockController().doInvalidSessionLogout();
					}
				});
	}

	/**
	 * Handles the login broadcast carrying a LoyaltyLogin under "LoginInfo"; the points timer
	 * starts only if the stream is already running, otherwise the Start broadcast resumes it.
	 */
	private BroadcastReceiver getLoginReceiver() {
		if (loginReceiver == null) {
			loginReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					LogFactory.get().i(RadioPlayer.class, "recieved");
					LogFactory.get().i(RadioPlayer.class,
							"login action recieved");
					LoyaltyLogin info = (LoyaltyLogin) intent
							.getSerializableExtra("LoginInfo");
					getLoyaltyBlockController().doLogin(info);
					if (Kernel.get().getMediaServiceAccessor().isWorking()) {
						getLoyaltyBlockController().startTimer();
					}
				}
			};
		}
		return loginReceiver;
	}

	private IntentFilter getLoginFilter() {
		if (loginFilter == null) {
			loginFilter = new IntentFilter("com.mirabex.LoyaltyLoginActivity.Login");
		}
		return loginFilter;
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogFactory.get().i(RadioPlayer.class, "RadioPlayer - onStart");
		// Registered once, at the first start; unregistered at destroy.
		if (loginFilter == null) {
			registerReceiver(getLoginReceiver(), getLoginFilter());
		}
		// The media receiver is registered on every start and removed on every stop, so play and
		// buffer events are handled only while the activity is visible.
		registerReceiver(getBroadcastReceiver(), getIntentFilter());
		if (canPlay) {
			getAutoScrollController().startScrolling();
		}
		if (restartRadioAfterVideo) {
			restartRadioAfterVideo = false;
			playRadio();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogFactory.get().i(RadioPlayer.class, "RadioPlayer - onStop");
		try {
			unregisterReceiver(getBroadcastReceiver());
		} catch (Exception e) {
			LogFactory.get().e(RadioPlayer.class,
					"can't unregister broadcast reciever", e);
		}
		getAutoScrollController().restart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogFactory.get().i(RadioPlayer.class, "RadioPlayer - onResume");

		try {
			if (Kernel.get().getMediaServiceAccessor() != null
					&& Kernel.get().getMediaServiceAccessor().isReady()) {
				if (Kernel.get().getMediaServiceAccessor().state() == MediaPlayerService.STATE_BUFFERING) {
					startBufferingAnimation();
				}

				if (Kernel.get().getMediaServiceAccessor().state() == MediaPlayerService.STATE_PLAYING) {
					getOnAirTextView().setVisibility(View.VISIBLE);
				} else {
					getOnAirTextView().setVisibility(View.INVISIBLE);
				}

				if (Kernel.get().getMediaServiceAccessor().state() != MediaPlayerService.STATE_BUFFERING) {
					stopBufferingAnimation();
				}
			}
		} catch (Exception e) {
			LogFactory.get().e(RadioPlayer.class, "", e);
		}
	}

	/**
	 * With no zoomed cover, a press on the main frame toggles playback on ACTION_DOWN, while the
	 * lyrics view toggles it on ACTION_UP.
	 */
	private void registerTouch() {
		FrameLayout mainView = (FrameLayout) findViewById(R.id.frameLayout);
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handlePlayButtonClick();
					result = true;
				}
				return result;
			}
		});

		WebView lyricsView = getLyricsView();
		lyricsView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handlePlayButtonClick();
					result = true;
				}

				return result;
			}
		});
	}

	/**
	 * Used only while the cover is zoomed: a left or right swipe rotates the cover and returns
	 * true; other directions consume nothing and return false.
	 */
	protected boolean handleMainViewTouch(int direction) {
		boolean result = false;
		if (getCoverAnimationController().isCoverZoomed()) {
			if (direction == TouchHandler.DIRECTION_LEFT) {
				getCoverAnimationController().rotateLeft();
			} else if (direction == TouchHandler.DIRECTION_RIGHT) {
				getCoverAnimationController().rotateRight();
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// While the cover is zoomed, the menu key does nothing; otherwise it flips the panel open
		// or closed with animation.
		if (!getCoverAnimationController().isCoverZoomed()) {
			if (getRightPanel().isOpen()) {
				getRightPanel().setOpen(false, true);
			} else {
				getRightPanel().setOpen(true, true);
			}
		}
		// No options menu to show: the menu key only toggles the panel. A menu left
		// prepared would keep the next presses from coming here.
		return false;
	}

	/**
	 * Every song change reported by the fetcher goes to onSongChanged.
	 */
	private AutomaticSongFetcher createSongFetcher(String nextUrl) {
		AutomaticSongFetcher songFetcher = new AutomaticSongFetcher(nextUrl);
		songFetcher.addSongChangeListener(new SongChangeListener() {
			@Override
			public void onSongChange(Song currentSong) {
				onSongChanged(currentSong);
			}
		});
		return songFetcher;
	}

	private AutomaticSongFetcher getSongFetcher() {
		return songFetcher;
	}

	/**
	 * Created on first use around the main scroll view; onStart, onStop and onDestroy reuse this
	 * single instance.
	 */
	private AutoScrollController getAutoScrollController() {
		if (autoScrollController == null) {
			autoScrollController = new AutoScrollController(
					getMainScrollView());
		}
		return autoScrollController;
	}

	private ScrollView getMainScrollView() {
		if (mainScrollView == null) {
			mainScrollView = (ScrollView) findViewById(R.id.main_scrollView);
			mainScrollView.setBackgroundColor(Color.TRANSPARENT);
		}
		return mainScrollView;
	}

	/**
	 * Besides finding the panel view, the first call creates rightPanelController, so this getter
	 * must run before anything uses that controller.
	 */
	private Panel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = (Panel) findViewById(R.id.rightPanel);
			rightPanel.forceLayout();
			rightPanel.setOnPanelListener(new Panel.OnPanelListener() {
				@Override
				public void onPanelOpened(Panel panel) {
				}

				@Override
				public void onPanelClosed(Panel panel) {
				}
			});

			rightPanelController = new RightPanelController(this);
		}
		return rightPanel;
	}

	/**
	 * A tap on the splash stops the first-text animation; firstTextAnimationController is only set
	 * in applyStation, before the splash image is filled.
	 */
	private ImageView getStationSplashImage() {
		if (stationSplashImage == null) {
			stationSplashImage = (ImageView) findViewById(R.id.station_splash);
			stationSplashImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					firstTextAnimationController.stop();
				}
			});
		}
		return stationSplashImage;
	}

	private TextView getLoadingTextView() {
		if (loadingTextView == null) {
			loadingTextView = (TextView) findViewById(R.id.splash_loading);
			loadingTextView.setTypeface(Typeface.create("Helvetica",
					Typeface.NORMAL));
		}
		return loadingTextView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getCoverAnimationController().isCoverZoomed()) {

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				touchHandler = new TouchHandler(ev);
				touchHandler.setTouchListener(new Runnable() {
					// Fires when the handler detects a swipe, which handleMainViewTouch turns into
					// a rotation.
					@Override
					public void run() {
						handleMainViewTouch(touchHandler.getDirection());
					}
				});
				touchHandler.setClickListener(new Runnable() {
					// A plain tap on the zoomed cover zooms out, checked again in case the zoom
					// ended during the gesture.
					@Override
					public void run() {
						if (getCoverAnimationController().isCoverZoomed()) {
							getCoverAnimationController().zoomOut();
						}
					}
				});
				return true;
			}

			if (ev.getAction() == MotionEvent.ACTION_MOVE
					|| ev.getAction() == MotionEvent.ACTION_UP) {
				// touchHandler is set by the preceding DOWN, which this method consumes only while
				// zoomed.
				touchHandler.newEventHappens(ev);
				return true;
			}
		}

		// Without a zoomed cover, events reach the frame and lyrics listeners set in
		// registerTouch.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isRadioPlaying() {
		return Kernel.get().getMediaServiceAccessor().isWorking();
	}

	/**
	 * Stopping the stream and resolving the direct video link block, so they run on a worker
	 * thread while a progress dialog is shown; if radio was playing, onStart restarts it when the
	 * video screen closes.
	 */
	public void showVideo() {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean radioPlaying = isRadioPlaying();
				if (radioPlaying) {
					restartRadioAfterVideo = true;
				}
				stopRadio();
				String uri = Kernel.get().getDirectVideoLink(
						getCurrentSong().getVideoSrc());
				Intent intent = new Intent(RadioPlayer.this, VideoPlay.class);
				intent.putExtra("uri", uri);
				hideProgressDialog();
				startActivityForResult(intent, VIDEO_FINISHED);
				MirabexHttpUtils.logLiveRadio(MirabexHttpUtils.LogAction.VIDEO, Kernel.get().getStationProfile()
						.getStationId(), currentSong.getSongId());
			}
		}).start();
	}

	/**
	 * A sponsor item is saved by its sponsor id with the sponsor tag; any other song uses its song
	 * id and the song tag, together with the current time as formatted by FavoriteSong.
	 */
	public void addCurrentToFavorites() {
		final FavoriteSong favorite = new FavoriteSong();
		if (getCurrentSong().isSponsor()) {
			favorite.setItemId(getCurrentSong().getSponsorId());
			favorite.setContentType(MirabexHttpUtils.TAG_SPONSOR);
		} else {
			favorite.setItemId(getCurrentSong().getSongId());
			favorite.setContentType(MirabexHttpUtils.TAG_SONG);
		}
		favorite.setName(getCurrentSong().getDisplaySong());
		favorite.setFullTime(FavoriteSong.fullTimeFormatter.format(new Date()));

		MirabexHttpUtils.setTag(Kernel.get().getStationId(),
				favorite.getItemId(), favorite.getContentType(),
				favorite.getFullTime(), new IAsyncCallback() {
					@Override
					public void onResult(String result) {
						LogFactory.get().i(RadioPlayer.class,
								"adding favorite: " + result);
						// The reply text decides the message; a network error is only logged and
						// shows nothing.
						if (FavoriteBase.isAddingSuccesful(result)) {
							NotificationUtils.showMessage(
									getApplicationContext(), handler,
									favorite.getName()
											+ " added to your favorites.");
						} else {
							NotificationUtils.showMessage(
									getApplicationContext(), handler,
									"Failed to add " + favorite.getName()
											+ " to your favorites.");
						}
					}

					@Override
					public void onError(String message, Throwable error) {
						LogFactory.get().e(RadioPlayer.class, message, error);
					}
				});
	}

	/**
	 * Opens the song's shop page in whatever app handles ACTION_VIEW; the panel enables this
	 * action only when the merchant URL and the song id are both present.
	 */
	public void showBuyScreen() {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(currentSong.getMerchantSongUrl()));
		startActivity(intent);
	}

	/**
	 * Works as a toggle: a logged-out user starts the login flow, and a logged-in one is logged
	 * out.
	 */
	public void showLoyalty() {
		if (!getLoyaltyBlockController().isLoggedIn()) {
			loyaltyLogIn();
		} else {
			loyaltyLogOut();
		}
	}

	protected void loyaltyLogOut() {
		getLoyaltyBlockController().doLogout();
	}

	private ImageView getLogoImage() {
		if (logoImage == null) {
			logoImage = (ImageView) findViewById(R.id.station_logo);
			// Opens the station website in a browser, but only if the profile has a non-empty
			// station URL.
			logoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (StringUtils
							.isNotEmpty(Kernel.get().getStationProfile()
									.getStationUrl())) {
						Navigation.toBrowser(RadioPlayer.this,
								Kernel.get().getStationProfile()
										.getStationUrl());
					}
				}
			});
		}
		return logoImage;
	}

	private TextView getSongNameTextView() {
		if (songNameTextView == null) {
			songNameTextView = (TextView) findViewById(R.id.main_song_name);
		}
		return songNameTextView;
	}

	private TextView getArtistNameTextView() {
		if (artistNameTextView == null) {
			artistNameTextView = (TextView) findViewById(R.id.main_artist_name);
		}
		return artistNameTextView;
	}

	private WebView getLyricsView() {
		if (lyricsView == null) {
			lyricsView = (WebView) findViewById(R.id.main_lyrics_text);
			lyricsView.setBackgroundColor(Color.TRANSPARENT);
		}
		return lyricsView;
	}

	private BroadcastReceiver getBroadcastReceiver() {
		if (broadcastReceiver == null) {
			// The plain and CLib action names are treated the same, so both playback paths drive
			// one set of visuals.
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String intentAction = intent.getAction();

					if ("com.mirabex.MediaPlayerService.Buffering".equals(intentAction) || "com.mirabex.MediaPlayerService.BufferingCLib".equals(intentAction)) {
						startBufferingAnimation();
					} else if ("com.mirabex.MediaPlayerService.Stop".equals(intentAction) || "com.mirabex.MediaPlayerService.StopCLib".equals(intentAction)) {
						stopBufferingAnimation();
						// On Stop, the spinner hides, the stop icon animates, the on-air label
						// hides and the loyalty timer pauses; Start does the reverse.
						getStopAnimationsChain().startAnimation();
						getOnAirTextView().setVisibility(View.INVISIBLE);
						getLoyaltyBlockController().stopTimer();
					} else if ("com.mirabex.MediaPlayerService.Start".equals(intentAction) || "com.mirabex.MediaPlayerService.StartCLib"
							.equals(intentAction)) {
						stopBufferingAnimation();
						getPlayAnimationsChain().startAnimation();
						getOnAirTextView().setVisibility(View.VISIBLE);
						getLoyaltyBlockController().resume();
					} else if ("com.mirabex.MediaPlayerService.BufferingStateChanged".equals(intentAction)) {
						// Both extras must exist and be Long values, or no progress is shown.
						if (intent.getExtras().containsKey("targetAmount") && intent.getExtras().containsKey("loadedAmount")) {
							long targetAmount = (Long) intent.getExtras().get("targetAmount");
							long loadedAmount = (Long) intent.getExtras().get("loadedAmount");
							updateBufferState(targetAmount, loadedAmount);
						}
					}
				}
			};
		}// if

		return broadcastReceiver;
	}// getBroadcastReceiver

	/**
	 * The percentage uses whole-number division and is capped at 100, for example 30000 of 60000
	 * gives 50, and 70000 of 60000 gives 116, shown as 100.
	 */
	protected void updateBufferState(long targetAmount, long loadedAmount) {
		TextView tv = getConnectingTextView();
		if (tv != null) {
			long percent = loadedAmount * 100 / targetAmount;
			if (percent > 100)
				percent = 100;
			tv.setText(getString(R.string.buffering_message, percent));
		}
	}

	private TextView getOnAirTextView() {
		if (onAirTextView == null) {
			onAirTextView = (TextView) findViewById(R.id.main_onAirText);
		}
		return onAirTextView;
	}

	/**
	 * Resets the connecting text to the plain message, which updateBufferState later replaces with
	 * a percentage.
	 */
	private void startBufferingAnimation() {
		getBufferingImageView().setVisibility(View.VISIBLE);
		getBufferingImageView().startAnimation(getBufferingAnimation());
		getConnectingTextView().setText(R.string.connecting_message);
		getConnectingTextView().setVisibility(View.VISIBLE);
	}

	protected void stopBufferingAnimation() {
		getBufferingImageView().clearAnimation();
		getBufferingImageView().setVisibility(View.GONE);
		getConnectingTextView().setVisibility(View.GONE);
	}

	/**
	 * Lists every media action handled by getBroadcastReceiver; any new action must be added here
	 * too or it will never arrive.
	 */
	private IntentFilter getIntentFilter() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.mirabex.MediaPlayerService.Buffering");
			intentFilter.addAction("com.mirabex.MediaPlayerService.Start");
			intentFilter.addAction("com.mirabex.MediaPlayerService.Stop");
			intentFilter.addAction("com.mirabex.MediaPlayerService.BufferingCLib");
			intentFilter.addAction("com.mirabex.MediaPlayerService.StartCLib");
			intentFilter.addAction("com.mirabex.MediaPlayerService.StopCLib");
			intentFilter.addAction("com.mirabex.MediaPlayerService.BufferingStateChanged");
		}
		return intentFilter;
	}

	/**
	 * Built again on each call; its single 500 ms fade of the splash image ends in
	 * getSplashChainEndListener.
	 */
	private AnimationsChain getEndSplashAnimationsChain() {
		List<AnimationItem> animationItems = new ArrayList<AnimationItem>(1);
		animationItems
				.add(new AnimationItem(getStationSplashImage(), Animations
						.getDisappearAnimation(500)));
		AnimationsChain chain = new AnimationsChain(animationItems,
				getSplashChainEndListener());
		return chain;
	}

	/**
	 * Two 500 ms alpha-zoom steps, from 0.5 to 0.7 and then from 0.7 to 1, built once and replayed
	 * on each Start broadcast.
	 */
	public AnimationsChain getPlayAnimationsChain() {
		if (playAnimationsChain == null) {
			List<AnimationItem> animationItems = new ArrayList<AnimationItem>();
			animationItems.add(new AnimationItem(getPlayImageView(), Animations
					.getAlphaZoomAnimation(500, true, 0.5F, 0.7F)));
			animationItems.add(new AnimationItem(getPlayImageView(), Animations
					.getAlphaZoomAnimation(500, false, 0.7F, 1F)));
			playAnimationsChain = new AnimationsChain(animationItems, null);
		}
		return playAnimationsChain;
	}

	/**
	 * Same two steps as the play chain, applied to the stop icon on each Stop broadcast.
	 */
	public AnimationsChain getStopAnimationsChain() {
		if (stopAnimationsChain == null) {
			List<AnimationItem> animationItems = new ArrayList<AnimationItem>();
			animationItems.add(new AnimationItem(getStopImageView(), Animations
					.getAlphaZoomAnimation(500, true, 0.5F, 0.7F)));
			animationItems.add(new AnimationItem(getStopImageView(), Animations
					.getAlphaZoomAnimation(500, false, 0.7F, 1F)));
			stopAnimationsChain = new AnimationsChain(animationItems, null);
		}
		return stopAnimationsChain;
	}

	private Animation getBufferingAnimation() {
		return Animations.getRotation(2000);
	}

	private View getPlayImageView() {
		if (playImageView == null) {
			playImageView = findViewById(R.id.play_button_image);
		}
		return playImageView;
	}

	public View getStopImageView() {
		if (stopImageView == null) {
			stopImageView = findViewById(R.id.stop_button_image);
		}
		return stopImageView;
	}

	public View getBufferingImageView() {
		if (bufferingImageView == null) {
			bufferingImageView = (ImageView) findViewById(R.id.buffering_button_image);
			// Alpha uses the 0 to 255 scale of ImageView.setAlpha(int), so the spinner is drawn
			// partly transparent.
			bufferingImageView.setAlpha(130);
		}
		return bufferingImageView;
	}

	/**
	 * Runs after the splash fades: removes the splash, starts scrolling, plays once audio settings
	 * are known, and tries a stored loyalty login.
	 */
	private Animation.AnimationListener getSplashChainEndListener() {
		AnimationEndAdapter result = new AnimationEndAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				hideStationSplash();
				getAutoScrollController().startScrolling();
				detectDefaultRadioSettings(new Runnable() {
					@Override
					public void run() {
						playRadio();
					}
				});
				autologinLoyalty();
			}
		};
		return result;
	}

	/**
	 * The first profile in the reply is used; any request failure goes to onNetworkError.
	 */
	private void getStationInfo(final String stationId, final int initMode) {
		MirabexHttpUtils.getStationProfile(stationId,
				new AsyncCallback<StationProfile>(StationProfile.template) {

					@Override
					public void onError(String message, Throwable error) {
						onNetworkError(message, error);
					}

					@Override
					public void onResult(List<StationProfile> resultList) {
						onStationProfileRetrieved(resultList.get(0), initMode);
					}
				});
	}

	/**
	 * Runs on the fetcher's thread, so the blocking image downloads and cover loading happen here,
	 * and only view changes are posted to the UI thread.
	 */
	protected void onSongChanged(final Song song) {
		Kernel.get().setCurrentSong(song);
		currentSong = song;
		final Bitmap newBackground;
		// A new background is downloaded only when the song has a hash that differs from
		// DEFAULT_BACKGROUND_MD5; otherwise the station background set in applyStation is kept.
		if (StringUtils.isNotEmpty(currentSong.getBackgroundMD5())
				&& !DEFAULT_BACKGROUND_MD5.equals(currentSong
						.getBackgroundMD5())) {
			newBackground = ImageUtils.getImageBitmap(currentSong
					.getBackgroundUrl());
		} else {
			newBackground = background;
		}
		// Downloaded here, off the UI thread, like the background.
		final Bitmap overlayImage = StringUtils.isNotEmpty(currentSong.getOverlayImageUrl())
				? ImageUtils.getImageBitmap(currentSong.getOverlayImageUrl()) : null;
		getCoverAnimationController().loadCoversForSong(currentSong);
		handler.post(new Runnable() {
			@Override
			public void run() {
				getSongNameTextView().setText(song.getDisplaySong());
				getArtistNameTextView().setText(song.getDisplayArtist());
				// Reads currentSong, not song, so a later change that ran before this Runnable can
				// pair the new overlay data with the image downloaded for this song.
				setUpOverlay(currentSong, overlayImage);
				rightPanelController.setBuyEnabled(StringUtils.isNotEmpty(song
						.getMerchantSongUrl())
						&& StringUtils.isNotEmpty(song.getSongId()));
				rightPanelController.setVideoEnabled(song.hasVideo());
				setUpLyrics(song);
				setBackground(newBackground);
				// The media service is told the title as "song by artist", for example "Hello by
				// Adele".
				Kernel.get()
						.getMediaServiceAccessor()
						.notifySongChanged(
								song.getDisplaySong() + " by "
										+ song.getDisplayArtist());
			}
		});
	}

	private void setBackground(Bitmap newBackground) {
		getWindow().setBackgroundDrawable(
				new BitmapDrawable(getResources(), newBackground));
	}

	/**
	 * Offsets are percentages of the screen, for example top "10" on an 800 px height gives 80 px,
	 * and right "5" on a 480 px width gives 24 px plus 35, which is 59 px; a non-numeric value
	 * makes parseInt throw NumberFormatException.
	 */
	private void setUpOverlay(Song song, Bitmap image) {
		if (StringUtils.isNotEmpty(song.getOverlayImageUrl())) {
			getOverlayImageView().setImageBitmap(image);
			getOverlayImageView().setVisibility(View.VISIBLE);
			int heightPercent = Integer.parseInt(song.getOverlayFromTop());
			int widthPercent = Integer.parseInt(song.getOverlayFromRight());
			int topMargin = heightPercent * Kernel.get().getScreenHeight()
					/ 100;
			int rightMargin = widthPercent * Kernel.get().getScreenWidth() / 100;
			int borderCompensation = 35;
			rightMargin += borderCompensation;
			getOverlayImageView().setPadding(0, topMargin, rightMargin, 0);
		} else {
			getOverlayImageView().setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Only the first back press, with no key repeat, after the splash shows the dialog;
			// before the splash is gone, back goes to the default handling.
			if (canPlay && event.getRepeatCount() == 0) {
				// Ask whether to keep playing in background or exit
				new AlertDialog.Builder(this)
						.setMessage("Continue radio in background?")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Moves the task to the background, and playback
										// continues.
										RadioPlayer.this.moveTaskToBack(true);
									}
								}).setNegativeButton("Cancel", null)
						.setNeutralButton("Exit App",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Shuts down the app through Kernel before closing this
										// screen.
										Kernel.get().exit();
										RadioPlayer.this.finish();
									}
								}).show();
				handled = true;
			}
			break;
		}
		}// switch (keyCode)

		return handled || super.onKeyDown(keyCode, event);
	}

	/**
	 * The hash argument is not read; buttons load only when the reply has a control with at least
	 * one button, and errors are only logged.
	 */
	private void loadNavigationControl(String navigationUrl,
			String navigationMd5) {
		MirabexHttpUtils.getNavigation(navigationUrl,
				new AsyncCallback<NavigationControl>(NavigationControl.template) {
					@Override
					public void onError(String message, Throwable error) {
						LogFactory.get().e(RadioPlayer.class, message, error);
					}

					@Override
					public void onResult(List<NavigationControl> resultList) {
						if (resultList != null && resultList.size() > 0) {
							final NavigationControl control = resultList.get(0);
							if (control.getNavigationButtonDatas() != null
									&& control.getNavigationButtonDatas().size() > 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										rightPanelController
												.loadButtons(control);
									}
								});
							}
						}
					}
				});
	}

	/**
	 * Closes the panel, stops the stream and song polling, and then fetches the new station in
	 * update mode, which plays it at once instead of showing a splash.
	 */
	public void updateStation(String stationId) {
		getRightPanel().setOpen(false, true);
		closeRadioStation();
		getStationInfo(stationId, STATION_UPDATE);
	}

	private void closeRadioStation() {
		stopRadio();
		getSongFetcher().stop();
	}

	/**
	 * A current profile, when given, drives what plays and what is shown, while the navigation and
	 * splash in init mode still come from the initial profile.
	 */
	protected void applyStation(final StationProfile initialStationProfile,
			final StationProfile currentStationProfile, final int initMode) {
		final StationProfile profile;
		if (currentStationProfile != null) {
			profile = currentStationProfile;
		} else {
			profile = initialStationProfile;
		}

		Kernel.get().setStationProfile(profile);
		LogFactory.setParameter("mail_theme",
				MirabexHttpUtils.formatLoggerTheme(
						getString(R.string.log_theme_template),
						profile.getStationId()));
		// The lazy loader takes a cache key and a hash and the URL, so an unchanged hash can reuse
		// a stored image instead of downloading it again.
		final Bitmap stationLogoBitmap = bitmapLazyLoader.loadBitmap(
				STATION_LOGO, STATION_LOGO, profile.getLogoMD5(),
				profile.getLogoUrl());
		final Bitmap stationBackground = bitmapLazyLoader.loadBitmap(
				STATION_BACKGROUND, STATION_BACKGROUND,
				profile.getBackgroundMD5(), profile.getBackgroundURL());
		// A station without a background image keeps the bundled default loaded in onCreate.
		if (stationBackground != null) {
			background = stationBackground;
		}
		Kernel.get().setStationLogo(stationLogoBitmap);
		PAGE_START = String.format(PAGE_START_FORMAT,
				profile.getRadioScreenTextColor());
		// The previous fetcher is replaced here, which is why closeRadioStation must stop it
		// before a station update.
		songFetcher = createSongFetcher(profile.getNextUrl());
		songFetcher.start();

		handler.post(new Runnable() {
			@Override
			public void run() {
				getLogoImage().setImageBitmap(stationLogoBitmap);
				getSongNameTextView().setTextColor(
						Color.parseColor(profile.getRadioScreenTextColor()));
				getArtistNameTextView().setTextColor(
						Color.parseColor(profile.getRadioScreenTextColor()));
				setBackground(background);
			}
		});

		switch (initMode) {
		case STATION_INIT: {
			loadNavigationControl(initialStationProfile.getNavigationURL(),
					initialStationProfile.getNavigationMD5());
			final Bitmap stationSplashBitmap = bitmapLazyLoader.loadBitmap(
					STATION_SPLASH, STATION_SPLASH,
					initialStationProfile.getWideSplashMd5(),
					initialStationProfile.getWideSplashUrl());
			handler.post(new Runnable() {
				@Override
				public void run() {
					getStationSplashImage()
							.setImageBitmap(stationSplashBitmap);
				}
			});
			// When the first-text animation ends, it starts the splash fade, which leads on to
			// playback.
			firstTextAnimationController = new FirstTextAnimationController(
					this, handler, getLoadingTextView(), profile,
					new Runnable() {
						@Override
						public void run() {
							getEndSplashAnimationsChain().startAnimation();
						}
					});
			handler.post(new Runnable() {
				@Override
				public void run() {
					firstTextAnimationController.start();
				}
			});
			break;
		}
		// The splash is already gone after the first station, so an update goes straight to
		// playback.
		case STATION_UPDATE: {
			playRadio();
			break;
		}
		}
	}

	/**
	 * When settings were detected on an earlier run, this just calls detectedListener; otherwise
	 * it shows a dialog that cannot be cancelled, tries the proxy audio mode first, and runs the
	 * blocking trials on a new thread.
	 */
	private void detectDefaultRadioSettings(final Runnable detectedListener) {
		boolean detected = Kernel.get().getBooleanPreference(
				getApplicationContext(), R.string.pref_radio_settings_detected);
		if (!detected) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog = new ProgressDialog(RadioPlayer.this);
					progressDialog.setCancelable(false);
					progressDialog
							.setMessage(getString(R.string.detecting_radio_settings));
					progressDialog.show();
				}
			});
		} else {
			detectedListener.run();
			return;
		}
		Kernel.get().setPreference(getApplicationContext(),
				getString(R.string.pref_audio_mode),
				Integer.toString(MediaServiceFacade.RTSPPROXY_AUDIO_MODE));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mirabex.MediaPlayerService.Start");
		intentFilter.addAction("com.mirabex.MediaPlayerService.Stop");
		intentFilter.addAction("com.mirabex.MediaPlayerService.StartCLib");
		intentFilter.addAction("com.mirabex.MediaPlayerService.StopCLib");
		// This receiver only wakes the waiting trial thread and is unregistered once detection
		// ends.
		registerReceiver(getRadioSettingsDetectionBroadcastReceiver(),
				intentFilter);
		new Thread(new Runnable() {
			@Override
			public void run() {
				tryDetectRadioSettings(RADIO_SETTINGS_DETECTION_TRIES_COUNT,
						new Runnable() {
							@Override
							public void run() {
								// Unregistering and dismissing the dialog run before
								// detectedListener, so the trial receiver is gone before real
								// playback starts.
								unregisterReceiver(getRadioSettingsDetectionBroadcastReceiver());
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										progressDialog = null;
									}
								});
								detectedListener.run();
							}
						});
			}
		}).start();
	}

	/**
	 * Blocks the calling thread: each trial plays, waits for the receiver or the 25 s timeout,
	 * then reads the state and stops; with three failed trials it switches to CLib mode on the
	 * last, after two 2 s pauses.
	 */
	private void tryDetectRadioSettings(final int leftTries,
			final Runnable detectedListener) {
		playRadio();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				RadioPlayer.this.stopRadio();
			}
		}, RADIO_SETTINGS_DETECTION_TIMEOUT);
		synchronized (radioSettingsDetectionLockObject) {
			try {
				radioSettingsDetectionLockObject.wait();
			} catch (InterruptedException e) {
			}
		}// synchronized
		// The timer is cancelled so it cannot stop a later trial or real playback.
		timer.cancel();
		// The state is read before stopRadio, because stopping would always report stopped.
		final int state = Kernel.get().getMediaServiceAccessor().state();
		stopRadio();
		// Success saves the detected flag so later launches skip detection and keep the audio mode
		// chosen.
		if (state == MediaPlayerService.STATE_PLAYING) {
			Kernel.get().setBooleanPreference(getApplicationContext(),
					R.string.pref_radio_settings_detected, true);
			detectedListener.run();
		} else {
			// On the last failed trial, the CLib mode is saved and marked as detected without
			// testing it.
			if (leftTries == 1) {
				Kernel.get().setPreference(getApplicationContext(),
						getString(R.string.pref_audio_mode),
						Integer.toString(MediaServiceFacade.CLIB_AUDIO_MODE));
				Kernel.get().setBooleanPreference(getApplicationContext(),
						R.string.pref_radio_settings_detected, true);
				detectedListener.run();
			} else {
				try {
					Thread.sleep(RADIO_SETTINGS_DETECTION_DELAY_BETWEEN_TRIES);
				} catch (InterruptedException e) {
				}
				tryDetectRadioSettings(leftTries - 1, detectedListener);
			}
		}
	}

	private BroadcastReceiver getRadioSettingsDetectionBroadcastReceiver() {
		if (radioSettingsDetectionBroadcastReceiver == null) {
			radioSettingsDetectionBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String intentAction = intent.getAction();
					// Start waits a further 3 s before waking the trial, so a stream that stops at
					// once reports a stopped state instead of a false success.
					if ("com.mirabex.MediaPlayerService.Start"
							.equals(intentAction)
							|| "com.mirabex.MediaPlayerService.StartCLib"
									.equals(intentAction)) {
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								synchronized (radioSettingsDetectionLockObject) {
									radioSettingsDetectionLockObject.notify();
								}
							}
						}, RADIO_SETTINGS_DETECTION_TEST_PLAYING_TIME);
					} else if ("com.mirabex.MediaPlayerService.Stop".equals(intentAction)
							|| "com.mirabex.MediaPlayerService.StopCLib"
									.equals(intentAction)) {
						synchronized (radioSettingsDetectionLockObject) {
							radioSettingsDetectionLockObject.notify();
						}
					}
				}
			};
		}
		return radioSettingsDetectionBroadcastReceiver;
	}

	/**
	 * In update mode, or when the profile has no default station, meaning an empty id or "0", this
	 * profile is applied directly; otherwise the saved station, or else the default one, is
	 * fetched and applied over it.
	 */
	protected void onStationProfileRetrieved(final StationProfile profile,
			final int initMode) {
		if (initMode == STATION_UPDATE
				|| StringUtils.isEmpty(profile.getDefaultStationId())
				|| "0".equals(profile
						.getDefaultStationId())) {
			applyStation(profile, null, initMode);
			return;
		}
		MirabexHttpUtils.getStationProfile(
				StringUtils.isNotEmpty(Kernel.get().getSavedStationId()) ? Kernel
						.get().getSavedStationId() : profile
						.getDefaultStationId(),
				new AsyncCallback<StationProfile>(StationProfile.template) {
					@Override
					public void onError(String message, Throwable error) {
						onNetworkError(message, error);
					}

					@Override
					public void onResult(List<StationProfile> resultList) {
						applyStation(profile, resultList.get(0), initMode);
					}
				});
	}

	/**
	 * Removing the begin_screen view also tells onNetworkError that the splash is gone.
	 */
	protected void hideStationSplash() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				canPlay = true;
				View splashContainer = findViewById(R.id.begin_screen);
				ViewGroup vg = (ViewGroup) splashContainer.getParent();
				vg.removeView(splashContainer);
				getAutoScrollController().startScrolling();
			}
		});
	}

	/**
	 * A NullPointerException picks the out-of-range message and any other error the connection
	 * message; with the splash still shown the text replaces the loading label, and after it a
	 * dialog offers to close the screen.
	 */
	protected void onNetworkError(final String message, final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogFactory.get().e(RadioPlayer.class, "json error", error);
				String text;
				if (error instanceof NullPointerException) {
					text = getString(R.string.network_error_netwrok_not_in_range);
				} else {
					text = getString(R.string.network_error_problem_getting_connection);
				}
				if (findViewById(R.id.begin_screen) == null) {
					final String finalText = text + " \n" + getString(R.string.restart_app);
					new AlertDialog.Builder(RadioPlayer.this)
							.setMessage(finalText)
							.setCancelable(true)
							.setPositiveButton(R.string.restart_app_exit_btn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											RadioPlayer.this.finish();
										}
									})
							.setNegativeButton(
									R.string.restart_app_continue_btn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					getLoadingTextView().setText(text);
				}
			}
		});// handler.post
	}

	public Song getCurrentSong() {
		return currentSong;
	}

	/**
	 * Runs on the calling thread, so UI code calls it from a worker thread.
	 */
	protected void stopRadio() {
		Kernel.get().getMediaServiceAccessor().stop();
	}

	protected void playRadio() {
		// The play call runs on its own thread and uses the stream URL of the station in Kernel
		// when it runs.
		new Thread(new Runnable() {

			@Override
			public void run() {
					Kernel.get().getMediaServiceAccessor()
					   .play(Kernel.get().getStationProfile().getStationStreamUrl());
				}
		}).start();
	}

	/**
	 * Ignored until the splash is gone; a zoomed cover only zooms out, a stopped stream plays, and
	 * a buffering or playing one stops; any other state is ignored.
	 */
	protected void handlePlayButtonClick() {
		if (canPlay) {
			if (getCoverAnimationController().isCoverZoomed()) {
				getCoverAnimationController().zoomOut();
			} else {
				final int state = Kernel.get().getMediaServiceAccessor().state();
				if (state == MediaPlayerService.STATE_STOPPED) {
					playRadio();
				} else if (state == MediaPlayerService.STATE_BUFFERING
						|| state == MediaPlayerService.STATE_PLAYING) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							stopRadio();
						}
					}).start();
				}
			}
		}
	}

	/**
	 * A backslash and the character after it become one line break, for example "a\nb" written
	 * with a real backslash becomes "a<br>b"; every other character is copied unchanged.
	 */
	private void setUpLyrics(Song song) {
		String lyrics = song.getLyrics();
		final StringBuilder lyricsBuilder = new StringBuilder(PAGE_START);
		lyricsBuilder.append(START_BR);
		int i = 0;
		while (i < lyrics.length()) {
			char ch = lyrics.charAt(i);
			if (ch != '\\') {
				lyricsBuilder.append(ch);
			} else {
				lyricsBuilder.append("<br>");
				i++;
			}
			i++;
		}
		lyricsBuilder.append(END_BR);
		lyricsBuilder.append(PAGE_END);
		// Loaded with no base URL as UTF-8 HTML, and the page is rebuilt for each song.
		getLyricsView()
				.loadDataWithBaseURL(null, lyricsBuilder.toString(), "text/html", "UTF-8", null);
		getLyricsView().reload();
		if (canPlay) {
			getAutoScrollController().startScrolling();
		}
	}

	/**
	 * Runs only when a login name is saved, and sends the saved password with it; the points timer
	 * starts only if the stream is already running.
	 */
	private void autologinLoyalty() {
		String name = Kernel.get().getPreference(this.getApplicationContext(),
				"login");
		String pass = Kernel.get().getPreference(this.getApplicationContext(),
				"password");

		if (!StringUtils.isEmpty(name)) {
			MirabexHttpUtils.getLoyaltyLogin(Kernel.get().getStationId(), name,
					pass, new IAsyncCallback() {
						@Override
						public void onResult(String result) {
							LoyaltyLogin loyaltyLogin;
							try {
								loyaltyLogin = new LoyaltyLogin(result);
								getLoyaltyBlockController().doLogin(loyaltyLogin);
								if (Kernel.get().getMediaServiceAccessor()
										.isWorking()) {
									System.out.println("start timer");
									getLoyaltyBlockController().startTimer();
								}
							} catch (JSONException e) {
								LogFactory.get().e(RadioPlayer.class,
										"can't parse login info", e);
							}
						}

						@Override
						public void onError(String message, Throwable error) {
							LogFactory.get().e(RadioPlayer.class, message,
									error);
						}
					});
		}
	}

	/**
	 * Fetches the loyalty site info and opens the login screen with it; a login broadcast that
	 * matches the login filter is then handled by getLoginReceiver.
	 */
	protected void loyaltyLogIn() {
		MirabexHttpUtils.getLoyaltySite(Kernel.get().getStationId(),
				new IAsyncCallback() {
					@Override
					public void onResult(String result) {
						LoyaltySiteInfo info;
						try {
							info = new LoyaltySiteInfo(result);
							Intent intent = new Intent();
							intent.setClass(RadioPlayer.this,
									LoyaltyLoginActivity.class);
							intent.putExtra("loyaltySiteInfoParameter", info);
							startActivity(intent);
						} catch (JSONException e) {
							LogFactory.get().e(RadioPlayer.class,
									"can't parse service response", e);
						}
					}

					@Override
					public void onError(String message, Throwable error) {
						LogFactory.get().e(RadioPlayer.class, message, error);
					}
				});
	}

	public TextView getConnectingTextView() {
		if (connectingTextView == null) {
			connectingTextView = (TextView) findViewById(R.id.main_connectingTextView);
		}
		return connectingTextView;
	}

	public ViewGroup getCoverContainer() {
		if (coverContainer == null) {
			coverContainer = (ViewGroup) findViewById(R.id.main_CoverContainer);
		}
		return coverContainer;
	}

	/**
	 * The dialog is created once and reused until hideProgressDialog clears the field; the
	 * detection dialog uses the same field.
	 */
	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.loading_please_wait));
		}
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
