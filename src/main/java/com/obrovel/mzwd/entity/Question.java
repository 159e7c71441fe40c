/*
 * Parses one question from a JSONObject into fields about its author, text, pictures, counts and
 * state. Answer count, author level and reward are parsed as ints, giving 0 when missing or
 * non-numeric, and the other fields stay strings. Age, skin, avatar, clicks and collected have
 * setters, so the object can be updated in place after parsing.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class Question {
	private String id;
	private String uid;
	private String userName;
	private String content;
	private String pic;
	/**
	 * Filled from the "big" key, alongside pic, which getPicUrl returns.
	 */
	private String bigPic;
	private String top;
	/**
	 * avatarUrl reads "avatar80" while avatar reads "avatar", so the two can hold different
	 * values.
	 */
	private String avatarUrl;
	/**
	 * Parsed from the "answers" key.
	 */
	private int answerNumber;
	private String time;
	/**
	 * Read from the "collect" key and kept as a string.
	 */
	private String collected;// 是否被收藏
	private int userLevel;

	private String age;
	private String skin;
	private String avatar;
	private String clicks;

	private int reward;

	public Question(JSONObject json) {
		id = json.optString("id");
		uid = json.optString("uid");
		userName = json.optString("username");
		userLevel = json.optInt("level");
		content = json.optString("content");
		pic = json.optString("pic");
		bigPic = json.optString("big");
		top = json.optString("top");
		avatarUrl = json.optString("avatar80");
		answerNumber = json.optInt("answers");
		time = json.optString("time");
		collected = json.optString("collect");
		age = json.optString("age");
		skin = json.optString("skin");
		avatar = json.optString("avatar");
		clicks = json.optString("clicks");
		reward = json.optInt("reward");
	}
	
	
	public int getReward() {
		return reward;
	}


	public String getBigPic() {
		return bigPic;
	}

	public String getClicks() {
		return clicks;
	}

	public void setClicks(String clicks) {
		this.clicks = clicks;
	}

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

	public String getId() {
		return id;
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

	public String getPicUrl() {
		return pic;
	}

	public String getTop() {
		return top;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getAnswerNumber() {
		return answerNumber;
	}

	public String getTime() {
		return time;
	}

	public String getCollected() {
		return collected;
	}

	public void setCollected(String collected) {
		this.collected = collected;

	}

	public int getUserLevel() {
		return userLevel;
	}

}
