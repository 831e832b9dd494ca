package com.mirabex.media;

import static com.mirabex.media.MediaPlayerService.STATE_BUFFERING;
import static com.mirabex.media.MediaPlayerService.STATE_PAUSED;
import static com.mirabex.media.MediaPlayerService.STATE_PLAYING;
import static com.mirabex.media.MediaPlayerService.TYPE_CLIB;

import android.content.Context;

import com.mirabex.Kernel;
import com.mirabex.R;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.StringUtils;

/**
 * Proxy of {@linkplain MediaServiceAccessor} that starts and stops
 * the player chosen by the configured audio mode.
 */
public class MediaServiceFacade {
    private MediaServiceAccessor serviceAccessor;
    public static final int CLIB_AUDIO_MODE = 1;
    public static final int RTSPPROXY_AUDIO_MODE = 2;
    /**
     * Remembers which player play() last started, so that stop() stops the same kind even if the
     * preference changes in between.
     */
    private volatile int audioModeOfStartedPlayer = CLIB_AUDIO_MODE;
    /** The AAC start that waits for the other player to stop; stop() and a later play() drop it. */
    private volatile Runnable pendingStart;
    private final Context context;

    public MediaServiceFacade(Context context) {
        this.context = context;
        serviceAccessor = new MediaServiceAccessor(context);
    }

    /**
     * Falls back in order: CLIB_AUDIO_MODE, then the string resource, then the stored preference;
     * a value that does not parse leaves the previous one in place.
     */
    private int getAudioMode() {
        int mode = CLIB_AUDIO_MODE;
        try {
            mode = Integer.parseInt(context.getString(R.string.audio_mode_default));
        } catch (Exception e) {
            LogFactory.get().e(getClass(), e.toString());
        }
        String audioModeAsString = Kernel.get().getPreference(context, R.string.pref_audio_mode);
        // An empty or missing preference keeps the resource default.
        if (StringUtils.isNotEmpty(audioModeAsString)) {
            try {
                mode = Integer.parseInt(audioModeAsString);
            } catch (Exception e) {
                LogFactory.get().e(getClass(), e.toString());
            }
        }
        return mode;
    }

    /**
     * Creates new player and plays url
     */
    public void play(String url) {
        // Any mode other than 1 or 2 makes the switch below throw RuntimeException.
        int mode = getAudioMode();
        pendingStart = null;

        switch (mode) {
            case CLIB_AUDIO_MODE:
                // нужно сначала перегрузить(остановить плеер), если какой-то другой плеер уже запущен
                boolean needStopNotCPlayer = (state() == STATE_PLAYING || state() == STATE_BUFFERING || state() == STATE_PAUSED)
                        && getType() != TYPE_CLIB;
                final Runnable startAACPlayer = new Runnable() {
                    @Override
                    public void run() {
                        audioModeOfStartedPlayer = CLIB_AUDIO_MODE;
                        LogFactory.get().i(getClass(), "starting CLib Player");
                        serviceAccessor.playAAC(url);
                    }
                };
                // The waiter thread is started before stop() is sent, so it polls until the state
                // leaves PLAYING, BUFFERING and PAUSED, then starts the AAC player on that background
                // thread unless stop() or a later play() came first.
                if (needStopNotCPlayer) {
                    audioModeOfStartedPlayer = CLIB_AUDIO_MODE;
                    pendingStart = startAACPlayer;
                    performWhenPlayerStopped(startAACPlayer);
                    serviceAccessor.stop();
                } else {
                    startAACPlayer.run();
                }
                break;
            // Only an active TYPE_CLIB player is stopped here; any other running player is left to
            // the service's createPlayer.
            case RTSPPROXY_AUDIO_MODE:
                // нужно сначала остановить плеер, если другой плеер уже запущен
                if ((state() == STATE_PLAYING || state() == STATE_BUFFERING || state() == STATE_PAUSED)
                    && getType() == TYPE_CLIB) {
                    serviceAccessor.stopAAC();
                }
                // Set before the call is made, so stop() targets this mode even if play fails
                // remotely.
                audioModeOfStartedPlayer = RTSPPROXY_AUDIO_MODE;
                LogFactory.get().i(getClass(), "starting RtspProxy Player");
                serviceAccessor.play(url);
                break;
            default:
                throw new RuntimeException("Unknown type of audio mode");
        }
    }

    /**
     * Polls every 700 ms with no timeout; if the state stays PLAYING, BUFFERING or PAUSED, the
     * thread never ends and the player never starts. An interrupt is swallowed and polling goes on.
     */
    private void performWhenPlayerStopped(final Runnable startAACPlayer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (state() == STATE_PLAYING || state() == STATE_BUFFERING || state() == STATE_PAUSED) {
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException ignored) {
                    }
                }
                if (pendingStart == startAACPlayer) startAACPlayer.run();
            }
        }).start();
    }

    /**
     * Plays url with native player
     *
     * @param url      url to play
     * @param position position to pass to the native player
     */
    public void playNative(String url, int position) {
        // нужно сначала остановить плеер, если другой плеер уже запущен
        if ((state() == STATE_PLAYING || state() == STATE_BUFFERING || state() == STATE_PAUSED)
                && getType() == TYPE_CLIB) {
            serviceAccessor.stopAAC();
        }
        serviceAccessor.playNative(url, position);
    }

    /**
     * Checks is service ready to work
     *
     * @return true if service ready to work, false otherwise
     */
    public boolean isReady() {
        return serviceAccessor.isReady();
    }

    /**
     * Stops current player
     */
    public void stop() {
        pendingStart = null;
        // Uses the mode of the last started player, not the current preference; before any play()
        // it defaults to CLIB_AUDIO_MODE.
        switch (audioModeOfStartedPlayer) {
            case CLIB_AUDIO_MODE:
                LogFactory.get().i(getClass(), "stopping CLib Player");
                serviceAccessor.stopAAC();
                break;
            case RTSPPROXY_AUDIO_MODE:
                LogFactory.get().i(getClass(), "stopping RtspProxy Player");
                serviceAccessor.stop();
                break;
            default:
                throw new RuntimeException("Unknown type of audio mode");
        }
    }


    public void pauseNative() {
        serviceAccessor.pause();
    }

    public void resumeNative() {
        serviceAccessor.resume();
    }

    public void stopNative() {
        serviceAccessor.stopNative();
    }

    /**
     * Get state of players
     *
     * @return state of players or -1 if an error was occurred
     */
    public int state() {
        return serviceAccessor.state();
    }

    /**
     * Get type of active player
     *
     * @return type of active player or -1 if an error was occurred
     */
    public int getType() {
        return serviceAccessor.getType();
    }

    public void notifySongChanged(String songName) {
        serviceAccessor.notifySongChanged(songName);
    }

    public boolean isWorking() {
        if (state() == STATE_PLAYING || state() == STATE_BUFFERING) {
            return true;
        } else {
            LogFactory.get().w(getClass(), "Not playing => stopped");
            return false;
        }
    }

    /**
     * Get playing position of native player
     *
     * @return playing position of native player
     */
    public int getNativePosition() {
        return serviceAccessor.getPosition();
    }

    /**
     * Get duration of active player
     *
     * @return duration of active player
     */
    public int getNativeDuration() {
        return serviceAccessor.getDuration();
    }

    /**
     * Seek to {@code pos}
     *
     * @param pos position to seek
     */
    public void seekNative(int pos) {
        serviceAccessor.seek(pos);
    }

    public void onDestroy() {
        serviceAccessor.onDestroy();
    }

}
