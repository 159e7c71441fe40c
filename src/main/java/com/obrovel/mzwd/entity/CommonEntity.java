/*
 * Holds one question item, parsed once in the constructor from a JSON object and read only through
 * getters after that. Every key is read with an opt method, so missing or odd values never throw
 * during parsing.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

/**
 * A question in the home feed and the category lists. category, atype and reward read as 0 when
 * absent; the others are strings ("" when absent).
 */
public class CommonEntity {
	private String id;
	private String uid;
	private String username;
	private String avatar;
	private String level;// 等级 "0".."7"
	private String skin;
	private String age;
	private String watch;// "1" 已关注
	private String skin1;// "1" 同肤质
	private String time;
	private String content;
	private String pic;
	private String top;// "1" 置顶
	private String hot;// "1" 热门
	private String answers;// 回答数
	private String curl;// 分类图标
	/**
	 * These three fields are read with optInt, which also accepts numeric strings: "3" becomes 3
	 * and "12.7" becomes 12. A value that is not numeric reads as 0, the same as a missing key.
	 */
	private int category;
	private int atype;// 最后回答者 0 无 1 官方 2 顾问 3 专家 4 达人
	private int reward;// 悬赏金币

	public CommonEntity(JSONObject json) {
		id = json.optString("id");
		uid = json.optString("uid");
		username = json.optString("username");
		avatar = json.optString("avatar");
		level = json.optString("level");
		skin = json.optString("skin");
		age = json.optString("age");
		watch = json.optString("watch");
		skin1 = json.optString("skin1");
		time = json.optString("time");
		content = json.optString("content");
		pic = json.optString("pic");
		top = json.optString("top");
		hot = json.optString("hot");
		answers = json.optString("answers");
		curl = json.optString("curl");
		category = json.optInt("category");
		atype = json.optInt("atype");
		reward = json.optInt("reward");
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLevel() {
		return level;
	}

	public String getSkin() {
		return skin;
	}

	public String getAge() {
		return age;
	}

	public String getWatch() {
		return watch;
	}

	public String getSkin1() {
		return skin1;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public String getTop() {
		return top;
	}

	public String getHot() {
		return hot;
	}

	public String getAnswers() {
		return answers;
	}

	public String getCurl() {
		return curl;
	}

	public int getCategory() {
		return category;
	}

	public int getAtype() {
		return atype;
	}

	public int getReward() {
		return reward;
	}

}
