/*
 * Song or podcast favorite built from one JSON item of a tags reply, with its own cover image
 * cache. List parsing is handed to a shared static FavoriteTemplate. contentType, compared against
 * CONTENT_SONG and CONTENT_PODCAST, decides which screen the song row opens.
 */
package com.mirabex.favorites;

import com.norvazo.api.Entity;
import com.norvazo.utils.ImageCache;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSong extends FavoriteBase {

	private static final String TAG_ID_PARAMETER = "tag_id";
	private static final String COVER_ART_PARAMETER = "cover_art_sm";
	private static final String NEXT_SCREEN_URL_PARAMETER = "nxt_scrn_url";		
	private static final String CONTENT_TYPE_PARAMETER = "content_type";
	private static final String DISPLAY_ARTIST_PARAMETER = "display_artist";
	private static final String DISPLAY_SONG_PARAMETER = "display_song";
	private static final String SONG_ID_PARAMETER = "song_id";
	/**
	 * content_type values that the song row maps to the song and podcast screens; any other value
	 * makes its click throw.
	 */
	public static final int CONTENT_SONG = 0;
	public static final int CONTENT_PODCAST = 1;
	
	/**
	 * One template is shared by all instances, and parseList on any FavoriteSong delegates to it.
	 */
	private static FavoriteTemplate template = new FavoriteTemplate();	
	
	/**
	 * Each instance starts with its own empty cache, and the row shows a placeholder until this
	 * cache holds a bitmap.
	 */
	private ImageCache coverImageCache = new ImageCache();
	private String name;
	private String artist;
	private String coverSrc;
	private int contentType;
	private String nextScreenUrl;

	public FavoriteSong() {}
	public FavoriteSong(JSONObject jObj) throws JSONException{
		super(jObj);
		// Every field except nxt_scrn_url is required: getString and getInt throw JSONException on
		// a missing key, while optString yields an empty string.
		tagId = jObj.getString(TAG_ID_PARAMETER);
		itemId = jObj.getString(SONG_ID_PARAMETER);
		name = jObj.getString(DISPLAY_SONG_PARAMETER);
		artist = jObj.getString(DISPLAY_ARTIST_PARAMETER);
		coverSrc = jObj.getString(COVER_ART_PARAMETER);
		contentType = jObj.getInt(CONTENT_TYPE_PARAMETER);
		nextScreenUrl = jObj.optString(NEXT_SCREEN_URL_PARAMETER);		
	}
	
	protected FavoriteTemplate getTemplate() {
		return template;
	}
	
	/**
	 * Returns a blank FavoriteSong whose string fields are all null.
	 */
	public static FavoriteSong createTemplate() {		
		return new FavoriteSong();
	}
	
	public void setCoverImageCache(ImageCache coverImageCache){
		 this.coverImageCache = coverImageCache;
	 }
	 
	 public ImageCache getCoverImageCache(){
		 return coverImageCache;
	 }
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getCoverSrc() {
		return coverSrc;
	}

	public void setCoverSrc(String coverSrc) {
		this.coverSrc = coverSrc;
	}

	public String getSongId() {
		return itemId;
	}
	
	/**
	 * Aliases for the base tagged date and time, which the row shows after its "Added: " label.
	 */
	public String getAddedDate() {
		return taggedDate;
	}

	public void setAddedDate(String date) {
		this.taggedDate = date;
	}

	public String getAddedTime() {
		return taggedTime;
	}

	public void setAddedTime(String time) {
		this.taggedTime = time;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	@Override
	public List<Entity> parseList(String xml) throws Exception {
		return getTemplate().parseList(xml);
	}

	public String getNextScreenUrl() {
		return nextScreenUrl;
	}
	
}
