/*
 * Parses one vote entry from a flat JSONObject into fields about the question, the voted answer
 * and its author. Missing keys become empty strings, and a missing or non-numeric level becomes 0.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class MyVote {
	
	private String qid;// 其所在提问Id
	private String qcontent;// 提问的标题
	private String time;// 点赞时间
	private String content;// 被点赞的回答内容
	private String uid;// 回答者用户Id
	private String userName;// 回答者用户名
	/**
	 * Filled from the "avatar80" key.
	 */
	private String avatar;// 回答者用户头像
	private int level;// 回答者用户等级

	public MyVote(JSONObject json) {
		qid = json.optString("qid");// 提问Id
		qcontent = json.optString("qcontent");// 提问的标题
		time = json.optString("time");// 点赞时间
		content = json.optString("content");// 被点赞的回答内容
		uid = json.optString("uid");// 回答者用户Id
		userName = json.optString("username");// 回答者用户名
		avatar = json.optString("avatar80");// 回答者用户头像
		level = json.optInt("level");// 回答者用户等级
	}


	public String getQid() {
		return qid;
	}

	public String getQcontent() {
		return qcontent;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getLevel() {
		return level;
	}

}
