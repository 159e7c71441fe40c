/*
 * Reads id, username and avatar from one JSON object with optString, so missing keys become empty
 * strings; the JSON key "username" is stored in userName.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

/**
 * A Sina Weibo friend to invite (/mobile/tweibofriends "list"). id is the friend's Sina uid.
 */
public class Friend {
	private String id;
	private String userName;
	private String avatar;

	public Friend(JSONObject json) {
		id = json.optString("id");
		userName = json.optString("username");
		avatar = json.optString("avatar");
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

}
