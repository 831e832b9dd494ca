/*
 * Shared base for favorite entries parsed from JSON: it holds the tag and item ids, the tagged
 * date and time, a delete mark and a text color that subclasses fill in. The JSON constructor
 * reads only the two tagged fields, and each subclass constructor sets tagId and itemId itself.
 * Template instances made with the empty constructor serve as receivers for parseList. A static
 * helper checks whether an add-to-favorites reply reports success.
 */
package com.mirabex.favorites;

import com.norvazo.api.Entity;
import com.norvazo.logging.LogFactory;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FavoriteBase implements Entity {
	
	private static final String SET_TAG_SRV = "set_tag_srv";
	private static final String TIME_FORMAT = "yyyy-MM-dd hh:mm:ss";
	public static final SimpleDateFormat fullTimeFormatter = new SimpleDateFormat(TIME_FORMAT);
	protected static final String TAGGED_TIME_PARAMETER = "tagged_time";
	protected static final String TAGGED_DATE_PARAMETER = "tagged_date";
	
	protected String fullTime;
	protected String taggedDate;
	protected String taggedTime;
	/**
	 * Flipped by the list rows' delete check boxes; it starts false for every new entry.
	 */
	private boolean markedForDelete = false;
	protected String itemId;
	protected int tagType;
	
	protected String tagId;
	/**
	 * Stays 0 unless a subclass's list parsing assigns it; the podcast row treats 0 as no
	 * override.
	 */
	protected int textColor;
	
	protected FavoriteBase(){}
	protected FavoriteBase(JSONObject jObj) throws JSONException {		
		// getString throws JSONException when either key is missing, so the calling subclass
		// constructor fails too.
		taggedDate = jObj.getString(TAGGED_DATE_PARAMETER);
		taggedTime = jObj.getString(TAGGED_TIME_PARAMETER);
	}
	public static boolean isAddingSuccesful(String docString) {
		JSONObject document;
		String errMsg;
		boolean result = false;
		try {
			document = new JSONObject(docString);
			JSONObject setTagSrv = document.getJSONObject(SET_TAG_SRV);
			errMsg = setTagSrv.getString("err_msg");
			result = "ok".equals(errMsg);
		} catch (JSONException e) {
			// Malformed JSON is logged, and the method then returns the initial false, the same
			// answer as a non-"ok" message.
			LogFactory.get().e(FavoriteBase.class,
					"Can't add to favorites", e);
		}
		return result;
	}
	
	public String getTagId(){
		return tagId;
	}
	
	public String getFullTime() {
		return fullTime;
	}
	public void setFullTime(String fullTime) {
		this.fullTime = fullTime;
	}
	public String getTaggedTime() {
		return taggedTime;
	}
	public String getTaggedDate() {
		return taggedDate;
	}
	
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String id) {
		itemId = id;
	}
	
	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}
	
	public void setMarkedForDelete(boolean b) {
		markedForDelete = b;
	}
	
	public boolean isMarkedForDelete(){
		return markedForDelete;
	}
	public int getTextColor() {
		return textColor;
	}	
	
}
