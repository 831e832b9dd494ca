/*
 * Podcast favorite built from one item of a "my tags" reply, plus a list parser run on the shared
 * template instance. parseList reads the list text color once, builds a podcast from each item_0
 * up to the stated count, and copies that color into every item for the podcast row to use.
 */
package com.mirabex.favorites;

import android.graphics.Color;

import com.mirabex.api.Song;
import com.norvazo.api.Entity;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritePodcast extends FavoriteBase {

	private static final String TAG_ID_PARAMETER = "tag_id";
	private static final String NEXT_SCREEN_URL_PARAMETER = "nxt_scrn_url";
	private static final String CONTENT_TYPE_PARAMETER = "content_type";
	private static final String UPDATED_AT_PARAMETER = "updated_at";
	private static final String DISPLAY_ALBUM_NAME_PARAMETER = "display_album_name";
	private static final String PODCAST_ID_PARAMETER = "podcast_id";
	private static final String APOD_COUNT = "apod_grp_qty";		
	private static final String APOD_ITEMS = "apod_grp";
	private static final String ITEM_PREFIX = "item_";
	
	private String name;
	private int contentType;
	private String updatedAt;
	private String nextScreenUrl;
	
	public String getPodcastId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Empty receiver for parseList; each parse also overwrites this instance's textColor.
	 */
	public static final FavoritePodcast template = new FavoritePodcast();
	
	protected FavoritePodcast(){}
	public FavoritePodcast(JSONObject jObj) throws JSONException {
		super(jObj);
		tagId = jObj.getString(TAG_ID_PARAMETER);
		itemId = jObj.getString(PODCAST_ID_PARAMETER);
		name = jObj.getString(DISPLAY_ALBUM_NAME_PARAMETER);
		contentType = jObj.getInt(CONTENT_TYPE_PARAMETER);
		updatedAt = jObj.getString(UPDATED_AT_PARAMETER);
		nextScreenUrl = jObj.optString(NEXT_SCREEN_URL_PARAMETER);
	}

	@Override
	public List<Entity> parseList(String xml) throws Exception {
		List<Entity> result = new ArrayList<Entity>();
		JSONObject root = new JSONObject(xml);
		JSONObject mytags = root.getJSONObject("get_mytags_srv");
		// optInt gives 0 and optJSONObject gives null when the count or group is absent, and the
		// check below turns either case into an empty list.
		int apodItemsCount = mytags.optInt(APOD_COUNT);
		JSONObject apodContainer = mytags.optJSONObject(APOD_ITEMS);
		String txtColor = mytags.optString("list_txt_clr");
		// Reset on each parse so that a reply without a color does not keep the previous reply's
		// color.
		textColor = 0;
		if(StringUtils.isNotEmpty(txtColor)){
			// The hex text gets a leading '#', e.g. "FF0000" becomes "#FF0000"; Color.parseColor
			// throws IllegalArgumentException on text it cannot read, and that escapes parseList.
			int color = Color.parseColor("#" + txtColor);
			int alpha = mytags.optInt("list_txt_alpha");
			textColor = Song.mixColor(color, alpha);			
		}
		
		if(apodContainer != null && apodItemsCount !=0 ){
			for(int i = 0; i < apodItemsCount; i++){				
				// A missing item_i or a missing required key inside it throws, which aborts the
				// whole list instead of skipping that item.
				FavoritePodcast podcast = new FavoritePodcast(apodContainer.getJSONObject(ITEM_PREFIX +i));
				podcast.textColor = textColor;
				result.add(podcast);
			}
		}
		return result;
	}

	public String getNextScreenUrl() {
		return nextScreenUrl;
	}
}
