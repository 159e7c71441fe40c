/*
 * Holds one answer record built from a JSONObject, reading every field through optString or optInt
 * so that missing keys give empty strings or 0 instead of throwing. A nested "replied" object,
 * when present, fills a second group of fields whose names start with a. Votes, voted, report and
 * accept can be changed through setters after parsing, while the remaining fields keep their
 * parsed values.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class Answer {
	private String id;
	private String qid;
	private String uid;
	private String userName;
	private int userLevel;
	private String content;
	private String avatarUrl;
	private String time;
	private String votes;
	private String voted;

	/**
	 * These reply fields are filled only from the nested "replied" object; when that key is absent
	 * or not an object they stay null rather than empty, so callers must null-check them.
	 */
	private String aid;
	private String auid;
	private String acontent;
	private String auserName;
	private int auserLevel;
	private String aavatarUrl;

	/**
	 * Read from the "avatar" key, separate from avatarUrl, which reads "avatar80", so the two can
	 * hold different values.
	 */
	private String avatar;
	private String age;
	private String skin;
	private int report;
	/**
	 * Read from the "best" key, not "accept"; like report, it becomes 0 when the key is missing or
	 * not numeric.
	 */
	private int accept;
	

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public Answer(JSONObject json) {
		id = json.optString("id");
		qid = json.optString("qid");
		uid = json.optString("uid");
		// userName and userLevel come from the "username" and "level" keys.
		userName = json.optString("username");
		userLevel = json.optInt("level");
		content = json.optString("content");
		avatarUrl = json.optString("avatar80");
		time = json.optString("time");
		votes = json.optString("votes");
		voted = json.optString("voted");
		age = json.optString("age");
		skin = json.optString("skin");
		avatar = json.optString("avatar");
		report = json.optInt("report");
		accept = json.optInt("best");

		JSONObject replied = json.optJSONObject("replied");
		if (replied != null) {
			aid = replied.optString("id");
			auid = replied.optString("uid");
			acontent = replied.optString("content");
			auserName = replied.optString("username");
			auserLevel = replied.optInt("level");
			aavatarUrl = replied.optString("avatar80");
		}

	}

	public String getId() {
		return id;
	}

	public String getQid() {
		return qid;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getTime() {
		return time;
	}

	public String getVotes() {
		return votes;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}

	public String getVoted() {
		return voted;
	}

	public void setVoted(String voted) {
		this.voted = voted;
	}

	public String getAid() {
		return aid;
	}

	public String getAuid() {
		return auid;
	}

	public String getAcontent() {
		return acontent;
	}

	public String getAuserName() {
		return auserName;
	}

	public String getAavatarUrl() {
		return aavatarUrl;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public int getAuserLevel() {
		return auserLevel;
	}

	public int getReport() {
		return report;
	}

	public void setReport(int report) {
		this.report = report;
	}

	public int getAccept() {
		return accept;
	}

	public void setAccept(int accept) {
		this.accept = accept;
	}

}
