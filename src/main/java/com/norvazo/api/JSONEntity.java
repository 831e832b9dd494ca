/*
 * Serializes subclasses to JSON: toJSONString wraps whatever fields a subclass writes in a single
 * object, and toJSON reparses that string into a JSONObject.
 */
package com.norvazo.api;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Base class for classes which contained JSON data.
 * 
 */

public abstract class JSONEntity implements Entity {
	protected abstract void fieldsToJSONString(JSONStringer out)
			throws JSONException;

	public String toJSONString() throws JSONException {
		JSONStringer out = new JSONStringer();
		// Subclasses write only key-value pairs; the object brackets come from here.
		out.object();
		fieldsToJSONString(out);
		out.endObject();
		return out.toString();
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject(toJSONString());
	}
}
