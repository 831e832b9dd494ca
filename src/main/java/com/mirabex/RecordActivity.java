/*
 * Base screen that shows one record and lets the user play a sample, pause it, turn the radio on
 * or off, add the record to favorites or send the app to the background. Subclasses supply the
 * favorite and the source URL. onCreate builds the layout, wires the buttons and registers
 * receivers for the media service's start, buffering and stop broadcasts, and those handlers
 * update the labels and status fields. playingStatus, pauseStatus and startState decide what each
 * click does and whether the radio is restarted when a sample ends or the screen is destroyed.
 * Receivers are kept in a list so onDestroy can unregister them all.
 */
package com.mirabex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.favorites.FavoriteBase;
import com.mirabex.favorites.FavoriteSong;
import com.mirabex.media.MediaPlayerService;
import com.mirabex.utils.ActivityTuner;
import com.mirabex.utils.BitmapLazyLoader;
import com.norvazo.api.IAsyncCallback;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.ImageCache;
import com.norvazo.utils.ImageUtils;
import com.norvazo.utils.NotificationUtils;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class RecordActivity extends Activity {
    private static final String START_RADIO = "Start Radio";
    private static final String STOP_RADIO = "Stop Radio";
    private static final String PLAYLIST_BACKGROUND = "playlist_background";
    /**
     * Intent extra key, read in onCreate with a default of false; when true, the favorites row is
     * hidden and its button gets no click handler.
     */
    public static final String PARAMETER_DISABLE_FAVORITES = "disableFavorites";

    /**
     * Values of pauseStatus. It starts at SONG_RESUMED and flips between the two in pauseSong and
     * resumeSong.
     */
    protected static final int SONG_RESUMED = 11;
    protected static final int SONG_PAUSED = 10;
    /**
     * Values of playingStatus. This class assigns only PLAYING_SONG and STOPPED_SONG; the click
     * and destroy logic branches on those two.
     */
    protected static final int PLAYING_RADIO = 3;
    protected static final int STOPPED_SONG = 2;
    protected static final int PLAYING_SONG = 1;
    
    protected TextView songName;
    protected TextView songArtist;
    protected TextView songAlbum;
    
    protected WebView additionalInfo;
    
    protected Button buyButton;
    protected Button videoButton;
    protected Button pauseButton;
    protected Button playButton;
    protected Button radioButton;
    protected Button backgroundButton;
    protected Button addToFavoritesButton;
    protected ImageView songCover;
    

    protected TextView titleTextView; 
    private Button backButton;
    private TextView songArtistLabel;
    private TextView songAlbumLabel;
    
    /**
     * Holds STOPPED_SONG after onCreate; startSong and stopSong change it before calling the media
     * service.
     */
    protected int playingStatus;
    protected int pauseStatus;
    protected Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Media service state captured in initLayout, then overwritten by startRadio and stopRadio;
     * handleSongStopped and onDestroy read it to decide whether the radio should be started again.
     */
    private int startState;
    /**
     * Every receiver registered by the create*Receiver methods, so unregisterAllReceivers can
     * remove them together.
     */
    private List<BroadcastReceiver> receiversToUnregister = new ArrayList<BroadcastReceiver>();

    protected boolean disableFavorites = false;

    protected abstract FavoriteSong getFavorite();
    protected abstract String getSourceUrl();
    
    /**
     * Must run before any button field is used, because it assigns them all. The Handler is
     * created here, on the UI thread, so loadBackground can post to it even when it runs on the
     * worker thread started below.
     */
    private void initLayout() {
        ActivityTuner.Tune(this);
        
        handler = new Handler();
        setContentView(R.layout.song_layout);
        
        final BitmapLazyLoader lazyLoader = new BitmapLazyLoader(getApplicationContext());
        // A background already cached for the current MD5 is loaded inline; otherwise the download
        // happens on a new thread so the UI thread is not blocked. Both paths apply the bitmap
        // through handler.
        if (lazyLoader.isCached(PLAYLIST_BACKGROUND, 
                Kernel.get().getStationProfile().getPlaylistBackgroundMD5())) {
            loadBackground(lazyLoader);
        } else {                    
            new Thread(new Runnable() {                        
                public void run() {
                    loadBackground(lazyLoader);
                }
            }).start();
        }
        
        songCover = (ImageView) findViewById(R.id.song_cover);
        
        songName = (TextView) findViewById(R.id.song_name);
        songArtist = (TextView) findViewById(R.id.song_artist);
        songAlbum = (TextView) findViewById(R.id.song_album);
        songArtistLabel = (TextView) findViewById(R.id.song_artistLabel);
        songAlbumLabel = (TextView) findViewById(R.id.song_albumLabel);
        
        additionalInfo = (WebView) findViewById(R.id.song_additionalInfo);
        additionalInfo.setBackgroundColor(Color.TRANSPARENT);
        
        playButton = (Button) findViewById(R.id.song_playsample);
        pauseButton = (Button) findViewById(R.id.song_pause);
        videoButton = (Button) findViewById(R.id.song_video);
        buyButton = (Button) findViewById(R.id.song_buy);
        addToFavoritesButton = (Button) findViewById(R.id.song_addtofav);
        radioButton = (Button) findViewById(R.id.song_startradio);
        backgroundButton = (Button) findViewById(R.id.song_background);
        
        titleTextView = (TextView) this.findViewById(R.id.song_layout_title);
        backButton = (Button) this.findViewById(R.id.song_layout_backButton);
        setUpBackButton();
        
        // Starting as resumed means the first pause click calls pauseSong.
        pauseStatus = SONG_RESUMED;
        
        // Snapshot of what the service was doing before this screen plays anything, used later to
        // decide whether to restore the radio.
        startState = Kernel.get().getMediaServiceAccessor().state();
        
        String textColor = Kernel.get().getStationProfile().getRadioScreenTextColor();                
        // Color.parseColor throws IllegalArgumentException if the profile's color string is not in
        // a format it accepts, such as "#RRGGBB".
        int txtColor = Color.parseColor(textColor);
        songName.setTextColor(txtColor);
        songArtist.setTextColor(txtColor);
        songAlbum.setTextColor(txtColor);
    }
    private SeekBar seekBar;
    /**
     * Looks up the seek bar on first use and attaches its listener only once; later calls return
     * the same view.
     */
    protected SeekBar getSeekBar()
    {
    	if(seekBar == null)
    	{
    		seekBar = (SeekBar) findViewById(R.id.podcastSeek);    		
    		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Updated only for user drags, so the timer's own setProgress calls do not change
				// the position sent on release.
				int lastProgress;
				
				public void onStopTrackingTouch(SeekBar seekBar) {
					System.out.println("stop tracking "+lastProgress);
					// The seek is sent once, when the touch ends, using the last position the user
					// dragged to.
					Kernel.get().getMediaServiceAccessor().seekNative(lastProgress);
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(fromUser)
						lastProgress = progress;
					
				}
			});
    	}
    	return seekBar;
    }

    /**
     * Empty hook for subclasses; the video button starts disabled in onCreate.
     */
    protected void onVideoButtonClick(){};

    /**
     * Can run on the worker thread from initLayout. A null bitmap leaves the window background
     * unchanged. Otherwise the scaled bitmap is posted through handler, so the window is changed
     * on the UI thread.
     */
    private void loadBackground(BitmapLazyLoader lazyLoader) {
        Bitmap background = lazyLoader.loadBitmap(
                PLAYLIST_BACKGROUND, PLAYLIST_BACKGROUND, 
                Kernel.get().getStationProfile().getPlaylistBackgroundMD5(), 
                Kernel.get().getStationProfile().getPlaylistBackgroundURL());
        if (background != null) { 
            background = Bitmap.createScaledBitmap(background, 
                            Kernel.get().getScreenWidth(), Kernel.get().getScreenWidth(), true);
            final Bitmap scaledBackground = background;

            handler.post(new Runnable() {
                public void run() {
                    getWindow().setBackgroundDrawable(
                            new BitmapDrawable(getResources(), scaledBackground));
                }
            }); 
        }
    }
    protected void showArtistLabel() {
    	songArtistLabel.setVisibility(View.VISIBLE);
	}
    protected void showAlbumLabel() {
		songAlbumLabel.setVisibility(View.VISIBLE);		
	}
    
    /**
     * initLayout comes first because every listener below uses the view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initLayout();    
        
        playButton.setOnClickListener(new View.OnClickListener() {                
            public void onClick(View v) {
                onPlayButtonClick();
            }
        });
        
        pauseButton.setOnClickListener(new View.OnClickListener() {                
            public void onClick(View v) {
                onPauseButtonClick();
            }
        });
        
        videoButton.setOnClickListener(new View.OnClickListener() {                
            public void onClick(View v) {
                onVideoButtonClick();
            }
        });
        
        buyButton.setOnClickListener(new View.OnClickListener() {                
            public void onClick(View v) {
                onBuyButtonClick();
            }
        });
        
        // Controls start disabled; with playingStatus at STOPPED_SONG, the first play click calls
        // startSong.
        pauseButton.setEnabled(false);
        playButton.setEnabled(false);
        videoButton.setEnabled(false);
        addToFavoritesButton.setEnabled(false);
        playingStatus = STOPPED_SONG;

        radioButton.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
                // Chooses the action from the service's isWorking at click time, not from the
                // button label.
                if (Kernel.get().getMediaServiceAccessor().isWorking()) { 
                    stopRadio();
                } else {
                    startRadio();
                }
            }            
        });
        
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves the whole task to the back without finishing this activity, so playback
                // keeps its state.
                moveTaskToBack(true);
            }
        });
        backgroundButton.setEnabled(true);
        
        disableFavorites = getIntent().getBooleanExtra(PARAMETER_DISABLE_FAVORITES, false);
        
        if (!disableFavorites) {
            findViewById(R.id.song_addtofav_layout).setVisibility(View.VISIBLE);
            addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // The favorite is read at click time, and a Handler is made on the UI thread
                    // so the async result can show its message there.
                    final FavoriteSong favorite = getFavorite();
                    final Handler handler = new Handler();
                    MirabexHttpUtils.setTag(Kernel.get().getStationId(),
                            favorite.getItemId(), favorite.getTagType(), favorite.getFullTime(), 
                            new IAsyncCallback() {
                                public void onResult(String data) {
                                    onSetTagResponse(handler, v, favorite, data);
                                }
                                public void onError(String operation, Throwable e) {
                                    LogFactory.get().e(RecordActivity.class, operation, e);
                                }
                            });                
                }   
            });
        } else {
            findViewById(R.id.song_addtofav_layout).setVisibility(View.GONE);
        }

        // The label starts as "Stop Radio" only when the service already exists and is running;
        // otherwise the layout's own text stays.
        if (Kernel.get().getMediaServiceAccessor() != null && Kernel.get().getMediaServiceAccessor().isWorking()) {
            radioButton.setText(STOP_RADIO); 
        }
        
        // Six receivers are registered, each added to receiversToUnregister; the song ones listen
        // for the native actions and the radio ones for the plain and CLib actions.
        createSongStartedReceiver();
        createSongBufferingReceiver();
        createSongStoppedReceiver();
        
        createRadioStartedReceiver();
        createRadioBufferingReceiver();
        createRadioStoppedReceiver();
    }

    /**
     * The raw response is passed to FavoriteBase.isAddingSuccesful, and a success or failure
     * message naming the favorite is posted through the handler created in the click.
     */
    private void onSetTagResponse(final Handler handler, final View v,
            final FavoriteSong favorite, String data) {
        LogFactory.get().i(RecordActivity.class, "adding favorite: " + data);
        if (FavoriteBase.isAddingSuccesful(data)) {
            NotificationUtils.showMessage(v.getContext(), handler,
                    favorite.getName() + " added to your favorites.");            
        } else {
            NotificationUtils.showMessage(v.getContext(), handler,
                    "Failed to add " + favorite.getName() + " to your favorites.");            
        }
    }
    
    @Override
    protected void onDestroy() {
        // Unregistering first means the stop broadcast caused by the calls below no longer reaches
        // handleSongStopped, which would also call startRadio.
        unregisterAllReceivers();
        // Only acts if a sample is still playing: the radio is started again if it was active
        // before, otherwise the sample is just stopped.
        if (playingStatus == PLAYING_SONG) {
            // resume the radio if it was playing (1) or buffering (2) before the song
            if (startState == MediaPlayerService.STATE_PLAYING || startState == MediaPlayerService.STATE_BUFFERING) {
                startRadio();
            } else {
                stopSong();
            }
        } 
        super.onDestroy();
    }
    /**
     * Empty hook for subclasses, called from the buy button's listener.
     */
    protected void onBuyButtonClick(){};
    
    private void unregisterAllReceivers() {
        for (BroadcastReceiver receiver :  receiversToUnregister) {
        	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
        	// registered; it is logged so the remaining receivers are still removed.
        	try {
        		unregisterReceiver(receiver);
        	} catch (IllegalArgumentException e) {
        		LogFactory.get().e(RecordActivity.class, "can't unregisterr reciever", e);
        	}
        }
        
        // Clearing the list makes a second call do nothing.
        receiversToUnregister.clear();
    }
    
    /**
     * The radio broadcasts come as two actions, the plain one and a CLib one; both go to the same
     * handler.
     */
    private void createRadioBufferingReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirabex.MediaPlayerService.Buffering");
        intentFilter.addAction("com.mirabex.MediaPlayerService.BufferingCLib");
    
        BroadcastReceiver recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleRadioBuffering();
            }
        };
        registerReceiver(recv, intentFilter);
        
        receiversToUnregister.add(recv);
    }
    /**
     * The sample (native player) buffering broadcast goes to handleSongBuffering.
     */
    private void createSongBufferingReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.mirabex.MediaPlayerService.BufferingNative");
        
        BroadcastReceiver recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleSongBuffering();
            }
        };
        registerReceiver(recv, intentFilter);
        
        receiversToUnregister.add(recv);
    }

    /**
     * Either radio stop action goes to handleRadioStopped.
     */
    private void createRadioStoppedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirabex.MediaPlayerService.Stop");
        intentFilter.addAction("com.mirabex.MediaPlayerService.StopCLib");
    
        BroadcastReceiver recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleRadioStopped();
            }
        };
        registerReceiver(recv, intentFilter);
        
        receiversToUnregister.add(recv);
        
    }

    /**
     * Either radio start action goes to handleRadioPlayed.
     */
    private void createRadioStartedReceiver() {        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirabex.MediaPlayerService.Start");
        intentFilter.addAction("com.mirabex.MediaPlayerService.StartCLib");
    
        BroadcastReceiver recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleRadioPlayed();
            }
        };
        registerReceiver(recv, intentFilter);
        
        receiversToUnregister.add(recv);
    }
    
    private Timer progressPlayTimer;
    /**
     * Cancels any previous timer first, so only one runs at a time. Each tick, starting at once
     * and then every 1000 ms, reads the native position on the timer thread and posts setProgress
     * to the seek bar's UI thread.
     */
    protected void startProgressPlayTimer()
    {
    	stopProgressPlayTimer();
    	progressPlayTimer = new Timer();
    	progressPlayTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run() {
				final int pos = Kernel.get().getMediaServiceAccessor().getNativePosition();
				getSeekBar().post(new Runnable()
				{	
					public void run() {
						getSeekBar().setProgress(pos);
					}
				});
				
			}
		}, 0, 1000);
    }
    /**
     * With no timer running it only sets the field to null, so it can be called at any time.
     */
    protected void stopProgressPlayTimer()
    {
    	if(progressPlayTimer!=null)
    		progressPlayTimer.cancel();
    	progressPlayTimer = null;
    }
    /**
     * One receiver handles two actions: StartNative marks the sample as playing, and
     * BufferingUpdate copies the "BufferPercent" extra into the seek bar's secondary progress (0
     * if the extra is missing).
     */
    private void createSongStartedReceiver() {        
        IntentFilter intentFilter = new IntentFilter("com.mirabex.MediaPlayerService.StartNative");
        intentFilter.addAction("com.mirabex.MediaPlayerService.BufferingUpdate");
    
        BroadcastReceiver recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	if("com.mirabex.MediaPlayerService.StartNative".equals(intent.getAction()))            		
            		handleSongPlayed();
            	else if("com.mirabex.MediaPlayerService.BufferingUpdate".equals(intent.getAction()))
            	{
            		int buffer = intent.getIntExtra("BufferPercent", 0);
            		getSeekBar().setSecondaryProgress(buffer);
            	}
            }
        };
        registerReceiver(recv, intentFilter);
        
        receiversToUnregister.add(recv);        
    }
    /**
     * The sample stop broadcast goes to handleSongStopped.
     */
    private void createSongStoppedReceiver() {        
        IntentFilter intentFilter = new IntentFilter("com.mirabex.MediaPlayerService.StopNative");
       
        BroadcastReceiver recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleSongStopped();
            }
        };
        registerReceiver(recv, intentFilter);
        
        receiversToUnregister.add(recv);
        
    }
    /**
     * Single place where playingStatus changes, so subclasses can override it to react.
     */
    protected void setPlayingStatus(int status) {
        playingStatus = status;       
    }

    
    protected void handleSongPlayed() {
        playButton.setText("Stop");
        pauseButton.setEnabled(true);
    }
    
    /**
     * The radio button is disabled while the sample loads, so the two streams are not toggled at
     * once.
     */
    protected void handleSongBuffering() {
        radioButton.setEnabled(false);
        
        playButton.setText("Loading...");
    }

    /**
     * Resets the sample controls and pause state, then restarts the radio if startState shows it
     * was playing or buffering; startRadio and stopRadio can change startState while the sample
     * plays.
     */
    protected void handleSongStopped() {
        radioButton.setEnabled(true);
        
        playButton.setText("Sample");
        pauseButton.setEnabled(false);
        pauseButton.setText("Pause");

        pauseStatus = SONG_RESUMED;
        setPlayingStatus(STOPPED_SONG);
        if (startState == MediaPlayerService.STATE_PLAYING || startState == MediaPlayerService.STATE_BUFFERING) {
            startRadio();
        }
    }
    /**
     * The loyalty block controller follows the radio: resumed when it starts, and its timer
     * stopped when the radio stops.
     */
    protected void handleRadioPlayed() {
        radioButton.setText(STOP_RADIO);
        Kernel.get().getLoyaltyBlockController().resume();
    }
    
    protected void handleRadioBuffering() {
        radioButton.setText(LOADING);
    }

    protected void handleRadioStopped() {
        radioButton.setText(START_RADIO);
        Kernel.get().getLoyaltyBlockController().stopTimer();
    }
    
    /**
     * STOPPED_SONG starts the sample from position 0, PLAYING_SONG stops it; any other status
     * makes the click do nothing.
     */
    protected void onPlayButtonClick() {
        if (playingStatus == STOPPED_SONG) {
            startSong( 0);
        } else if (playingStatus == PLAYING_SONG){
            stopSong();
        } 
    }

    

    /**
     * Toggles on pauseStatus; the label changes in pauseSong and resumeSong.
     */
    protected void onPauseButtonClick() {
        if (pauseStatus == SONG_PAUSED) {
            resumeSong();
        } else if (pauseStatus == SONG_RESUMED){
            pauseSong();
        }                
    }

    
    /**
     * Marks startState as playing, so stopping a later sample or destroying the screen starts the
     * radio again.
     */
    protected void startRadio() {
        Kernel.get().getMediaServiceAccessor().play(Kernel.get().getRadioSrc()); 
        
        startState = MediaPlayerService.STATE_PLAYING;
    }

    /**
     * startState is set to stopped, so a later sample stop or onDestroy will not restart the
     * radio.
     */
    protected void stopRadio() {
        startState = MediaPlayerService.STATE_STOPPED;
        Kernel.get().getMediaServiceAccessor().stop();
    }

    protected void pauseSong() {            
        Kernel.get().getMediaServiceAccessor().pauseNative();

        pauseStatus = SONG_PAUSED;                    
        pauseButton.setText("Resume");
    }

    protected void resumeSong() {            
        Kernel.get().getMediaServiceAccessor().resumeNative();

        pauseStatus = SONG_RESUMED;                    
        pauseButton.setText("Pause");                    
    }

    /**
     * If StringUtils.isNotEmpty is false for the URL, nothing happens and playingStatus stays as
     * it was. Otherwise the status is set to playing before playNative, so a click during
     * buffering already stops the sample.
     */
    protected void startSong( int startPosition) {
        String url = getSourceUrl();
        if (StringUtils.isNotEmpty(url)) {

            setPlayingStatus(PLAYING_SONG);

            Kernel.get().getMediaServiceAccessor().playNative(url, startPosition);
           
        }
    }

    /**
     * The status is set before stopNative, so the play button acts as a start button again right
     * away.
     */
    protected void stopSong() { 
        setPlayingStatus(STOPPED_SONG);                
        Kernel.get().getMediaServiceAccessor().stopNative();
    }

    /**
     * A cached cover is set at once. Otherwise ImageUtils.updateImage loads it, and its callback
     * posts to songCover so the bitmap is set on the UI thread.
     */
    protected void loadCover( final Handler infoHandler, final ImageCache imageCache, final String src) {
        if (imageCache.isCached()) {
            songCover.setImageBitmap(imageCache.getBitmap());
        } else {
            ImageUtils.updateImage(infoHandler, imageCache, src, new Runnable() {
                public void run() { 
                    songCover.post(new Runnable() {
                        public void run() {
                            songCover.setImageBitmap(imageCache.getBitmap());
                        }
                    });
                }
            });
        }
    }
    
    protected void showAdditionalInfo(String htmlContent) {
		// Wraps the fragment in the full page from getHtmlInfo and loads it with no base URL, as
		// UTF-8 HTML.
		additionalInfo.loadDataWithBaseURL(null, getHtmlInfo(htmlContent), "text/html", "UTF-8", null);
    }
    
    protected String getHtmlInfo(String htmlContent) {

        // PAGE_START's single %s becomes the body text color; for example "#FFFFFF" gives
        // text="#FFFFFF" on the body tag.
        String pageCaption = String.format(PAGE_START, Kernel.get().getStationProfile().getRadioScreenTextColor());
        StringBuilder page = new StringBuilder(pageCaption);        
        page.append(htmlContent);
        page.append(PAGE_END);
        return page.toString();
    }
    
    /**
     * Empty text gives "", so no caption is shown for it. Otherwise the result is a caption div
     * followed by a text div, e.g. ("Album", "X") gives the caption div for "Album" then
     * BLOCK_BEGIN + "X" + BLOCK_END.
     */
    protected String getHtmlBlock(String caption, String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        } else {
            return  String.format(CAPTION_FORMAT, caption) + 
                    BLOCK_BEGIN + text + BLOCK_END;
        }
    }
    
    protected void setUpTitle(String title) {
        titleTextView.setText(title);
    }
    
    private void setUpBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
                RecordActivity.this.finish();
            }
        });
    }
    
    /**
     * Reuses an existing dialog; setCancelable(false) means the user cannot dismiss it, so
     * hideProgressDialog must be called.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loading_please_wait));
        }
        progressDialog.show();
    }
    
    /**
     * The dialog is dropped after dismissing, so the next showProgressDialog builds a new one.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    private static final String LOADING = "Loading...";
    
    protected static final String PAGE_START = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head><body text=\"%s\" style=\" background-color:transparent\"  >";
    protected static final String PAGE_END = "</body></html>";
    /**
     * The caption is white no matter what text color the station profile sets.
     */
    protected static final String CAPTION_FORMAT = "<div style=\" color: white; font-size:13pt; margin-bottom:8px; text-shadow: black 0.1em 0.1em 0.1em \">%s</div>";
    protected static final String BLOCK_BEGIN = "<div style=\" font-size:14pt; margin-left: 10px; margin-bottom: 15px; \"> ";
    protected static final String BLOCK_END = "</div>";
}
