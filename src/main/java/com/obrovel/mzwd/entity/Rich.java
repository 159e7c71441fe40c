/*
 * Parses one entry from a JSONObject. Number and rank stay strings as given, level becomes an int
 * that is 0 when missing or non-numeric, and no field changes after construction.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class Rich {
	private String avatar;
	private String userName;
	private String uid;
	private String number;
	private String rank;
	private int level;
	
	public Rich(JSONObject json) {
		 // avatar is read from the "avatar80" key.
		 avatar = json.optString("avatar80");
		 uid = json.optString("uid");
		 userName = json.optString("username");
		 number = json.optString("number");
		 rank = json.optString("rank");
		 level = json.optInt("level");
	}
	public String getAvatar() {
		return avatar;
	}
	
	public String getUserName() {
		return userName;
	}
	public String getUid() {
		return uid;
	}
	
	public String getNumber() {
		return number;
	}
	
	public String getRank() {
		return rank;
	}
	
	public int getLevel() {
		return level;
	}
	
	

}
