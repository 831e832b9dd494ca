/*
 * Sponsor favorite built from one item of a "my tags" reply, using sponsor-specific keys for its
 * tag and product ids, names and cover art. parseList, called on the shared template, reads the
 * rtn_qty count and builds a sponsor from each item_i found directly under the root object. Items
 * that fail to parse are skipped.
 */
package com.mirabex.favorites;

import com.norvazo.api.Entity;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.ImageCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSponsor extends FavoriteBase {
	
	private static final String SPONSOR_TAG_ID_PARAMETER = "spsr_tag_id";
	private static final String SPONSOR_PROD_ID_PARAMETER = "spsr_prod_id";
	private static final String SPONSOR_NAME_PARAMETER = "prod_short_name";
	private static final String SPONSOR_LONG_NAME_PARAMETER = "prod_long_msg";
	private static final String COVER_ART_PARAMETER = "cover_art_sm";
	private static final String NEXT_SCREEN_URL_PARAMETER = "nxt_scrn_url";
	private static final String ROOT = "get_mytags_srv";
	private static final String ITEM_PREFIX = "item_";
	private static final String ITEMS_COUNT = "rtn_qty";
	private static final String TIME_FORMAT = "yyyy-MM-dd hh:mm:ss";
	
	
	/**
	 * A separate formatter from FavoriteBase.fullTimeFormatter; referring to fullTimeFormatter
	 * through FavoriteSponsor reaches this one.
	 */
	public static final SimpleDateFormat fullTimeFormatter = new SimpleDateFormat(TIME_FORMAT);
	
	private ImageCache coverImageCache = new ImageCache();
	private String shortName;
	private String longMsg;
	private String coverSrc;
	private String nextScreenUrl;
	
	/**
	 * Empty receiver for parseList; its string fields stay null.
	 */
	public static final FavoriteSponsor template = new FavoriteSponsor();
	
	public FavoriteSponsor(){}
	public FavoriteSponsor(JSONObject jObj) throws JSONException {
		super(jObj);		
		tagId = jObj.getString(SPONSOR_TAG_ID_PARAMETER);
		itemId = jObj.getString(SPONSOR_PROD_ID_PARAMETER);
		shortName = jObj.getString(SPONSOR_NAME_PARAMETER);
		longMsg = jObj.getString(SPONSOR_LONG_NAME_PARAMETER);
		coverSrc = jObj.getString(COVER_ART_PARAMETER);
		nextScreenUrl = jObj.optString(NEXT_SCREEN_URL_PARAMETER);		
	}

	 public void setCoverImageCache(ImageCache coverImageCache){
		 this.coverImageCache = coverImageCache;
	 }
	 
	 public ImageCache getCoverImageCache(){
		 return coverImageCache;
	 }
	
	public String getSponsorId() {
		return itemId;
	}

	
	public String getShortName() {
		return shortName;
	}

	
	public String getLongMsg() {
		return longMsg;
	}

	
	public String getCoverSrc() {
		return coverSrc;
	}
	@Override
	public List<Entity> parseList(String xml) throws Exception {
		List<Entity> result = new ArrayList<Entity>();
		JSONObject root = new JSONObject(xml);		
		JSONObject mytags = root.getJSONObject(ROOT);
		// getInt throws when rtn_qty is missing, which fails the whole parse; a count of 0 gives
		// an empty list.
		int count = mytags.getInt(ITEMS_COUNT);
		
		for(int i = 0; i < count; i ++){
			// Failures for a single item, including a missing item_i, are logged and skipped, so
			// the list can be shorter than count, e.g. count 3 with item_1 malformed yields two
			// sponsors.
			try {
				FavoriteSponsor spons = new FavoriteSponsor(mytags.getJSONObject(ITEM_PREFIX +i));				
				result.add(spons);
			} catch (Exception e) {
				LogFactory.get().e(FavoriteSponsor.class, "", e);
			}			
		}
		
		// This parser does not set textColor, so each sponsor keeps 0.
		return result;
	}
	public String getNextScreenUrl() {	
		return nextScreenUrl;
	}	
}
