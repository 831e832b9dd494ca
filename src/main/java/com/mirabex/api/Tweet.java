/*
 * Turns a getTwitter JSON response into a list of Tweet items, each with an id, an image URL, a
 * link URL and three text lines. parseList reads the itemCt count and builds one Tweet per
 * numbered item_ object through the JSONObject constructor. That constructor also gives each item
 * its own ImageCache.
 */
package com.mirabex.api;

import com.norvazo.api.Entity;
import com.norvazo.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tweet implements Entity {
	
	private static final String IMAGE_PARAMETER = "img1";
	private static final String TEXT1_PARAMETER = "l1";
	private static final String TEXT2_PARAMETER = "l2";
	private static final String TEXT3_PARAMETER = "l3";
	
	private static final String ID_PARAMETER = "twitter_id";
	private static final String URL_PARAMETER = "link_url";
	
	private String url;
	private String imageUrl;
	private String text1;
	private String text2;
	private String text3;

	private String id;
	private static final String ROOT = "getTwitter";
	private static final String ITEM_PARAM = "item_";
	private static final String COUNT_PARAM = "itemCt";
	
	private final ImageCache imageCache; 
	
	/**
	 * All six keys are required. A missing one throws JSONException, which parseList lets
	 * propagate, so the whole list fails.
	 */
	public Tweet(JSONObject item) throws JSONException {
		super();
		id = item.getString(ID_PARAMETER);
		imageUrl = item.getString(IMAGE_PARAMETER);
		url = item.getString(URL_PARAMETER);
		text1 = item.getString(TEXT1_PARAMETER);
		text2 = item.getString(TEXT2_PARAMETER);
		text3 = item.getString(TEXT3_PARAMETER);
		imageCache = new ImageCache();
	}
	public Tweet() {
		super();
		// Instances built here, such as template, return null from getImageCache.
		imageCache = null;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	
	public String getId() {
		return id;
	}

	public String getText1() {
		return text1;
	}

	public String getText2() {
		return text2;
	}

	public String getText3() {
		return text3;
	}
	
	public ImageCache getImageCache() {
		return imageCache;
	}
	
	public static final Tweet template = new Tweet();
	
	@Override
	public List<Entity> parseList(String xmlString) throws Exception {
		JSONObject root = new JSONObject(xmlString).getJSONObject(ROOT);

		
		// optInt gives 0 when itemCt is missing, so the result is then an empty list rather than
		// an error.
		int count = root.optInt(COUNT_PARAM);

		List<Entity> ret = new ArrayList<Entity>(count);

		
		for (int i = 0; i < count; i++) {
			// Keys run from item_0 to item_(count-1), so an itemCt of 3 reads item_0, item_1 and
			// item_2; a missing item in that range throws.
			JSONObject item = root.getJSONObject(ITEM_PARAM + i);

			ret.add(new Tweet(item));
		}

		return ret;
	}

	
}
