/*
 * Holds one vote record read from a JSON object; values are fixed at construction and exposed only
 * through getters.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class VotedMe {
	private String qid;
	private String uid;
	private String vote;
	private String time;
	private String content;
	private String username;
	private String avatar;  
	private int level;
	public VotedMe(JSONObject json) {
		qid 	 = 	json.optString("qid");
		uid 	 =	json.optString("uid");
		vote 	 =	json.optString("vote");  
		time 	 =	json.optString("time");
		content  =	json.optString("content");
		username =	json.optString("username");
		// The avatar comes from the key "avatar80".
		avatar   =	json.optString("avatar80");
		// level is read with optInt, so a missing or non-numeric value yields 0; every other field
		// is a string, empty when its key is absent.
		level    =  json.optInt("level");
	}
	

	
	public String getTime() {
		return time;
	}



	public String getContent() {
		return content;
	}



	public String getUsername() {
		return username;
	}



	public String getAvatar() {
		return avatar;
	}

	public String getQid() {
		return qid;
	}

	public String getUid() {
		return uid;
	}

	 

	public String getVote() {
		return vote;
	}

	public int getLevel() {
		return level;
	}
	
}
