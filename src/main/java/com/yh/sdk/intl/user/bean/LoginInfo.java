/*
 * Holds a login session string and optional extra fields, and renders them as JSON either as an
 * object or as its string form.
 */
package com.yh.sdk.intl.user.bean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginInfo {
	
	private String session;
	private Map<String, Object> extra;
	
	public void addExtra(String key, Object value) {
		if (extra == null) {
			extra = new HashMap<>();
		}
		extra.put(key, value);
	}
	
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session", session);
			if (extra != null) {
				// Extras are stored as one JSON string rather than a nested object, so a reader
				// must parse that value a second time. The key is absent until addExtra has been
				// called.
				jsonObject.put("extra", new JSONObject(extra).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public String toJSONString() {
		return toJSONObject().toString();
	}
	
	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

}
