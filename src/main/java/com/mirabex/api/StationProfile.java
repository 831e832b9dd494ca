/*
 * Maps a station profile JSON response onto an object that has getters and no setters. parseList
 * unwraps the get_station_prfl_srv object and passes it to the protected JSONObject constructor,
 * which reads every field once. Some getters return derived values, such as flags or a colour with
 * a prefix. Keys read with getString, getInt or getJSONObject are required: if any one is missing,
 * the constructor throws JSONException and no object is produced. Keys read with optString fall
 * back to an empty string, and keys guarded by isNull stay null.
 */
package com.mirabex.api;

import com.norvazo.api.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StationProfile implements Entity, Serializable {
	/**
	 * Key of the wrapper object that parseList unwraps; the whole profile sits under it.
	 */
	private static final String ROOT = "get_station_prfl_srv";
	/**
	 * Nested object that holds the stream URL; both it and its url_0 key are required.
	 */
	private static final String STREAM_ROOT = "direct_stream";
	private static final String STATION_STREAM_URL = "url_0";
	private static final String SPLASH_URL_PARAMETER_NAME = "splash_scrn_url";
	private static final String SPLASH_MD5_PARAMETER_NAME = "splash_scrn_md5";
	private static final String SPLASH_WIDE_PARAMETER_NAME = "splash_scrn_wide_url";
	private static final String SPLASH_WIDE_PARAMETER_MD5_NAME = "splash_scrn_wide_md5";
	private static final String STATION_URL = "website_url";
	private static final String DISPLAY_NAME_PARAMETER_NAME = "display_station_name";
	private static final String LIVE_BG_URL_PARAMETER = "live_bg_wide_url";
	private static final String LIVE_BG_MD5_PARAMETER = "live_bg_wide_md5";
	private static final String LOGO_URL_PARAMETER_NAME = "logo_url";
	private static final String LOGO_MD5_PARAMETER_NAME = "logo_md5";
	private static final String SPLASH_DURATION_PARAMETER_NAME = "splash_duration";
	private static final String STATION_ID_PARAMETER_NAME = "station_id";
	private static final String PLAYLIST_BACKGROUND_URL_PARAMETER = "playlist_bg_w_url";
	private static final String PLAYLIST_BACKGROUND_MD5_PARAMETER = "playlist_bg_w_md5";
	private static final String AUDIO_PODCAST_PARAMETER_NAME = "audio_podcast";
	private static final String STATION_TYPE_PARAMETER_NAME = "station_type";
	private static final String RADIO_SCREEN_TEXT_COLOR = "radio_scrn_text_color_hex"; 

	/**
	 * Nested object that holds the four YouTube values; the object and each of its keys are
	 * required.
	 */
	private static final String YOUTUBE_PARAMETER = "ytube_params";
	private static final String YOUTUBE_END_STRING_PARAMETER = "endString";
	private static final String YOUTUBE_START_STRING_PARAMETER = "startString";
	private static final String YOUTUBE_TOKEN_STRING_PARAMETER = "tokenString";
	private static final String YOUTUBE_URL_PARAMETER = "YouTubeURL";
	private static final String LOYALTY_FLAG = "loyalty_switch";
	
	private static final String NAVIGATION_URL_PARAMETER = "nav_cntrl_url";
	private static final String NAVIGATION_MD5_PARAMETER = "nav_cntrl_md5";
	
	private static final String DEFAULT_STATION = "default_station_id";
	private static final String NEXT_URL = "nxt_scrn_url";
	
	private String playlistBackgroundMD5;
	private String playlistBackgroundURL;
	private String backgroundMD5;
	private String backgroundURL;
	private String logoMD5;
	private String logoUrl;
	private String splashUrl;
	private String splashMd5;
	private String wideSplashUrl;
	private String wideSplashMd5;
	private String stationUrl;

	private String stationStreamUrl;
	private String name;
	private String stationId;
	/**
	 * Holds splash_duration multiplied by 1000, not the raw value.
	 */
	private int splashDuration;
	
	private int audioPodcast;
	private int stationType;
	
	private String youtubeEndString;
	private String youtubeStartString;
	/**
	 * Read with getInt, so the JSON value must be numeric or the constructor throws.
	 */
	private int youtubeTokenString;
	private String youtubeURL;
	private String radioScreenTextColor;
	
	private String loyaltyFlag;
	
	private String navigationURL;
	private String navigationMD5;
	
	private String defaultStationId;
	
	private String nextUrl;
	
	@Override
	public List<Entity> parseList(String xmlString) throws Exception {
		List<Entity> ret = new ArrayList<Entity>(1);
		JSONObject root = new JSONObject(xmlString).getJSONObject(ROOT);

		StationProfile stationProfile = new StationProfile(root);
		ret.add(stationProfile);
		return ret;
	}

	public String getPlaylistBackgroundMD5() {
		return playlistBackgroundMD5;
	}

	public String getPlaylistBackgroundURL() {
		return playlistBackgroundURL;
	}

	public int getYoutubeTokenString() {
		return youtubeTokenString;
	}

	public String getYoutubeStartString() {
		return youtubeStartString;
	}

	public String getYoutubeEndString() {
		return youtubeEndString;
	}

	public String getYoutubeURL() {
		return youtubeURL;
	}

	/**
	 * Leaves every field null or zero; template is built with it.
	 */
	protected StationProfile() {
		super();
	}

	protected StationProfile(JSONObject root) throws JSONException {
		// Required key: getString throws JSONException when the key is absent, which aborts the
		// whole constructor.
		splashUrl = root.getString(SPLASH_URL_PARAMETER_NAME);
		// optString yields an empty string, not null, when the MD5 key is missing.
		splashMd5 = root.optString(SPLASH_MD5_PARAMETER_NAME);
		wideSplashUrl = root.getString(SPLASH_WIDE_PARAMETER_NAME);
		wideSplashMd5 = root.optString(SPLASH_WIDE_PARAMETER_MD5_NAME);
		backgroundURL = root.getString(LIVE_BG_URL_PARAMETER);
		backgroundMD5 = root.getString(LIVE_BG_MD5_PARAMETER);
		logoUrl = root.getString(LOGO_URL_PARAMETER_NAME);
		logoMD5 = root.getString(LOGO_MD5_PARAMETER_NAME);
		// For example, a splash_duration of 3 is stored as 3000; values above about 2.1 million
		// overflow int.
		splashDuration = root.getInt(SPLASH_DURATION_PARAMETER_NAME) * 1000;
		name = root.getString(DISPLAY_NAME_PARAMETER_NAME);
		stationId = root.getString(STATION_ID_PARAMETER_NAME);
		playlistBackgroundURL = root.getString(PLAYLIST_BACKGROUND_URL_PARAMETER);
		playlistBackgroundMD5 = root.getString(PLAYLIST_BACKGROUND_MD5_PARAMETER);
		// A missing loyalty_switch gives an empty string, which isLoyaltyEnabled treats as off.
		loyaltyFlag = root.optString(LOYALTY_FLAG);
		
		// Throws if direct_stream is absent or is not an object.
		JSONObject directStream = root.getJSONObject(STREAM_ROOT);
		stationStreamUrl = directStream.getString(STATION_STREAM_URL);
		// isNull is true both for a missing key and for JSON null, so stationUrl stays null in
		// either case instead of the read throwing.
		if(!root.isNull(STATION_URL)) {
			stationUrl = root.getString(STATION_URL);
		}
		
		// Both ints are required; hasPodcast and isMusicStation derive their flags from them.
		audioPodcast = root.getInt(AUDIO_PODCAST_PARAMETER_NAME);
		stationType = root.getInt(STATION_TYPE_PARAMETER_NAME);
		
		JSONObject youtubeObject = root.getJSONObject(YOUTUBE_PARAMETER);
		
		youtubeEndString = youtubeObject.getString(YOUTUBE_END_STRING_PARAMETER);
		youtubeStartString = youtubeObject.getString(YOUTUBE_START_STRING_PARAMETER);
		youtubeTokenString = youtubeObject.getInt(YOUTUBE_TOKEN_STRING_PARAMETER);
		youtubeURL = youtubeObject.getString(YOUTUBE_URL_PARAMETER);
		radioScreenTextColor = root.getString(RADIO_SCREEN_TEXT_COLOR);

		// The navigation URL and MD5 are checked separately, so one can be set while the other
		// stays null.
		if(!root.isNull(NAVIGATION_URL_PARAMETER)) {
			navigationURL = root.getString(NAVIGATION_URL_PARAMETER);
		}
		
		if(!root.isNull(NAVIGATION_MD5_PARAMETER)) {
			navigationMD5 = root.getString(NAVIGATION_MD5_PARAMETER);
		}
		
		// Empty string when absent, whereas nxt_scrn_url on the next line is required.
		defaultStationId = root.optString(DEFAULT_STATION);
		nextUrl = root.getString(NEXT_URL);
	}

	public String getStationUrl() {
		return stationUrl;
	}

	public String getSplashUrl() {
		return splashUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getLogoMD5() {
		return logoMD5;
	}	
	
	/**
	 * Holds no parsed data. Calling parseList on it works because that method reads none of the
	 * instance's fields.
	 */
	public static final StationProfile template = new StationProfile();
	
	public String getWideSplashUrl() {
		return wideSplashUrl;
	}

	public String getSplashMd5() {
		return splashMd5;
	}
	
	public String getWideSplashMd5() {
		return wideSplashMd5;
	}
	
	public String getStationStreamUrl() {
		return stationStreamUrl;
	}

	public String getName() {
		return name;
	}
	
	public String getStationId() {
		return stationId;
	}
	
	private static final long serialVersionUID = 487880123135981548L;

	public int getSplashDuration() {
		return splashDuration;
	}
	
	public boolean hasPodcast() {
		// Any nonzero audio_podcast counts, so 2 gives true just as 1 does.
		return audioPodcast != 0;
	}
	
	public boolean isMusicStation() {
		// Only station_type 0 counts; any other value, such as 1, returns false.
		return stationType == 0;
	}

	public String getRadioScreenTextColor() {
		// Adds the leading # on each call, so a stored FF0000 is returned as #FF0000 while the
		// field itself is unchanged.
		return "#"+radioScreenTextColor;
	}

	public String getBackgroundURL() {
		return backgroundURL;
	}

	public String getBackgroundMD5() {
		return backgroundMD5;
	}
	
	public boolean isLoyaltyEnabled(){
		// Only the exact string 1 enables loyalty; an empty flag, a missing flag or the string
		// true all give false.
		return "1".equals(loyaltyFlag);
	}

	public String getNavigationURL() {
		return navigationURL;
	}

	public String getNavigationMD5() {
		return navigationMD5;
	}

	public String getDefaultStationId() {
		return defaultStationId;
	}

	public String getNextUrl() {
		return nextUrl;
	}

}
