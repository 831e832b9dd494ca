/*
 * Parses a delete-favorites reply, reading an integer return code and an optional message from the
 * delete_tag object.
 */
package com.mirabex.favorites;

import com.norvazo.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteDeletingResult {
	private static final String RETURN_CODE = "rtn_code";
	private static final String RETURN_MSG = "rtn_msg";
	private static final String ROOT = "delete_tag";

	private int code;
	private String message;

	public FavoriteDeletingResult(String docString) {
		super();
		JSONObject document;
		try {
			document = new JSONObject(docString);
			JSONObject fdDoc = document.getJSONObject(ROOT);
			code = fdDoc.getInt(RETURN_CODE);
			// optString gives an empty string when rtn_msg is missing, while a missing rtn_code
			// throws and is logged.
			message = fdDoc.optString(RETURN_MSG);
		} catch (JSONException e) {
			LogFactory.get().e(FavoriteDeletingResult.class,
					"Can't add to favorites", e);
		}
	}

	public boolean isSuccessfull() {
		// Success is any nonzero code, e.g. rtn_code 1 gives true and 0 gives false; a failed
		// parse leaves code at 0, so it reports failure.
		return code != 0;
	}

	public String getMessage() {
		return message;
	}
}
