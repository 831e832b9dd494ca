/*
 * Reads a points response with the same fields as a login, found under a different root key.
 */
package com.mirabex.api.loyalty;

import com.norvazo.utils.StringUtils;

import org.json.JSONException;

public class LoyaltyPoints extends LoyaltyLogin{
	private static final long serialVersionUID = -1915167684048416071L;

	public LoyaltyPoints(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	protected String getRoot() {
		return "setTrnLtyPts";
	}
	
	/**
	 * True only when the member id, session id and points are all non-empty.
	 */
	public boolean isValid() {
		return StringUtils.isNotEmpty(getMemberId())
				&& StringUtils.isNotEmpty(getSessionId())
				&& StringUtils.isNotEmpty(getPoints());
	}
}
