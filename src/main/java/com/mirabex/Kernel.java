/*
 * Holds the process-wide state. init builds the single instance from a context, reading the screen
 * size once and creating the media service facade, and get throws until init has run. Other code
 * sets the station profile, main view, logo, loyalty controller and current song later, and stores
 * them in volatile fields so other threads read the latest value. Preferences go through the
 * default shared preferences, which also keep the saved station id and an install id created on
 * first use. getDirectVideoLink blocks on a network read.
 */
package com.mirabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.mirabex.api.Song;
import com.mirabex.api.StationProfile;
import com.mirabex.exceptions.NullKernelException;
import com.mirabex.exceptions.NullStationException;
import com.mirabex.media.MediaServiceFacade;
import com.mirabex.utils.LoyaltyBlockController;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.IoUtils;
import com.norvazo.utils.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

/**
 * The application's singleton: the media service, the current station, the main view and the
 * preferences.
 */
public class Kernel {

    private static final String SAVED_STATION_PREFERENCE = "saved_station_id";
    private static final String UID_PREFERENCE = "uid";

    /**
     * Volatile, so a thread calling get sees the instance once init has written it.
     */
    private static volatile Kernel instance;

    private final Context context;
    /**
     * Both sizes are read once, at construction, so a later orientation change does not alter
     * them.
     */
    private final int screenWidth;
    private final int screenHeight;
    private final MediaServiceFacade mediaServiceFacade;
    private volatile StationProfile stationProfile;
    private volatile RadioPlayer mainView;
    private volatile Bitmap stationLogo;
    private volatile LoyaltyBlockController loyaltyBlockController;
    private volatile Song currentSong;

    private Kernel(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        mediaServiceFacade = new MediaServiceFacade(context);
    }

    /**
     * Each call builds a new Kernel with a new media service facade and replaces any earlier
     * instance.
     */
    public static void init(Context context) {
        instance = new Kernel(context);
    }

    public static Kernel get() {
        if (instance == null) {
            throw new NullKernelException();
        }
        return instance;
    }

    public MediaServiceFacade getMediaServiceAccessor() {
        return mediaServiceFacade;
    }

    /**
     * Throws NullStationException until a non-null profile has been set; getStationId, getRadioSrc
     * and getDirectVideoLink fail the same way.
     */
    public StationProfile getStationProfile() {
        if (stationProfile == null) {
            throw new NullStationException();
        }
        return stationProfile;
    }

    public void setStationProfile(StationProfile stationProfile) {
        this.stationProfile = stationProfile;
    }

    public String getStationId() {
        return getStationProfile().getStationId();
    }

    public String getRadioSrc() {
        return getStationProfile().getStationStreamUrl();
    }

    /**
     * Gives the empty string when no station has been saved, because getPreference falls back to
     * it.
     */
    public String getSavedStationId() {
        return getPreference(context, SAVED_STATION_PREFERENCE);
    }

    /**
     * Switches the main view to the station and keeps it for the next start.
     */
    public void updateStation(String stationId) {
        // The id is written before the view switches; getMainView must already have been set
        // through setView.
        setPreference(context, SAVED_STATION_PREFERENCE, stationId);
        getMainView().updateStation(stationId);
    }

    /**
     * Null until setView has been called.
     */
    public RadioPlayer getMainView() {
        return mainView;
    }

    public void setView(RadioPlayer mainView) {
        this.mainView = mainView;
    }

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPreference(Context context, String key) {
        // A missing key reads as the empty string.
        return getPreferences(context).getString(key, "");
    }

    public String getPreference(Context context, int keyResId) {
        return getPreference(context, context.getString(keyResId));
    }

    public void setPreference(Context context, String key, String value) {
        // commit writes to storage before returning, so a value read right after sees the change.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public boolean getBooleanPreference(Context context, int keyResId) {
        // A missing key reads as false.
        return getPreferences(context).getBoolean(context.getString(keyResId), false);
    }

    public void setBooleanPreference(Context context, int keyResId, boolean value) {
        getPreferences(context).edit().putBoolean(context.getString(keyResId), value).commit();
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * @return an id made once per install
     */
    public synchronized String getUid() {
        // synchronized, so two threads asking for the first time cannot each create and store a
        // different random id.
        String uid = getPreference(context, UID_PREFERENCE);
        if (StringUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            setPreference(context, UID_PREFERENCE, uid);
        }
        return uid;
    }

    public String getAppVersion() {
        try {
            // Gives the manifest's version name, or the empty string when the package lookup
            // fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Turns a song's video source into a playable link: a link is kept as it is, an id is looked up
     * on the station's video page, where the link stands between the start and end strings of the
     * profile (after as many earlier start strings as its token number says).
     *
     * @return the link, or the source itself when the page does not hold one
     */
    public String getDirectVideoLink(String videoSrc) {
        if (videoSrc.contains("://")) {
            return videoSrc;
        }
        StationProfile profile = getStationProfile();
        try {
            // The page address is the profile's video URL prefix with the source appended.
            InputStream in = new URL(profile.getYoutubeURL() + videoSrc).openStream();
            String page;
            try {
                page = IoUtils.readAll(in);
            } finally {
                IoUtils.closeStream(in);
            }
            // Token number n runs the loop n+1 times. Each search starts one past the last match.
            // Take page "xSaESbE" with start "S" and end "E": token 0 finds S at 1, giving
            // substring(2,3) = "a". Token 1 finds S again at 4, so start becomes 5, end is 6, and
            // the result is "b".
            int start = -1;
            for (int i = 0; i <= profile.getYoutubeTokenString(); i++) {
                start = page.indexOf(profile.getYoutubeStartString(), start + 1);
                // If the page holds fewer start strings than the token number needs, the source is
                // returned unchanged.
                if (start < 0) {
                    return videoSrc;
                }
            }
            start += profile.getYoutubeStartString().length();
            int end = page.indexOf(profile.getYoutubeEndString(), start);
            return end < 0 ? videoSrc : page.substring(start, end);
        } catch (Exception e) {
            LogFactory.get().e(Kernel.class, "Can't resolve video " + videoSrc, e);
            return videoSrc;
        }
    }

    /**
     * Stops all playback and the loyalty timer, and closes the main view.
     */
    public void exit() {
        mediaServiceFacade.stop();
        mediaServiceFacade.stopNative();
        // Both null checks cover a controller or view that was never set.
        if (loyaltyBlockController != null) {
            loyaltyBlockController.stopTimer();
        }
        if (mainView != null) {
            mainView.finish();
        }
    }

    public Bitmap getStationLogo() {
        return stationLogo;
    }

    public void setStationLogo(Bitmap stationLogo) {
        this.stationLogo = stationLogo;
    }

    public LoyaltyBlockController getLoyaltyBlockController() {
        return loyaltyBlockController;
    }

    public void setLoyaltyBlockController(LoyaltyBlockController loyaltyBlockController) {
        this.loyaltyBlockController = loyaltyBlockController;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(Song currentSong) {
        this.currentSong = currentSong;
    }

    public void setLoyaltySiteName(final String siteName) {
        // Needs both mainView and loyaltyBlockController set. The controller is read when the
        // runnable runs on the UI thread, not when it is posted.
        mainView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loyaltyBlockController.getLoyaltySiteName().setText(siteName);
            }
        });
    }
}
