package com.mirabex.media;

import static com.mirabex.media.MediaPlayerService.STATE_BUFFERING;
import static com.mirabex.media.MediaPlayerService.STATE_PLAYING;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.norvazo.BaseServiceAccessor;
import com.norvazo.logging.LogFactory;

/**
 * Wraps each IMediaService call so a RemoteException is logged and turned into a fallback value
 * instead of being thrown.
 */
public class MediaServiceAccessor extends BaseServiceAccessor<IMediaService> {

    public MediaServiceAccessor(Context context) {
        super(context);
    }

    @Override
    protected Class<?> getServiceClass() {
        return MediaPlayerService.class;
    }

    @Override
    protected IMediaService createServiceStub(IBinder binder) {
        return IMediaService.Stub.asInterface(binder);
    }

    /**
     * Checks is service ready to work
     *
     * @return true if service ready to work, false otherwise
     */
    public boolean isReady() {
        // Other methods call getService() without this check; if the service is not bound, they
        // throw NullPointerException, which is not caught here.
        return getService() != null;
    }

    /**
     * Creates new player and plays url
     */
    public void play(String url) {
        try {
            getService().createPlayer(url);
        } catch (RemoteException e) {
            // A failed remote call is only logged; the caller gets no signal that nothing was
            // played.
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
    }

    /**
     * Plays url with native player
     *
     * @param url      url to play
     * @param position position to pass to the native player
     */
    public void playNative(String url, int position) {
        try {
            getService().playNative(url, position);
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't play native", e);
        }
    }

    /**
     * Stops current player
     */
    public void stop() {
        try {
            getService().stop();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
    }

    public void pause() {
        try {
            getService().pause();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
    }

    public void resume() {
        try {
            getService().resume();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
    }

    public void stopNative() {
        try {
            getService().stopNative();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't stop native", e);
        }
    }

    /**
     * Get state of players
     *
     * @return state of players or -1 if an error was occurred
     */
    public int state() {
        try {
            // -1 is returned only on RemoteException, so callers comparing against 1, 2 or 3 treat
            // an error as not playing.
            return getService().state();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
        return -1;
    }

    /**
     * Get type of active player
     *
     * @return type of active player or -1 if an error was occurred
     */
    public int getType() {
        try {
            // -1 on error never equals 2, so callers treat a failed lookup as "not type 2".
            return getService().getType();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
        return -1;
    }

    public void notifySongChanged(String songName) {
        try {
            getService().notifySongChanged(songName);
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
    }

    /**
     * Get playing url
     *
     * @return playing url or empty string if error occurred
     */
    public String getUrl() {
        try {
            // An empty string marks an error, not a missing url; callers cannot tell the two
            // apart.
            return getService().getUrl();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
        return "";
    }

    public boolean isWorking() {
        // state() is a separate remote call each time, so the two checks may see different states,
        // and a PLAYING result costs one call, other results two.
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
     * @return playing position of native player or 0 if an error was occurred
     */
    public int getPosition() {
        try {
            // 0 on error cannot be told apart from a real position of zero.
            return getService().getNativePosition();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
        return 0;
    }

    /**
     * Get duration of active player
     *
     * @return duration of active player or 0 if an error was occurred
     */
    public int getDuration() {
        try {
            // 0 on error cannot be told apart from a real zero duration.
            return getService().getDuration();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
        return 0;
    }

    /**
     * Seek to {@code pos}
     *
     * @param pos position to seek
     */
    public void seek(int pos) {
        try {
            getService().seek(pos);
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
    }

    public void stopAAC() {
        try {
            getService().stopAAC();
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
    }

    public void playAAC(String url) {
        try {
            getService().playAAC(url);
        } catch (RemoteException e) {
            LogFactory.get().e(getClass(), "Can't execute method", e);
        }
    }
}
