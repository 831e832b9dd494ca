/*
 * Plays an audio stream from a URL or file path in one of three ways and reports progress to the
 * rest of the app through broadcasts and an ongoing notification. TYPE_PROXY asks
 * ProxyServerCreator for a local proxy and points a MediaPlayer at the proxy's URL. TYPE_NATIVE
 * points a MediaPlayer straight at the URL and adds seek, pause and resume. TYPE_CLIB feeds an
 * AACPlayer from an opened InputStream, wrapped in a ProgressiveStream when the extra-buffer
 * preference is on. Clients drive it through the IMediaService binder; the two MediaPlayer starts
 * first stop active playback through stopIfPlaying, whose stop thread holds the service lock and
 * then runs the start as a callback. The state, type and url fields are shared by every path: the
 * notify methods set state and pick the broadcast action from type, and a phone-state listener
 * uses all three to interrupt playback during a call and restart it afterwards.
 */
package com.mirabex.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.mirabex.Kernel;
import com.mirabex.R;
import com.mirabex.RadioPlayer;
import com.mirabex.aacplayer.AACPlayer;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.StringUtils;
import com.norvazo.utils.media.MediaSettings;
import com.norvazo.utils.media.ProgressiveStream;
import com.norvazo.utils.media.ProgressiveStreamListener;
import com.norvazo.utils.media.ProxyCreatorListener;
import com.norvazo.utils.media.ProxyServer;
import com.norvazo.utils.media.ProxyServerCreator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class MediaPlayerService extends Service {

	/**
	 * Each event has three broadcast actions, one per playback type; notifyBuffering,
	 * notifyPlaying and notifyStop pick the one matching the current type.
	 */
	public static final String BUFFERING_ACTION = "com.mirabex.MediaPlayerService.Buffering";
	public static final String BUFFERING_NATIVE_ACTION = "com.mirabex.MediaPlayerService.BufferingNative";
	public static final String BUFFERING_CLIB_ACTION = "com.mirabex.MediaPlayerService.BufferingCLib";
	public static final String START_ACTION = "com.mirabex.MediaPlayerService.Start";
	public static final String START_NATIVE_ACTION = "com.mirabex.MediaPlayerService.StartNative";
	public static final String START_CLIB_ACTION = "com.mirabex.MediaPlayerService.StartCLib";
	public static final String STOP_ACTION = "com.mirabex.MediaPlayerService.Stop";
	public static final String STOP_CLIB_ACTION = "com.mirabex.MediaPlayerService.StopCLib";
	public static final String STOP_NATIVE_ACTION = "com.mirabex.MediaPlayerService.StopNative";
	/**
	 * BUFFER_UPDATE_ACTION is sent only by the native player's buffering listener, and
	 * BUFFER_STATE_CHANGED_ACTION only by the progressive-stream listener used on the proxy and
	 * AAC paths.
	 */
	public static final String BUFFER_UPDATE_ACTION = "com.mirabex.MediaPlayerService.BufferingUpdate";
	public static final String BUFFER_STATE_CHANGED_ACTION = "com.mirabex.MediaPlayerService.BufferingStateChanged";
	
	/**
	 * Extra keys of BUFFER_UPDATE_ACTION; notifyBufferUpdate puts millisecond values under both of
	 * them.
	 */
	public static final String BUFFER_PERCENT = "BufferPercent";
	public static final String PLAY_PERCENT = "PlayPercent";
	
	/**
	 * Extra keys of BUFFER_STATE_CHANGED_ACTION, both long values passed on from the
	 * progressive-stream callback.
	 */
	public static final String TARGET_AMOUNT = "targetAmount";
	public static final String LOADED_AMOUNT = "loadedAmount";
	
	/**
	 * STATE_PAUSED is set only by pauseNative, and resumeNative sets PLAYING without a broadcast;
	 * every other change goes through a notify method, which also broadcasts.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_BUFFERING = 2;
	public static final int STATE_PAUSED = 3;

	/**
	 * Recorded by each start so later broadcasts, the phone listener and the native-only methods
	 * know which path is active.
	 */
	public static final int TYPE_PROXY = 0;
	public static final int TYPE_NATIVE = 1;
	public static final int TYPE_CLIB = 2;

	/**
	 * Decimal kilo: a preference value of 64 is stored as 64000 bytes.
	 */
	private static final int BYTES_IN_KB = 1000;
	
	/**
	 * Guards showNotification and hideNotification, which are reached from binder calls, worker
	 * threads and player callbacks.
	 */
	private Object notificationLockObject = new Object();

	/**
	 * A single notification id is shared by show and hide, so each show replaces the one ongoing
	 * notification.
	 */
	private static int MOOD_NOTIFICATIONS = R.layout.main;

	private int state;
	private String songTitle = "";
	private boolean radioInterrupted = false;
	private int type;
	/**
	 * The last URL started; the phone listener restarts from it and the binder's getUrl returns
	 * it.
	 */
	private String url;
	private int interruptedType;
	
	/**
	 * Set at the start of stop and initPlayer, and cleared when the stop thread ends or the proxy
	 * player is prepared; createPlayer and stop log its value.
	 */
	private volatile boolean operationInProgress = false;
	
	/**
	 * The proxy reported by onCreated, kept so that stop can shut it down.
	 */
	private ProxyServer proxyserver = null;
	private MediaPlayer mediaPlayer = null;
	private NotificationManager notificationManager = null;
	private TelephonyManager telephonyManager = null;
	private AACPlayer aacPlayer = null;
	/**
	 * Static, so one listener exists per process, and its callbacks go to the service instance
	 * that first created it.
	 */
	private static ProgressiveStreamListener progressiveStreamListener = null;
	
	/**
	 * The stream the current AAC player reads; stopAAC closes it.
	 */
	protected InputStream aacStream = null;

	/**
	 * Created lazily and reused by the proxy and AAC paths; it turns buffer-state callbacks into
	 * BUFFER_STATE_CHANGED_ACTION broadcasts.
	 */
	private ProgressiveStreamListener getProgressiveStreamListener() {
		if (progressiveStreamListener == null) {
			progressiveStreamListener = new ProgressiveStreamListener(){
	
				public void bufferStateChanged(InputStream sender, long targetAmount, long loadedAmount) {
					notifyBufferStateChanged(targetAmount, loadedAmount);
				}
			};
		}
		return progressiveStreamListener;
	}

	/**
	 * Prepared callback of the proxy player. It broadcasts PLAYING even when start throws, because
	 * the exception is only logged. It also ends the operationInProgress span begun in initPlayer.
	 */
	private OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		
		public void onPrepared(MediaPlayer player) {
			LogFactory.get().i(getClass(), "start playing");
			try {
				LogFactory.get().i(getClass(), "Duration = "+player.getDuration());
				player.start();
			} catch(Exception e) {
				LogFactory.get().e(getClass(), "start error", e);
			}
			
			notifyPlaying(STATE_PLAYING);
			operationInProgress = false;
		}
	};
	
	/**
	 * Start offset in milliseconds for the next native prepare; createNativePlayer sets it and
	 * nativePreparedListener consumes it.
	 */
	private int nativePosition;
	
	private OnPreparedListener nativePreparedListener = new MediaPlayer.OnPreparedListener() {
		
		public void onPrepared(MediaPlayer player) {
			LogFactory.get().i(getClass(), "start playing");
			try {
				LogFactory.get().i(getClass(), "Duration = "+player.getDuration());
				// Example: a startPos of 30000 seeks to the 30 s mark once. Resetting the field to
				// 0 keeps a later prepare from seeking again.
				if (nativePosition>0) {
					player.seekTo(nativePosition);
					nativePosition = 0;
				}
				player.start();
			} catch(Exception e) {
				LogFactory.get().e(getClass(), "", e);
			}
			notifyPlaying(STATE_PLAYING);
		}
	};
	
	/**
	 * Broadcasts STOPPED itself and then tears down with stop(false), so the teardown does not
	 * report the stop a second time.
	 */
	private OnCompletionListener completeListener = new OnCompletionListener() {
		
		public void onCompletion(MediaPlayer player) {
			notifyStop(MediaPlayerService.STATE_STOPPED);
			stop(false);
		}
	};

	private OnCompletionListener nativeCompleteListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer player) {
			notifyStop(MediaPlayerService.STATE_STOPPED);
			stop(false);
		}
	};

	/**
	 * Set only on the proxy player. Returning false lets MediaPlayer go on to call
	 * completeListener, which broadcasts STOPPED again and runs another stop(false).
	 */
	private OnErrorListener errorListener = new OnErrorListener() {
		
		public boolean onError(MediaPlayer mp, int what, int extra) {
			stop(true);
			LogFactory.get().e(getClass(), "player error occured: "+what+":"+extra);
			return false;
		}
		
	};
	
	/**
	 * Registered only on the native player. Updates go out only while it is playing, so a paused
	 * or still-preparing player reports nothing.
	 */
	private OnBufferingUpdateListener bufferingUpdateListener = new OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mp.isPlaying()) {
				notifyBufferUpdate(mp.getDuration(), mp.getCurrentPosition(), percent);
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.state = STATE_STOPPED;
		LogFactory.get().i(getClass(), "init service");
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The ongoing notification is shown with an empty title from creation until onDestroy
		// hides it.
		showNotification("");
		telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Registering here and unregistering in onDestroy ties call handling to the service's
		// lifetime.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops with no STOPPED broadcast, because the service is going away; only a running AAC
		// player still reports its stop.
		stop(false);
		hideNotification();
		// With the manager nulled, any later showNotification from a worker thread that is still
		// running does nothing.
		notificationManager = null;
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		LogFactory.get().i(getClass(), "-----------service stopped--------");
	}
	
	/**
	 * Builds the proxy-path MediaPlayer on the proxy's local URL and prepares it asynchronously,
	 * and preparedListener then starts it. If a player already exists, this method only tears
	 * everything down without a broadcast. A setup failure stops playback with a STOPPED
	 * broadcast.
	 */
	private void initPlayer(String url) {
		if (mediaPlayer == null) {
			LogFactory.get().i(getClass(), "start creating player");
			operationInProgress = true;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnCompletionListener(completeListener);
			mediaPlayer.setOnErrorListener(errorListener);
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
				LogFactory.get().i(getClass(), "created player");
			} catch (Exception e) {
				LogFactory.get().e(getClass(), "Unexpected initialize error", e);
				stop(true);
			}
		} else {
			stop(false);
		}
	}
	
	/**
	 * Starts the native path: active playback is stopped, then the callback broadcasts buffering
	 * and prepares a MediaPlayer on urlString. The method is not synchronized, so the start holds
	 * the service lock only when it runs as a stop callback.
	 */
	public void createNativePlayer(final String urlString, int startPos) {
		radioInterrupted = false;
		// Set before the stop, so nativePreparedListener sees the value whichever thread runs the
		// start.
		nativePosition = startPos;
		stopIfPlaying(new Runnable(){

			@Override
			public void run() {
				type = TYPE_NATIVE;
				url = urlString;
				notifyBuffering(STATE_BUFFERING);
				if (mediaPlayer == null) {
					LogFactory.get().i(getClass(), "start creating player");
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnPreparedListener(nativePreparedListener);
					mediaPlayer.setOnCompletionListener(nativeCompleteListener);
					mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
					try {
						mediaPlayer.setDataSource(url);
						mediaPlayer.prepareAsync();
						LogFactory.get().i(getClass(), "created player");
					} catch (Exception e) {
						LogFactory.get().e(getClass(), "Unexpected error", e);
						stop(true);
					}
				} else {
					LogFactory.get().w(getClass(), "mediaPlayer is not null. Strange...");
					// An existing player is only torn down here; this call creates no new player.
					stop(false);
				}
			}});
	}
	
	/**
	 * Starts the proxy path in stages. Active playback is stopped first. The callback then records
	 * type and url and reads the settings. Another thread asks ProxyServerCreator for a proxy, and
	 * when the proxy is ready initPlayer opens a MediaPlayer on it.
	 */
	public synchronized void createPlayer(final String urlString) {
		radioInterrupted = false;

		LogFactory.get().w(getClass(), "Operation in progress: " + operationInProgress);
		LogFactory.get().i(getClass(), "creating player");

		stopIfPlaying(new Runnable(){

			public void run() {
				LogFactory.get().i(MediaPlayerService.this.getClass(), "creating player (previous is stopped)");
				type = TYPE_PROXY;
				url = urlString;
				final HashMap<String, Integer> settings = new HashMap<String, Integer>();
				readPlayerPreferences(settings);
				
				// This thread locks the service, so it waits until both the stop thread and this
				// synchronized method have returned.
				new Thread(new Runnable(){

					public void run() {
						synchronized(MediaPlayerService.this) {
							 try {
								
								// Proceeds only from STOPPED. After stopIfPlaying this normally
								// holds, because stop(true) broadcasts STOPPED before it runs the
								// callback. Any other state skips the start without a message.
								if (state==STATE_STOPPED) {
									notifyBuffering(STATE_BUFFERING);
									LogFactory.get().i(MediaPlayerService.this.getClass(), "creating proxy");
									ProxyServerCreator.get().createProxy(url, settings, new ProxyCreatorListener() {
										public void onReady(ProxyServer server) {
											LogFactory.get().i(MediaPlayerService.this.getClass(), "proxy ready");
											// A stop between the request and onReady leaves the
											// state no longer BUFFERING, so stop(false) discards
											// the proxy instead of giving it a player.
											if (state==STATE_BUFFERING) {
												initPlayer(server.getUrl());
											} else {
												stop(false);
											}
										}
										public void onFailure(Exception e) {
											LogFactory.get().e(MediaPlayerService.this.getClass(), "Unexpected creation error", e);
											stop(true);
										}
										public void onCreated(ProxyServer server) {
											LogFactory.get().i(MediaPlayerService.this.getClass(), "proxy created");
											// Stored as soon as the proxy exists, so a stop that
											// comes before onReady can still shut it down.
											proxyserver = server;
										}
									});
									// The shared listener is removed and added again on every
									// start, which re-registers it with the creator.
									ProxyServerCreator.get().removeListener(getProgressiveStreamListener());
									ProxyServerCreator.get().addListener(getProgressiveStreamListener());
								}
							 } catch(Exception e) {
								 LogFactory.get().e(MediaPlayerService.this.getClass(), "Unexpected error", e);
								 e.printStackTrace();
							 }
						}
					}}).start();
				}});
	}
	
	/**
	 * Every buffer setting in the preferences is given in kB and is stored multiplied by
	 * BYTES_IN_KB, except the chunk size, which is stored as given. Progressive-buffering keys are
	 * added only when the extra-buffer preference is on. A parse failure is logged and keeps whatever
	 * keys were already put.
	 */
	private void readPlayerPreferences(final HashMap<String, Integer> settings) {
		final Context context = this.getApplicationContext();
		
		try {
			// This key is added in every case, so the map holds at least it even when the
			// extra-buffer preference is off.
			settings.put(MediaSettings.SETTING_BUFFER_STATE_CHANGE_NOTIFICATION, 1);
			if (Kernel.get().getBooleanPreference(context, R.string.pref_extra_buff)) {
				settings.put(MediaSettings.SETTING_USE_PROGRESSIVE_BUFFERING, 1);
	
				// The total buffer size comes from a string resource, not from a preference.
				settings.put(MediaSettings.SETTING_TOTAL_BUFFER, 
						Integer.parseInt(context.getString(R.string.text_total_buffer)) * BYTES_IN_KB);

				String pref = Kernel.get().getPreference(context, R.string.pref_start_buff);
				// An empty preference falls back to the string-resource default; a value of 64 is
				// then stored as 64000.
				if (StringUtils.isEmpty(pref)) pref = context.getString(R.string.text_start_default);
				if (!StringUtils.isEmpty(pref)) settings.put(MediaSettings.SETTING_START_BUFFER, 
						Integer.parseInt(pref) * BYTES_IN_KB);

				pref = Kernel.get().getPreference(context, R.string.pref_restart_threshold);
				if (StringUtils.isEmpty(pref)) pref = context.getString(R.string.text_restart_default);
				if (!StringUtils.isEmpty(pref)) settings.put(MediaSettings.SETTING_RESTART_WHEN_MORE,
						Integer.parseInt(pref) * BYTES_IN_KB);
				
				pref = Kernel.get().getPreference(context, R.string.pref_pause_threshold);
				if (StringUtils.isEmpty(pref)) pref = context.getString(R.string.text_pause_default);
				if (!StringUtils.isEmpty(pref)) settings.put(MediaSettings.SETTING_PAUSE_WHEN_LESS,
						Integer.parseInt(pref) * BYTES_IN_KB);
	
				pref = Kernel.get().getPreference(context, R.string.pref_chunk_size);
				if (StringUtils.isEmpty(pref)) pref = context.getString(R.string.text_chunk_default);
				// The chunk size is not scaled: 4096 stays 4096.
				if (!StringUtils.isEmpty(pref)) settings.put(MediaSettings.SETTING_READ_CHUNK,
						Integer.parseInt(pref));
			}
		} catch (Exception e) {
			LogFactory.get().e(getClass(), "", e);
		}
	}
	
	public void stop(boolean isNotifyStopped) {
		stop(isNotifyStopped, null);
	}
	
	/**
	 * Teardown runs on a new thread that locks this service, so it waits until any proxy-creation
	 * thread holding the same lock has finished. The callback runs only after mediaPlayer and
	 * proxyserver are cleared, which lets stopIfPlaying start the next player without reusing the
	 * old one. A running AAC player is stopped first, on the caller's thread.
	 */
	public synchronized void stop(final boolean isNotifyStopped, final Runnable callback) {
		
		LogFactory.get().w(getClass(), "Operation in progress: " + operationInProgress);
		
		LogFactory.get().i(getClass(), "Stopping player");

		// The AAC player is stopped synchronously, and it broadcasts STOPPED itself when one
		// existed, whatever isNotifyStopped is.
		stopAAC();
		operationInProgress = true;
		
		new Thread(){
			public void run() {
				synchronized (MediaPlayerService.this) {
					if (mediaPlayer != null) {
						LogFactory.get().i(MediaPlayerService.this.getClass(), "stopping audio");
						// Stop and release are tried separately, so a failed stop still releases
						// the player, and the field is cleared even if release throws.
						try {
							mediaPlayer.stop();
						} catch (Exception e) {
							LogFactory.get().e(MediaPlayerService.this.getClass(), "stopping error:", e);
						}
						try {
							mediaPlayer.release();
						} catch (Exception e) {
							LogFactory.get().e(MediaPlayerService.this.getClass(), "release error:", e);
						}
						mediaPlayer = null;
					}
					LogFactory.get().i(MediaPlayerService.this.getClass(), "closing server");
					if (proxyserver != null) {
						LogFactory.get().i(MediaPlayerService.this.getClass(), "destroying proxy");
						proxyserver.stopServer();
						proxyserver = null;
					} else {
						LogFactory.get().i(MediaPlayerService.this.getClass(), "proxy is null");
					}
					// notifyStop sets the state to STOPPED. With false the state keeps its old
					// value, and stopIfPlaying later reads that value.
					if (isNotifyStopped) notifyStop(STATE_STOPPED);
					operationInProgress = false;
					// The callback runs while this thread still holds the lock, so any thread it
					// starts that locks the service waits until it returns.
					if (callback!=null) callback.run();
				}
			};
		}.start();
	}

	/**
	 * When playback is playing, buffering or paused, this stops it with a STOPPED broadcast and
	 * then runs the callback, which therefore starts from STOPPED. In any other state it runs the
	 * callback at once on the caller's thread.
	 */
	private void stopIfPlaying(Runnable stopCallback) {
		if (state == STATE_PLAYING || state == STATE_BUFFERING 
				|| state == STATE_PAUSED) {
			stop(true, stopCallback);
		} else {
			if (stopCallback!=null) stopCallback.run();
		}
	}

	/**
	 * Pauses only a native player that is playing. The state becomes PAUSED with no broadcast or
	 * notification change, and a failed pause stops playback with a STOPPED broadcast.
	 */
	private void pauseNative() {
		if (type != TYPE_NATIVE) return;
		if (state != STATE_PLAYING) return;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.pause();
				state = STATE_PAUSED;
			} catch (Exception e) {
				LogFactory.get().e(getClass(), "pausing failed", e);
				stop(true);
			}
		}
	}

	/**
	 * Does not check the state. Success sets PLAYING without a broadcast, and failure stops
	 * playback with a STOPPED broadcast.
	 */
	private void resumeNative() {
		if (type != TYPE_NATIVE) return;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
				state = STATE_PLAYING;
			} catch (Exception e) {
				LogFactory.get().e(getClass(), "pausing failed", e);
				stop(true);
			}
		}
	}

	/**
	 * notifyPlaying, notifyBuffering and notifyStop all set the state, pick the action variant for
	 * type, broadcast, and then update the notification text. An unknown type is logged, and an
	 * intent with no action is still sent.
	 */
	private void notifyPlaying(int mode) {
		this.state = mode;
		Intent intent = new Intent();
		if (type == TYPE_PROXY) {
			intent.setAction(START_ACTION);
		} else if (type == TYPE_NATIVE) {
			intent.setAction(START_NATIVE_ACTION);
		} else if (type == TYPE_CLIB) {
			intent.setAction(START_CLIB_ACTION);
		} else {
			LogFactory.get().e(getClass(), "Unknown playing type for notifying");
		}
		sendBroadcast(intent);
		showNotification(songTitle);
	}
	
	private void notifyBufferStateChanged(long targetAmount, long loadedAmount) {
		Intent intent = new Intent();
		intent.setAction(BUFFER_STATE_CHANGED_ACTION);
		intent.putExtra(TARGET_AMOUNT, targetAmount);
		intent.putExtra(LOADED_AMOUNT, loadedAmount);
		sendBroadcast(intent);
	}
	
	/**
	 * Turns the percent into the buffered position in milliseconds: 40 percent of a 200000 ms
	 * track gives 80000. The product is an int, so it stays exact only while percent*duration
	 * fits, which at 100 percent means durations up to 21474836 ms.
	 */
	private void notifyBufferUpdate(int duration, int position, int percent) {
		Intent intent = new Intent();
		intent.setAction(BUFFER_UPDATE_ACTION);
		intent.putExtra(BUFFER_PERCENT, percent*duration/100);
		intent.putExtra(PLAY_PERCENT, position);
		sendBroadcast(intent);
	}

	private void notifyBuffering(int mode) {
		state = mode;
		Intent intent = new Intent();
		if (type == TYPE_PROXY) {
			intent.setAction(BUFFERING_ACTION);
		} else if (type == TYPE_NATIVE) {
			intent.setAction(BUFFERING_NATIVE_ACTION);
		} else if (type == TYPE_CLIB) {
			intent.setAction(BUFFERING_CLIB_ACTION);
		} else {
			LogFactory.get().e(getClass(), "Unknown playing type for notifying");
		}
		sendBroadcast(intent);
		showNotification("Starting radio. Please wait...");
	}
	
	private void notifyStop(int mode) {
		this.state = mode;
		Intent intent = new Intent();
		if (type == TYPE_PROXY) {
			intent.setAction(STOP_ACTION);
		} else if (type == TYPE_NATIVE) {
			intent.setAction(STOP_NATIVE_ACTION);
		} else if (type == TYPE_CLIB) {
			intent.setAction(STOP_CLIB_ACTION);
		} else {
			LogFactory.get().e(getClass(), "Unknown playing type for notifying");
		}
		sendBroadcast(intent);
		showNotification("");
	}
	
	/**
	 * The title is always stored. The notification changes now only while PLAYING; otherwise the
	 * next notifyPlaying shows the stored title.
	 */
	public void notifySongChanged(String title) {
		songTitle = title;
		if (this.getState() == STATE_PLAYING) {
			showNotification(songTitle);
		}
	}
	
	/**
	 * Each call replaces the ongoing notification under the same id, and its content intent opens
	 * RadioPlayer the way a launcher start would. It does nothing after onDestroy, and errors from
	 * notify are dropped.
	 */
	private void showNotification(String title) {
		synchronized (notificationLockObject) {
			if (notificationManager != null) {
				CharSequence text = title;
				Notification notification = new Notification(R.drawable.icon, text,
		                System.currentTimeMillis());
				Intent intent = new Intent(this.getApplicationContext(), RadioPlayer.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
			    intent.setAction(Intent.ACTION_MAIN); 
			    intent.addCategory(Intent.CATEGORY_LAUNCHER); 
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(this.getApplicationContext(), getText(R.string.notification_message),
						text, contentIntent);
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				try {
					notificationManager.notify(MOOD_NOTIFICATIONS, notification);
				} catch(Exception e) {}
			}
		}
	}
	
	private void hideNotification() {
		synchronized (notificationLockObject) {
			if (notificationManager != null) notificationManager.cancel(MOOD_NOTIFICATIONS);
		}
	}

	/**
	 * Acts only on the native type; the position in milliseconds is printed before and after the
	 * seek.
	 */
	private void seekNative(int position) {
		if (type != TYPE_NATIVE) return;

		if (mediaPlayer != null) {
			try {
				System.out.println("pos:"+mediaPlayer.getCurrentPosition() + " seek to "+position);
				mediaPlayer.seekTo(position);
				System.out.println("pos2:"+mediaPlayer.getCurrentPosition());
			} catch (Exception e) {
				LogFactory.get().e(getClass(), "", e);
			}
		}
	}

	/**
	 * Returns 0 unless a native player is actually playing, so a paused native track reports
	 * duration 0 while getPosition still reports its position.
	 */
	private int getNativeDuration() {
		
		int duration = 0;
		if (type != TYPE_NATIVE) return duration;

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			try {
				duration = mediaPlayer.getDuration();
			} catch (Exception e) {
				LogFactory.get().e(getClass(), "", e);
			}
		}
		return duration;
	}
	
	private int getPosition() {
		
		int position = 0;
		if (type != TYPE_NATIVE) return position;

		if (mediaPlayer != null) {
			try {
				position = mediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				LogFactory.get().e(getClass(), "", e);
			}
		}
		return position;
	}

	// Interrupts playback while the phone rings and restarts it once the phone is idle again.
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		// A ringing call records the active type in interruptedType. When the call goes back to
		// idle, playback resumes only if this listener caused the interruption and the state is
		// STOPPED or PAUSED. Starting new playback clears radioInterrupted, so the next idle does
		// not restart old playback.
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// Only playback that is running or starting is interrupted.
				if (getState() != STATE_PLAYING && getState() != STATE_BUFFERING) break;
				radioInterrupted = true;
				interruptedType = type;
				switch(interruptedType) {
				case TYPE_NATIVE:
					pauseNative();
					break;
				case TYPE_CLIB:
					stopAAC();
					break;
				case TYPE_PROXY:
					stop(true);
					break;
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (getState()==STATE_STOPPED || getState()==STATE_PAUSED) {
					if (radioInterrupted == true) {
						radioInterrupted = false;
						switch(interruptedType) {
						case TYPE_NATIVE:
							resumeNative();
							break;
						case TYPE_CLIB:
							playAAC(url);
							break;
						case TYPE_PROXY:
							createPlayer(url);
							break;
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Binder handed to clients; each method delegates. Both stop and stopNative run stop(true),
	 * which also stops an AAC player. Pause, resume, seek and the position and duration getters
	 * act only on the native type.
	 */
	private final IMediaService.Stub m_binder = new IMediaService.Stub() {

		public void createPlayer(String url) {
			MediaPlayerService.this.createPlayer(url);
		}

		public int state() {
			return MediaPlayerService.this.getState();
		}
		
		public void stop() {
			MediaPlayerService.this.stop(true);
		}

		@Override
		public void playNative(String url, int startPos) {
			MediaPlayerService.this.createNativePlayer(url, startPos);
		}

		@Override
		public void stopNative() {
			MediaPlayerService.this.stop(true);
		}

		@Override
		public void notifySongChanged(String title) throws RemoteException {
			MediaPlayerService.this.notifySongChanged(title);
		}

		@Override
		public String getUrl() throws RemoteException {
			return MediaPlayerService.this.url;
		}

		@Override
		public void pause() throws RemoteException {
			MediaPlayerService.this.pauseNative();
		}

		@Override
		public void resume() throws RemoteException {
			MediaPlayerService.this.resumeNative();
		}

		@Override
		public int getNativePosition() throws RemoteException {
			return MediaPlayerService.this.getPosition();
		}

		@Override
		public int getDuration() throws RemoteException {
			return MediaPlayerService.this.getNativeDuration();
		}

		@Override
		public void seek(int position) throws RemoteException {
			MediaPlayerService.this.seekNative(position);
		}

		@Override
		public void playAAC(String url) throws RemoteException {
			MediaPlayerService.this.playAAC(url);
		}

		@Override
		public void stopAAC() throws RemoteException {
			MediaPlayerService.this.stopAAC();
		}

		@Override
		public int getType() throws RemoteException {
			return MediaPlayerService.this.getType();
		}
	};

	/**
	 * Starts the AAC path. Only a previous AAC player is stopped here, with its own STOPPED
	 * broadcast. The stream is opened on a new thread outside the lock, and PLAYING is broadcast
	 * from the audio-started callback. BUFFERING is broadcast after that thread has been started.
	 */
	public synchronized void playAAC(final String url) {
		if (aacPlayer != null) stopAAC();

		radioInterrupted = false;
		this.url = url;
		type = TYPE_CLIB;
		
		aacPlayer = new AACPlayer();
		
		aacPlayer.setOnAudioStarted(new Runnable() {
			public void run() {
				notifyPlaying(STATE_PLAYING);
			}
		});
		
		// Captured so the thread can tell whether this player is still current after stopAAC or a
		// later playAAC has replaced aacPlayer.
		final AACPlayer player = aacPlayer;
		Thread playerThread = new Thread(new Runnable() {
			public void run() {
				try {
					InputStream stream = openInputStreamForAAC(url);
					// The stream is kept in a field so stopAAC can close it, which unblocks a read
					// in progress; a player already stopped or replaced drops its stream.
					synchronized (MediaPlayerService.this) {
						if (player != aacPlayer) {
							stream.close();
							return;
						}
						aacStream = stream;
					}
					player.play(stream);
				} catch (Exception e) {
					LogFactory.get().e(MediaPlayerService.this.getClass(), e.toString());
					// A failed open or read of this player's stream stops it as a stop would.
					synchronized (MediaPlayerService.this) {
						if (player == aacPlayer) stopAAC();
					}
				}
			}
		});
		playerThread.setPriority(Thread.MAX_PRIORITY);
		playerThread.start();
		notifyBuffering(STATE_BUFFERING);
	}


	private InputStream openInputStream(final String url) throws MalformedURLException, IOException {
		InputStream iStream;
		if (url.indexOf(':')>0) {
			URL urlObject = new URL(url);
			URLConnection connection = urlObject.openConnection();
			connection.connect();
			iStream = connection.getInputStream();
		} else {
			iStream = new FileInputStream(url);
		}
		return iStream;
	}
	
	/**
	 * Settings are read again on every open, so a changed extra-buffer preference takes effect at
	 * the next AAC start. The containsKey check keeps the unboxing comparison from meeting null.
	 */
	private InputStream openInputStreamForAAC(final String url) throws MalformedURLException, IOException {
		InputStream result = openInputStream(url);
		final HashMap<String, Integer> settings = new HashMap<String, Integer>();
		readPlayerPreferences(settings);
		if (settings.containsKey(MediaSettings.SETTING_USE_PROGRESSIVE_BUFFERING) && 1 == settings.get(MediaSettings.SETTING_USE_PROGRESSIVE_BUFFERING)) {
			// The wrapper is started here and reports to the shared listener, so AAC playback also
			// produces BUFFER_STATE_CHANGED_ACTION broadcasts.
			result = new ProgressiveStream(result, settings);
			((ProgressiveStream)result).addListener(getProgressiveStreamListener());
			((ProgressiveStream)result).start();
		}
		return result;
	}
	
	/**
	 * Player and stream are handled separately: STOPPED is broadcast only when a player existed,
	 * while the stream is closed whenever one is held.
	 */
	public synchronized void stopAAC() {
		if (aacPlayer != null) {
			aacPlayer.stop();
			aacPlayer = null;
			notifyStop(STATE_STOPPED);
		}
		if (aacStream != null) {
			try {
				aacStream.close();
			} catch (IOException e) {
				LogFactory.get().e(getClass(), e.toString());
			}
			aacStream = null;
		}
	}
	
	public int getState() {
		return state;
	}

	public int getType() {
		return type;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}
	
}
