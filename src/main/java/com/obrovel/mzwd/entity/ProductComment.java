/*
 * Parses one product comment from a JSONObject, including its list of picture references and its
 * vote counters. votes and voted have setters so they can be updated locally after parsing.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductComment {
	private String id;
	private String uid;
	private String userName;
	private String age;
	private String skin;
	private String score;
	private String content;
	private String[] pics;
	private int highLight;
	private int votes;//赞
	private int voted; //是否点赞

	public ProductComment(JSONObject json) {

		uid = json.optString("uid");
		userName = json.optString("username");
		skin = json.optString("skin");
		score = json.optString("score");
		content = json.optString("content");
		// highLight reads the "high_light" key and is 0 when missing or non-numeric.
		highLight = json.optInt("high_light");
		votes = json.optInt("votes");
		voted =  json.optInt("voted");
		age = json.optString("age");
		id = json.optString("id");

		JSONArray picsJSON = json.optJSONArray("pics");
		// A missing or non-array "pics" value is replaced by an empty array, so pics becomes
		// zero-length rather than null and loops over it need no null check.
		if (picsJSON == null) {
			picsJSON = new JSONArray();
		}
		pics = new String[picsJSON.length()];

		for (int i = 0; i < picsJSON.length(); i++) {
			// optString turns non-string elements into text, so a numeric entry 5 is stored as
			// "5".
			pics[i] = picsJSON.optString(i);
		}

	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAge() {
		return age;
	}

	public String getSkin() {
		return skin;
	}

	public String getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Returns the array held by this object, not a copy, so changes to its elements are seen by
	 * every holder.
	 */
	public String[] getPics() {
		return pics;
	}

	public int getHighLight() {
		return highLight;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public int getVoted() {
		return voted;
	}

	public void setVoted(int voted) {
		this.voted = voted;
	}

	public String getId() {
		return id;
	}
}
