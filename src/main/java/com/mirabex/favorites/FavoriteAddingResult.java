/*
 * Parses a server reply to an add-to-favorites request and keeps the reply's error message and new
 * tag id. Success means the message is exactly "ok".
 */
package com.mirabex.favorites;

import com.norvazo.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAddingResult {
	
	private static final String SET_TAG_SRV = "set_tag_srv";
	private String errMsg;
	private String tagId;
	
	public FavoriteAddingResult(String docString) {
		JSONObject document;
		try {
			document = new JSONObject(docString);
			JSONObject setTagSrv = document.getJSONObject(SET_TAG_SRV);
			errMsg = setTagSrv.getString("err_msg");
			// optString yields an empty string when tag_id is absent, where getString would throw.
			tagId = setTagSrv.optString("tag_id");
		} catch (JSONException e) {
			// Any JSON failure is only logged and leaves both fields null, so isSuccessfull
			// returns false and getTagId returns null.
			LogFactory.get().e(FavoriteAddingResult.class,
					"Can't add to favorites", e);
		}
	}

	public boolean isSuccessfull() {
		return "ok".equals(errMsg);
	}

	public String getTagId() {
		return this.tagId;
	}

}
