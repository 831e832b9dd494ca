/*
 * Holds a loyalty site's id and name, and whether email serves as the login. An instance can be
 * built from the root object directly or from a full JSON string. It can also come from calling
 * parseList on template, which returns a one-element list.
 */
package com.mirabex.api.loyalty;

import com.norvazo.api.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltySiteInfo implements Entity,Serializable{

	private static final String ROOT = "getTrnLtySite";
	private static final String SITE_ID_PARAMETER = "site_id";
	private static final String SITE_NAME_PARAMETER = "site_name";
	private static final String EMAIL_AS_LOGIN_PARAMETER = "email_as_login";
	
	public static final LoyaltySiteInfo template = new LoyaltySiteInfo();
	private static final long serialVersionUID = 7936922132673877717L;
	
	private String siteId;
	private String siteName;
	private boolean isEmail;
	

	protected LoyaltySiteInfo(){
		
	}
	
	public LoyaltySiteInfo(JSONObject object){
		siteId = object.optString(SITE_ID_PARAMETER);
		siteName = object.optString(SITE_NAME_PARAMETER);
		// Only the exact, case-sensitive string true sets the flag; a missing key gives false.
		isEmail = "true".equals(object.optString(EMAIL_AS_LOGIN_PARAMETER));
	}
	
	public LoyaltySiteInfo(String jsonStr) throws JSONException{
		// Throws JSONException if the string is not JSON or lacks the getTrnLtySite object.
		this(new JSONObject(jsonStr).getJSONObject(ROOT));
	}

	@Override
	public List<Entity> parseList(String xml) throws Exception {
		List<Entity> ret = new ArrayList<Entity>(1);
		JSONObject object = new JSONObject(xml);
		
		// Same unwrapping as the string constructor; a missing getTrnLtySite throws rather than
		// returning an empty list.
		ret.add(new LoyaltySiteInfo(object.getJSONObject(ROOT)));
		
		return ret;
	}

	public String getSiteId() {
		return siteId;
	}
	
	public boolean isEmail(){
		return isEmail;
	}

	public String getSiteName() {
		return siteName;
	}
}
