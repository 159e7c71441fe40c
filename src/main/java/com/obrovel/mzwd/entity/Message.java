/*
 * Parses one message from a JSONObject. Top-level keys give the sender, type, time, level, token
 * and a numeric id. An optional nested "content" object supplies the question, answer, reply and
 * related ids. When "content" is missing or not an object, those nested fields stay null rather
 * than empty strings.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class Message {
	private String avatarUrl;// 消息的图片
	private String id; // 消息的标识
	private String uid;
	private int type;
	private String time;
	private String old;
	private int level;

	private String question;// 消息的标题:
	private String answer;
	private String reply;
	private String uid02;
	private String qid;
	private String aid;
	private String userName;
	private String content;
	private String vote;

	/**
	 * Read from the top-level "qid" key as an int, distinct from the qid field, which comes as a
	 * string from the nested content object.
	 */
	private int system_gid;
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getSystem_gid() {
		return system_gid;
	}

	public void setSystem_gid(int system_gid) {
		this.system_gid = system_gid;
	}

	public Message(JSONObject json) {
		avatarUrl = json.optString("avatar80");
		id = json.optString("id");
		uid = json.optString("uid");
		type = json.optInt("type");
		time = json.optString("time");
		old = json.optString("old");
		level = json.optInt("level");
		system_gid = json.optInt("qid");
		token = json.optString("token");
		// This local variable shadows the content field, which is why the nested text is assigned
		// through this.content below.
		JSONObject content = json.optJSONObject("content");
		if (content != null) {
			question = content.optString("question");
			answer = content.optString("answer");
			reply = content.optString("reply");
			// uid02 holds the nested "uid" and is kept apart from the top-level uid.
			uid02 = content.optString("uid");
			qid = content.optString("qid");
			aid = content.optString("aid");
			userName = content.optString("username");
			this.content = content.optString("content");
			vote = content.optString("vote");
		}

	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public String getOld() {
		return old;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getReply() {
		return reply;
	}

	public String getUid02() {
		return uid02;
	}

	public String getQid() {
		return qid;
	}

	public String getContent() {
		return content;
	}

	public String getUserName() {
		return userName;
	}

	public String getAid() {
		return aid;
	}

	public String getVote() {
		return vote;
	}

	public void setOld(String old) {
		this.old = old;
	}

	public int getLevel() {
		return level;
	}
}
