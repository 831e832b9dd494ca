package com.mirabex.api;

import com.norvazo.api.AsyncCallback;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class responsible for fetching songs from Mirabex.
 */
public class AutomaticSongFetcher {
    
    /**
     * Fallback polling delay in milliseconds, used when no usable delay has come from the server
     * and after any request error.
     */
    private static final long SONG_FETCH_INTERVAL = 5000;

    /**
     * Delay in milliseconds for the next scheduled request. It is rewritten by every response or
     * error before the next start() reads it.
     */
    private long requestInterval;

    private Timer timer;

    /** Set by stop(), so a request still running then schedules no next one. */
    private volatile boolean stopped;

    private String pollingUrl;
    
    /**
     * Id of the last song reported to listeners. It is null until the first result, so the first
     * song always fires a change.
     */
    private String currentSongId;
    
    private List<SongChangeListener> listeners;

    private Song template;
    
    public AutomaticSongFetcher(String pollingUrl) {
        this.pollingUrl = pollingUrl;
        listeners = new ArrayList<SongChangeListener>();
        template = Song.createSongTemplate(new SongTemplate());
        requestInterval = SONG_FETCH_INTERVAL;
    }
    
    /**
     * Schedules next song request. The delay is the 'delay' value returned by
     * the server minus 5 seconds, or {@link #SONG_FETCH_INTERVAL} when that value is out of range. <p>
     * Always replaces the current {@link Timer} with a new one. <p>
     * This method is called again after each request finished, unless stop() came first.
     */
    public void start() {
        // Replaces the timer so that exactly one pending request exists. Each callback then calls
        // start() again, which makes the one-shot task repeat.
        init();
        stopped = false;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MirabexHttpUtils.getCurrentPlayingSong(pollingUrl,
                        new AsyncCallback<Song>(template) {

                            @Override
                            public void onError(String message, Throwable t) {
                                LogFactory.get().e(AutomaticSongFetcher.class, message, t);
                                
                                // Fall back to the default interval
                                requestInterval = SONG_FETCH_INTERVAL;
                                if (!stopped) {
                                    start();
                                }
                            }

                            @Override
                            public void onResult(List<Song> result) {
                                // Only the first song is used. An empty result list throws here,
                                // and no reschedule follows.
                                Song song = result.get(0);

                                // The server delay is in seconds and is shortened by 5. For
                                // example, a delay of 65 gives 60, so the next request comes after
                                // 60000 ms. A delay of 10 gives 5, which fails the > 5 test and
                                // falls back to 5000 ms.
                                int delay = song.getDelay() - 5;
                                if (delay > 5 && delay <= 500) {
                                    requestInterval = delay * 1000;
                                } else {
                                    requestInterval = SONG_FETCH_INTERVAL;
                                }

                                // Listeners hear only real changes. Polling the same song again
                                // keeps the timing updates but sends no notification.
                                if (!StringUtils.equals(song.getSongId(), currentSongId)) {
                                    currentSongId = song.getSongId();
                                    
                                    // An empty polling URL in the response keeps the current one.
                                    if (StringUtils.isNotEmpty(song.getPollingUrl())) {
                                        pollingUrl = song.getPollingUrl();
                                    }
                                    
                                    fireOnSongChanged(song);
                                }

                                // Rescheduling comes after listeners run, so a listener that
                                // throws stops polling.
                                if (!stopped) {
                                    start();
                                }
                            }
                        });
            }
        }, requestInterval);
    }
    
    /**
     * Stops timer execution.
     */
    public void stop() {
        // Requires a prior start() or init(), because the timer is created there.
        stopped = true;
        timer.cancel();
    }
    
    /**
     * Creates a new {@link Timer}. <p>
     * This method cancels the previous timer, if any, before creating the new one.
     */
    public void init() {
        // Cancelling the old timer ensures a replaced timer cannot fire a second concurrent
        // request chain.
        if (timer != null) {
            stop();
            timer = null;
        }
        timer = new Timer();
    }
    
    /**
     * Adds {@link SongChangeListener} instance to a list of listeners.
     */
    public void addSongChangeListener(SongChangeListener l) {
        listeners.add(l);
    }
    
    /**
     * Removes {@link SongChangeListener} instance from list of listeners.
     */
    public void removeSongChangeListener(SongChangeListener l) {
        listeners.remove(l);
    }
    
    /**
     * Calls {@link SongChangeListener#onSongChange(Song)} of all {@link SongChangeListener}s.
     * @param song New song info.
     */
    private void fireOnSongChanged(Song song) {
        for (Iterator<SongChangeListener> iterator = listeners.iterator(); iterator.hasNext();) {
            SongChangeListener l = iterator.next();
            l.onSongChange(song);
        }
    }

}
