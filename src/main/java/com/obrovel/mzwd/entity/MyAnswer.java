/*
 * Parses one entry pairing a question with an answer from a flat JSONObject. Each key maps
 * straight to one string field, set once in the constructor and exposed by getters.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class MyAnswer {

	private String qid;// 提问Id
	private String content;// 土的内容
	private String time;// 提问、点赞的时间
	private String aid;// 回答Id
	private String acontent;// 答的内容
	private String uid;// 提问者用户Id
	private String userName;// 提问者用户名
	/**
	 * Taken from the "avatar80" key rather than "avatar".
	 */
	private String avatar;// 提问者用户头像
	private String qcontent;// 提问的内容
	private String pic;// 提问中的图片地址
	/**
	 * The answer count is kept as a string, so callers must parse it before doing arithmetic and
	 * handle an empty value.
	 */
	private String answers;// 回答的数量
	private String qtime;// 提问时间

	public MyAnswer(JSONObject json) {
		qid = json.optString("qid");// 提问Id
		content = json.optString("content");// 土的内容
		time = json.optString("time");// 提问、点赞的时间
		aid = json.optString("aid");// 回答Id
		acontent = json.optString("acontent");// 答的内容
		uid = json.optString("uid");// 提问者用户Id
		userName = json.optString("username");// 提问者用户名
		avatar = json.optString("avatar80");// 提问者用户头像80
		qcontent = json.optString("qcontent");// 提问的内容
		pic = json.optString("pic");// 提问中的图片地址
		answers = json.optString("answers");// 回答的数量
		qtime = json.optString("qtime");// 提问时间
	}

	public String getQid() {
		return qid;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getAid() {
		return aid;
	}

	public String getAcontent() {
		return acontent;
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

	public String getQcontent() {
		return qcontent;
	}

	public String getPic() {
		return pic;
	}

	public String getAnswers() {
		return answers;
	}

	public String getQtime() {
		return qtime;
	}

}
