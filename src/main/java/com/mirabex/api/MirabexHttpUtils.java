/*
 * Builds request URLs and parameter lists for the station web service and hands them to HttpUtils,
 * which runs them asynchronously and reports through the caller's callback. Most requests carry a
 * common set: message format, fixed device id, station id, uid, app version and screen size, the
 * last three read from Kernel on each call. Name arrays and value arrays are parallel, so each
 * value builder must return values in the exact order of its name array. Click and impression
 * logging posts to one logging service with a usage id chosen by action kind and reports its
 * outcome only to the log. Many getters pass a server-supplied URL straight through.
 */
package com.mirabex.api;

import com.mirabex.Kernel;
import com.mirabex.playlists.MirabexPlaylist;
import com.norvazo.api.AsyncCallback;
import com.norvazo.api.IAsyncCallback;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.HttpUtils;
import com.norvazo.utils.StringUtils;
import com.twmacinta.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MirabexHttpUtils {

    /**
     * Can be overridden by the system property; service names are appended directly, so the value
     * must end with a slash.
     */
    private static final String SERVICE_URL_BASE = System.getProperty("mirabex.service.url", "https://api.stationhub.example/data_services/");
    private static final String GET_STATION_PROFILE_SERVICE_NAME = "get_station_prfl_srv.php";
    private static final String CLICK_IMP_LOG_SRV = "set_click_imp_log_srv.php";
    private static final String GET_TRN_LTY_CRED = "getTrnLtyCred.php";
    private static final String GET_TRN_LTY_LOGIN = "getTrnLtyLogin.php";
    private static final String SET_TRN_LTY_PTS = "setTrnLtyPts.php";
    
    private static String SET_TAG_SERVICE_NAME = "set_tag_srv.php";
    private static String DELETE_TAG_SERVICE_NAME = "delete_tag_srv.php";
    private static String GET_HELP_SERVICE_NAME = "get_help_text_srv.php";
    private static String GET_TRN_LTY_SITE_SERVICE_NAME = "getTrnLtySite.php";
    /**
     * Appended to the session token before hashing in getLoyaltyRefreshedPoints.
     */
    private static String APP_KEY = "APP_KEY_PLACEHOLDER";


    // region CONSTANTS
    private static final String DEVICE_ID_VALUE = "andr";
    public static final String STATION_ID_PARAMETER = "station_id";
    private static final String FORMAT_PARAMETER = "msg_fmt";
    private static final String FORMAT_VALUE = "json";
    private static final String DEVICE_ID_PARAMETER = "device_id";
    private static final String UID_PARAMETER = "uid";
    private static final String APP_VER_PARAMETER = "app_ver";
    private static final String SCREEN_SIZE_PARAMETER = "scrn";
    private static final String SONG_ID_PARAMETER = "song_id";
    private static final String SPONSOR_ID_PARAMETER = "spsr_prod_id";
    private static final String SPONSOR_TAG_ID_PARAMETER = "spsr_tag_id";
    private static final String PODCAST_SHOW_ID_PARAMETER = "podcast_show_id";
    private static final String PODCAST_ID_PARAMETER = "podcast_id";
    private static final String DATETIME_PARAMETER = "c_datetime";
    private static final String TAG_ID_PARAMETER = "tag_id";
    private static final String OVERLAY_ID_PARAMETER = "overlay_id";
    private static final String CLICK_IMP_USAGE_ID_PARAMETER = "click_imp_usage_id";
    
    private static final String LOGIN_PARAMETER = "login";
    private static final String PASSWORD_PARAMETER = "pw";
    private static final String EMAIL_PARAMETER = "email";
    private static final String MEMBER_ID_PARAMETER = "member_id";
    private static final String TOKEN_PARAMETER = "token";
    
    // endregion
    
    public static final int TAG_SONG = 1;
    /**
     * Tag kinds accepted by setTag; each picks which id slot of the set-tag request receives the
     * item id.
     */
    public static final int TAG_SPONSOR = 2;
    public static final int TAG_PODCAST = 3;
    public static final int TAG_PODCAST_BRANCH = 4;

    // region PARAMETERS NAMES
    private static final String[] DEFAULT_STATION_PARAMETER_NAMES = { FORMAT_PARAMETER, DEVICE_ID_PARAMETER, STATION_ID_PARAMETER, UID_PARAMETER, APP_VER_PARAMETER, SCREEN_SIZE_PARAMETER };
    /**
     * The profile request uses the default names, matched positionally by
     * getDefaultStationParametersValues.
     */
    private static final String[] GET_STATION_PROFILE_PARAMETER_NAMES = DEFAULT_STATION_PARAMETER_NAMES;
    /**
     * Eleven names, paired by position with the array from setTagParametersValues.
     */
    private static String[] SET_TAG_PARAMETER_NAMES =  { FORMAT_PARAMETER, DEVICE_ID_PARAMETER, STATION_ID_PARAMETER, UID_PARAMETER, SONG_ID_PARAMETER, SPONSOR_ID_PARAMETER, PODCAST_SHOW_ID_PARAMETER,PODCAST_ID_PARAMETER, DATETIME_PARAMETER, APP_VER_PARAMETER, SCREEN_SIZE_PARAMETER };
    /**
     * Paired by position with the array from deleteTagParametersValues.
     */
    private static String[] DELETE_TAG_PARAMETER_NAMES =  { FORMAT_PARAMETER, DEVICE_ID_PARAMETER, STATION_ID_PARAMETER, UID_PARAMETER, TAG_ID_PARAMETER, SPONSOR_TAG_ID_PARAMETER, APP_VER_PARAMETER, SCREEN_SIZE_PARAMETER };

    //region logging parameter names   
    private static final String[] LOG_OVERLAY_PARAMETER_NAMES = { STATION_ID_PARAMETER, UID_PARAMETER, DEVICE_ID_PARAMETER, FORMAT_PARAMETER, OVERLAY_ID_PARAMETER, CLICK_IMP_USAGE_ID_PARAMETER, APP_VER_PARAMETER};
    private static final String[] LOG_SPONSOR_AD_PARAMETER_NAMES = { STATION_ID_PARAMETER, UID_PARAMETER, DEVICE_ID_PARAMETER, FORMAT_PARAMETER, SPONSOR_ID_PARAMETER, CLICK_IMP_USAGE_ID_PARAMETER, APP_VER_PARAMETER};
    private static final String[] LOG_SPONSOR_INFO_PARAMETER_NAMES = { STATION_ID_PARAMETER, UID_PARAMETER, DEVICE_ID_PARAMETER, FORMAT_PARAMETER, SPONSOR_ID_PARAMETER, CLICK_IMP_USAGE_ID_PARAMETER, APP_VER_PARAMETER};
    private static final String[] LOG_PODCAST_PARAMETER_NAMES = { STATION_ID_PARAMETER, UID_PARAMETER, DEVICE_ID_PARAMETER, FORMAT_PARAMETER, PODCAST_SHOW_ID_PARAMETER, CLICK_IMP_USAGE_ID_PARAMETER, APP_VER_PARAMETER};
    private static final String[] LOG_SONG_PARAMETER_NAMES = { STATION_ID_PARAMETER, UID_PARAMETER, DEVICE_ID_PARAMETER, FORMAT_PARAMETER, SONG_ID_PARAMETER, CLICK_IMP_USAGE_ID_PARAMETER, APP_VER_PARAMETER};
    private static final String[] LOG_LIVE_RADIO_PARAMETER_NAMES = { STATION_ID_PARAMETER, UID_PARAMETER, DEVICE_ID_PARAMETER, FORMAT_PARAMETER, SONG_ID_PARAMETER, CLICK_IMP_USAGE_ID_PARAMETER, APP_VER_PARAMETER};
    // endregion
    
    
    // endregion

    /**
     * Requests the station profile.
     */

    public static void getStationProfile(String stationId, AsyncCallback<StationProfile> callback) {
        // Sent with the default station parameter set, station id in third place.
        String[] parameterValues = getStationProfileParametersValues(stationId);
        jsonCall(GET_STATION_PROFILE_SERVICE_NAME, GET_STATION_PROFILE_PARAMETER_NAMES, parameterValues, callback);
    }

    private static String[] getDefaultStationParametersValues(String stationId) {
        // Order must match DEFAULT_STATION_PARAMETER_NAMES; uid, version and screen size are
        // fetched afresh each call.
        return new String[] {FORMAT_VALUE, DEVICE_ID_VALUE, stationId,  getUID(), getAppVer(), getScreenSize() };
    }

    private static String[] getStationProfileParametersValues(String stationId) {
        return getDefaultStationParametersValues(stationId);
    }

    /**
     * The full query string is built only for the log line, e.g. ending "...&scrn=720x1280&"; the
     * request itself gets the bare URL plus both arrays. The loop runs over the values, so names
     * must be at least as long.
     */
    private static final void jsonCall(String serviceName, String[] parameterNames, String[] parameterValues, IAsyncCallback callback) {
        final String url = SERVICE_URL_BASE + serviceName;
        String fullUrl = url + "?";
        for (int i = 0; i < parameterValues.length; i++) {
            fullUrl = fullUrl.concat(parameterNames[i] + "=" + parameterValues[i] + "&");
        }
        LogFactory.get().i(MirabexHttpUtils.class, fullUrl);
        HttpUtils.executeRequestAsync(url, parameterNames, parameterValues, callback);
    }
    
    /**
     * For URLs whose query is already built; unlike the array form, nothing is logged.
     */
    private static final void jsonCall(final String url, IAsyncCallback callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static void getPodcastList(String url, String stationId, AsyncCallback<Podcast> callback) {
    	// Forces the station_id in a server-supplied URL to the given station through
    	// replaceParameter.
    	final String correctUrl = replaceParameter(url, STATION_ID_PARAMETER, stationId);		
        HttpUtils.executeRequestAsync(correctUrl, callback);
    }

    public static void getPodcast(String url, AsyncCallback<PodcastItem> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static void getPodcastInfo(String url, AsyncCallback<PodcastItemInfo> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static void getTweetList(String url, AsyncCallback<Tweet> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static void getStationList(String url, AsyncCallback<Station> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static void getStationPlaylist(String url, AsyncCallback<MirabexPlaylist> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    private static String getUID() {
        return Kernel.get().getUid();
    }

    private static String getAppVer() {
        return Kernel.get().getAppVersion();
    }

    private static String getScreenSize() {
        // Width then height, e.g. 720 and 1280 give "720x1280".
        return "" + Kernel.get().getScreenWidth() + "x"
                + Kernel.get().getScreenHeight();
    }

    public static void getCurrentPlayingSong(String url, AsyncCallback<Song> callback) {
        LogFactory.get().i(MirabexHttpUtils.class, url);
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static void getPopularSongs(String url, AsyncCallback<Song> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static void getNavigation(String url, AsyncCallback<NavigationControl> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static String formatLoggerTheme(String theme, String stationId) {
        // The theme is a format string consuming device id, station id and uid, in that order.
        return String.format(theme, DEVICE_ID_VALUE, stationId, getUID());
    }

    public static void getSongInfo(String url, AsyncCallback<SongInfo> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static void getSponsorInfo(String url, AsyncCallback<SponsorInfo> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    public static void getRecentlyPlayed(String url, AsyncCallback<Song> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }
    
    /**
     * The item id goes to the song, sponsor, podcast show or podcast id slot by tagType, and the
     * other slots are sent empty. An unmatched tagType sends nothing, so the callback is never
     * called.
     */
    public static void setTag(String stationId, String itemId, int tagType, String dateTime, IAsyncCallback callback) {
        String [] parameterValues = null;
        switch(tagType) {
            case TAG_SONG: {
                parameterValues = setTagParametersValues(stationId, itemId, null, null, null, dateTime);
                jsonCall(SET_TAG_SERVICE_NAME, SET_TAG_PARAMETER_NAMES, parameterValues, callback);
                break;
            }
            case TAG_PODCAST: {
                parameterValues = setTagParametersValues(stationId, null, null, itemId, null, dateTime);
                jsonCall(SET_TAG_SERVICE_NAME, SET_TAG_PARAMETER_NAMES, parameterValues, callback);
                break;
            }
            case TAG_SPONSOR: {
            	parameterValues = setTagParametersValues(stationId, null, itemId, null, null, dateTime);
            	jsonCall(SET_TAG_SERVICE_NAME, SET_TAG_PARAMETER_NAMES, parameterValues, callback);
            	break;
            }
            case TAG_PODCAST_BRANCH: {
            	parameterValues = setTagParametersValues(stationId, null, null, null, itemId, dateTime);
            	jsonCall(SET_TAG_SERVICE_NAME, SET_TAG_PARAMETER_NAMES, parameterValues, callback);
            	break;
            }
        }
    }

    private static String [] setTagParametersValues(String stationId, String songId, String sponsorId, String podcastShowId, String podcastId, String dateTime) {
        // Null ids become empty strings so each name is sent with a value; dateTime is passed as
        // given.
        return new String[] {FORMAT_VALUE, DEVICE_ID_VALUE, stationId, getUID(), songId == null ? "" : songId, sponsorId == null ? "" : sponsorId, podcastShowId == null ? "" : podcastShowId, podcastId == null ? "" : podcastId, dateTime, getAppVer(), getScreenSize() };
    }
    
    /**
     * The id goes in tag_id with spsr_tag_id empty; deleteSponsorTag below swaps the two.
     */
    public static void deleteTag(String stationId, String userTagId, IAsyncCallback callback) {
    	String [] parameterValues = deleteTagParametersValues(stationId, userTagId, "");
    	jsonCall(DELETE_TAG_SERVICE_NAME, DELETE_TAG_PARAMETER_NAMES, parameterValues, callback);
    }
    public static void deleteSponsorTag(String stationId, String userTagId, IAsyncCallback callback) {
    	String [] parameterValues = deleteTagParametersValues(stationId, "", userTagId);
    	jsonCall(DELETE_TAG_SERVICE_NAME, DELETE_TAG_PARAMETER_NAMES, parameterValues, callback);
    }
    
    private static String[] deleteTagParametersValues(String stationId, String userTagId, String userSponsorTagId) {
    	// An id that StringUtils.isEmpty reports as empty is sent as an empty string.
    	return new String[] {FORMAT_VALUE, DEVICE_ID_VALUE, stationId, getUID(), StringUtils.isEmpty(userTagId) ? "" : userTagId, StringUtils.isEmpty(userSponsorTagId) ? "" : userSponsorTagId, getAppVer(), getScreenSize() };

    }
    
    public static void getMyTags(String url, String stationId, IAsyncCallback callback) {
    	final String correctUrl = replaceParameter(url, STATION_ID_PARAMETER, stationId);		
        HttpUtils.executeRequestAsync(correctUrl, callback);
    }

    public static void getLyrics(String url, AsyncCallback<Lyrics> callback) {
        HttpUtils.executeRequestAsync(url, callback);
    }

    private static IAsyncCallback getLogCallback() {
        // A new callback per request that only writes the outcome to the log, so logging calls
        // give their callers no result.
        return new IAsyncCallback() {
            @Override
            public void onResult(String result) {
                LogFactory.get().i(MirabexHttpUtils.class, "logging ok. result = " + result);
            }
            @Override
            public void onError(String error, Throwable tr) {
                LogFactory.get().e(MirabexHttpUtils.class, "logging error. " + error, tr);
            }
        };
    }
    
    private final static void logCall(String[] parameterNames, String[] parameterValues, IAsyncCallback callback) {
        // Posts to the click and impression logging service with the given parallel arrays.
        HttpUtils.executeRequestAsync(SERVICE_URL_BASE + CLICK_IMP_LOG_SRV, parameterNames, parameterValues, callback);
    }

    public static void logOverlayClick(String stationId, String overlayId) {
        String click_imp_usage_id = "21";
        // Uses a fixed usage id and the current Kernel uid.
        logCall(LOG_OVERLAY_PARAMETER_NAMES, getLogParameters(stationId, overlayId, getUID(), click_imp_usage_id), getLogCallback());
    }
    
    private static String[] getLogParameters(String stationId, String itemId, String uid, String click_imp_usage_id) {
    	// Order must match the LOG_* name arrays: station, uid, device, format, item id, usage id,
    	// app version.
    	return new String[] { stationId, uid, DEVICE_ID_VALUE, FORMAT_VALUE, itemId, click_imp_usage_id, getAppVer() };
    }

    /**
     * Chooses the usage id by action; an unmatched action returns without a request. Unlike the
     * other logging methods, the uid comes from the caller, not Kernel.
     */
    public static void logSponsorDisplayAd(int logAction, String stationId, String uid, String sponsorId) {
        String click_imp_usage_id = null;            
        switch(logAction) {
            case LogAction.AUDIO: {
                click_imp_usage_id = "32";            
                break;
            }

            case LogAction.VIDEO: {
                click_imp_usage_id = "31";
                break;
            }

            case LogAction.WEB: {
                click_imp_usage_id = "34";
                break;
            }

            case LogAction.CALL: {
                click_imp_usage_id = "33";
                break;
            }

            default: {
                return;
            }
        }
        logCall(LOG_SPONSOR_AD_PARAMETER_NAMES, getLogParameters(stationId, sponsorId, uid, click_imp_usage_id), getLogCallback());
    }

    /**
     * Same four actions as logSponsorDisplayAd, with different usage ids and the uid taken from
     * Kernel.
     */
    public static void logSponsorInfo(int logAction, String stationId, String sponsorId) {
        String click_imp_usage_id = null;
        switch(logAction) {
            case LogAction.AUDIO: {
                click_imp_usage_id = "63";
                break;
            }

            case LogAction.VIDEO: {
                click_imp_usage_id = "64";
                break;
            }

            case LogAction.WEB: {
                click_imp_usage_id = "66";
                break;
            }

            case LogAction.CALL: {
                click_imp_usage_id = "65";
                break;
            }

            default: {
                return;
            }
        }
        logCall(LOG_SPONSOR_INFO_PARAMETER_NAMES, getLogParameters(stationId, sponsorId, getUID(), click_imp_usage_id), getLogCallback());
    }

    /**
     * Only AUDIO and VIDEO are logged; WEB, CALL and any other value return without a request.
     */
    public static void logPodcastInfo(int logAction, String stationId, String podcastShowId) {
        String click_imp_usage_id = null;
        switch(logAction) {
            case LogAction.AUDIO: {
                click_imp_usage_id = "90";
                break;
            }

            case LogAction.VIDEO: {
                click_imp_usage_id = "91";
                break;
            }

            default: {
                return;
            }
        }
        logCall(LOG_PODCAST_PARAMETER_NAMES, getLogParameters(stationId, podcastShowId, getUID(), click_imp_usage_id), getLogCallback());
    }

    /**
     * Only AUDIO and VIDEO are logged; any other action is dropped.
     */
    public static void logSongInfo(int logAction, String stationId, String songId) {
        String click_imp_usage_id = null;
        switch(logAction) {
            case LogAction.AUDIO: {
                click_imp_usage_id = "81";
                break;
            }

            case LogAction.VIDEO: {
                click_imp_usage_id = "80";
                break;
            }

            default: {
                return;
            }
        }
        logCall(LOG_SONG_PARAMETER_NAMES, getLogParameters(stationId, songId, getUID(), click_imp_usage_id), getLogCallback());
    }

    /**
     * Only VIDEO sends a request; every other action returns at once.
     */
    public static void logLiveRadio(int logAction, String stationId, String songId) {
        String click_imp_usage_id = null;
        switch(logAction) {
            case LogAction.VIDEO: {
                click_imp_usage_id = "39";
                logCall(LOG_LIVE_RADIO_PARAMETER_NAMES, getLogParameters(stationId, songId, getUID(), click_imp_usage_id), getLogCallback());
                break;
            }

            default: {
                return;
            }
        }
        
    }

    /**
     * Action codes taken by the logging methods; each method maps them to its own usage ids.
     */
    public interface LogAction {
        public static final int AUDIO = 1;
        public static final int VIDEO = 2;
        public static final int WEB = 3;
        public static final int CALL = 4;
    }

    public static String getHelpUrl() {
        // Builds the URL synchronously for the caller to open; no request is made here, and the
        // station comes from Kernel.
        String url = SERVICE_URL_BASE + GET_HELP_SERVICE_NAME +
                "?" + DEVICE_ID_PARAMETER + "=" + DEVICE_ID_VALUE +
                "&" + STATION_ID_PARAMETER + "=" + Kernel.get().getStationId();
        LogFactory.get().i(MirabexHttpUtils.class, url);
        return url;
    }

    /**
     * @param stationId - station id
     */
    public static void getLoyaltySite(String stationId, IAsyncCallback callback) {
    	// The query is assembled by hand with values inserted as they are, and sent through the
    	// URL-only jsonCall.
    	String url = String.format("%s%s?%s&%s&%s&%s&%s&%s", SERVICE_URL_BASE, GET_TRN_LTY_SITE_SERVICE_NAME, STATION_ID_PARAMETER+"="+stationId, DEVICE_ID_PARAMETER+"="+DEVICE_ID_VALUE, UID_PARAMETER+"="+getUID(),  APP_VER_PARAMETER+"="+getAppVer(), FORMAT_PARAMETER+"="+FORMAT_VALUE, SCREEN_SIZE_PARAMETER+"="+getScreenSize());
    	jsonCall(url, callback);
    }

    public static void getLoyaltyLogin(String stationId, String login, String password, IAsyncCallback callback) {
    	// The credentials are posted, so no log of the request url holds the password.
    	String url = String.format("%s%s?%s&%s&%s&%s&%s&%s", SERVICE_URL_BASE, GET_TRN_LTY_LOGIN, STATION_ID_PARAMETER+"="+stationId, DEVICE_ID_PARAMETER+"="+DEVICE_ID_VALUE, UID_PARAMETER+"="+getUID(),  APP_VER_PARAMETER+"="+getAppVer(), FORMAT_PARAMETER+"="+FORMAT_VALUE, SCREEN_SIZE_PARAMETER+"="+getScreenSize());
        // Login and password are URL-encoded and joined as "login=...&pw=..." into the request
        // body string.
        HttpUtils.executeRequestAsync(url, LOGIN_PARAMETER+"="+encodeParameter(login)+"&"+PASSWORD_PARAMETER+"="+encodeParameter(password), callback);
    }
    
    public static void getLoyaltyRefreshedPoints(String loyaltyUid, String loyaltySessionToken, String stationId, IAsyncCallback callback) {
    	// The token is the hex MD5 of the session token followed by APP_KEY, so only this hash and
    	// the member id go into the URL.
    	String token = new MD5(String.format("%s%s", loyaltySessionToken, APP_KEY)).asHex();
    	String url = String.format("%s%s?%s&%s&%s&%s&%s&%s&%s&%s", SERVICE_URL_BASE, SET_TRN_LTY_PTS, STATION_ID_PARAMETER+"="+stationId, DEVICE_ID_PARAMETER+"="+DEVICE_ID_VALUE, UID_PARAMETER+"="+getUID(),  APP_VER_PARAMETER+"="+getAppVer(), FORMAT_PARAMETER+"="+FORMAT_VALUE, MEMBER_ID_PARAMETER+"="+loyaltyUid, TOKEN_PARAMETER+"="+token, SCREEN_SIZE_PARAMETER+"="+getScreenSize());
    	jsonCall(url, callback);
    }
    
    public static void loyaltyRestorePassword(String stationId, String email, IAsyncCallback callback) {
    	// The email is URL-encoded because it may hold characters such as "@" or "+".
    	String url = String.format("%s%s?%s&%s&%s&%s&%s&%s&%s", SERVICE_URL_BASE, GET_TRN_LTY_CRED, STATION_ID_PARAMETER+"="+stationId, DEVICE_ID_PARAMETER+"="+DEVICE_ID_VALUE, UID_PARAMETER+"="+getUID(),  APP_VER_PARAMETER+"="+getAppVer(), FORMAT_PARAMETER+"="+FORMAT_VALUE, EMAIL_PARAMETER+"="+encodeParameter(email), SCREEN_SIZE_PARAMETER+"="+getScreenSize());
    	jsonCall(url, callback);

    }

    /**
     * Null passes through as null; UTF-8 is a charset every Java platform must support.
     */
    private static String encodeParameter(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Removes the first "name=value" and the "&" after it, then appends "&name=value" at the end.
     * For example "x?a=1&station_id=5&b=2" with "9" gives "x?a=1&b=2&station_id=9"; when the name
     * is absent, "x?a=1" gives "x?a=1&station_id=9".
     */
    public static String replaceParameter(String url, String parameterName, String value) {
    	final String parameterEquals = parameterName + "=";
    	String result = url;
    	int parameterIndex = url.indexOf(parameterEquals);
		if(parameterIndex > -1) {
			final int endIndex = url.indexOf("&", parameterIndex);
			if(endIndex == -1)
				result = result.substring(0, parameterIndex);
			else
				result = result.substring(0, parameterIndex).concat(result.substring(endIndex + 1));		
		}
		return result.concat("&" + parameterName + "=" + value);

 	
    }

}
