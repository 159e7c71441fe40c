/*
 * Parses a related user from a JSONObject: id, name, two avatar fields, a level, and the watch and
 * follow ints. The last two have setters so they can change after parsing.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class RelationFriend {
	private String uid;
	private String userName;
	/**
	 * Filled from the "avatar80" key.
	 */
	private String avatar;// 使用avatar80头像
	private int level;
	private int watch;// 关注
	private int follow;// 相关
	/**
	 * Filled from the "avatar" key, so it can differ from avatar.
	 */
	private String avatar1;// 用大头像

	
	
	public String getUid() {
		return uid;
	}

	public String getAvatar1() {
		return avatar1;
	}

	public void setAvatar1(String avatar1) {
		this.avatar1 = avatar1;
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

	public int getWatch() {
		return watch;
	}

	public int getFollow() {
		return follow;
	}

	public RelationFriend(JSONObject json) {
		uid = json.optString("uid");
		userName = json.optString("username");
		avatar = json.optString("avatar80");
		level = json.optInt("level");
		watch = json.optInt("watch");
		follow = json.optInt("follow");
		avatar1 = json.optString("avatar");
		
	}

	public void setWatch(int watch) {
		this.watch = watch;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

}
