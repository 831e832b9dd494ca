/*
 * Parses a loyalty login response into a member id, points, a session id and a countdown split
 * into minutes and seconds. The JSON root key comes from getRoot, which subclasses override to
 * parse other responses that have the same fields.
 */
package com.mirabex.api.loyalty;

import com.norvazo.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyLogin implements Serializable{
	
	private static String MEMBER_ID = "member_id";
	private static String CURRENT_POINTS = "curr_pts";
	private static String SESSION_ID = "sess_id";
	private static String COUNTDOWN_TIME = "ct_down";

	private static final long serialVersionUID = 5674083297204072267L;
	
	private String memberId;
	private String points;
	private String sessionId;
	private int countMin;
	private int countSec;
	
	protected LoyaltyLogin(){
		
	}
	
	public LoyaltyLogin(String jsonStr) throws JSONException{
		// getRoot is called during construction, so an override runs before the subclass's own
		// fields are set and should return a constant.
		JSONObject object = new JSONObject(jsonStr).getJSONObject(getRoot());
		
		// All three values are optional and become empty strings when absent.
		memberId = object.optString(MEMBER_ID);
		points = object.optString(CURRENT_POINTS);
		sessionId = object.optString(SESSION_ID);
		
		// countdown is given as "minutes:seconds"
		String countDown = object.optString(COUNTDOWN_TIME);
		if(!StringUtils.isEmpty(countDown)){
			int ddIdx = countDown.indexOf(":");
			if(ddIdx != -1){
				// For example, 4:30 gives countMin 4 and countSec 30. If a part is not a number,
				// parsing stops there and any field not yet set stays 0.
				try{
					countMin = Integer.parseInt(countDown.substring(0, ddIdx));
					countSec = Integer.parseInt(countDown.substring(ddIdx + 1));
				}catch(Exception e){
					
				}
			}
		}
	}
	
	protected String getRoot() {
		return "getTrnLtyLogin";
	}

	public String getMemberId() {
		return memberId;
	}

	public String getPoints() {
		return points;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getCountMin() {
		return countMin;
	}

	public int getCountSec() {
		return countSec;
	}
}
