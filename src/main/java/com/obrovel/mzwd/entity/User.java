/*
 * Carries one user's profile: the constructor fills most fields from a JSON object, and the
 * getters and setters let other code read or overwrite them later. A parsed field becomes an empty
 * string when its key is missing. city, province, qqnickname and user_type are never read from
 * JSON and stay null until their setters are called.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class User {
	
	private String uid;//用户ID
	private String username;//用户名
	/**
	 * Filled from the key "new", not "isnew".
	 */
	private String isnew; //是否设置昵称,0未设置，1已设置
	/**
	 * Kept as the raw string, so a caller wanting a count must parse it.
	 */
	private String newmessages; //未读消息数目
	private String level; //用户等级，整数
	private String lastactivity; //最后活动时间
	private String isavatar; //是否设置头像，0未设置，1已设置
	/**
	 * Filled from the key "avatar200" rather than "avatar".
	 */
	private String avatar; //用户头像
	private String background; //用户专属背景
	/**
	 * Stored unsplit; the constructor keeps the comma-separated string as it arrives.
	 */
	private String extgroupids; //用户所在扩展用户组，英文逗号分割
	private String city; //地区，仅返回地级市
	private String province; //地区，仅返回省直辖市
	private String zone;	//地区
	private String job;		//职业
	private String skin_type;	//肤质
	private String skin_age;	//肤龄
	/**
	 * Both notice flags keep the server's "0" or "1" as text; nothing here turns them into
	 * booleans.
	 */
	private String system_notice;//系统提醒	 0关闭 1打开
	private String answer_notice;//他人回答和补充提问提醒 0关闭 1打开
	/**
	 * Not set by the constructor; only setQqnickname gives it a value.
	 */
	private String qqnickname;//用户昵称
	private String url;//用户跳转链接
	private String rurl;//红点拖动的链接地址
	private String activity_new;
	/**
	 * Public, with a setter and no getter, and not read from JSON, so it is null until
	 * setUser_type runs.
	 */
	public String user_type;
	
	public String getActivity_new() {
		return activity_new;
	}
	public void setActivity_new(String activity_new) {
		this.activity_new = activity_new;
	}
	public String getRurl() {
		return rurl;
	}
	public void setRurl(String rurl) {
		this.rurl = rurl;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getQqnickname() {
		return qqnickname;
	}
	
	public void setQqnickname(String qqnickname){
		this.qqnickname= qqnickname;
	}
	
	public String getSkin_age() {
		return skin_age;
	}
	public void setSkin_age(String skin_age) {
		this.skin_age = skin_age;
	}
	public String getSkin_type() {
		return skin_type;
	}
	public void setSkin_type(String skin_type) {
		this.skin_type = skin_type;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getIsnew() {
		return isnew;
	}
	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}
	public String getNewmessages() {
		return newmessages;
	}
	public void setNewmessages(String newmessages) {
		this.newmessages = newmessages;
	}
	
	/**
	 * Every value comes from optString, so a number such as level 3 is held as the string "3", and
	 * a JSON number or boolean is kept in its text form.
	 */
	public User(JSONObject json){
		//user信息
		uid					=json.optString("uid");
		username			=json.optString("username");
		isnew				=json.optString("new");
		newmessages			=json.optString("newmessages");
		level				=json.optString("level");
		lastactivity		=json.optString("lastactivity");
		isavatar			=json.optString("isavatar");
		avatar				=json.optString("avatar200");
		background			=json.optString("background");
		extgroupids			=json.optString("extgroupids");
		job					=json.optString("job");
		zone				=json.optString("zone");
		skin_age			=json.optString("skin_age");
		skin_type			=json.optString("skin_type");
		answer_notice		=json.optString("answer_notice");
		system_notice		=json.optString("system_notice");
		url					=json.optString("url");
		rurl				=json.optString("rurl");
		activity_new		=json.optString("activity_new");
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getLastactivity() {
		return lastactivity;
	}
	public void setLastactivity(String lastactivity) {
		this.lastactivity = lastactivity;
	}
	public String getIsavatar() {
		return isavatar;
	}
	public void setIsavatar(String isavatar) {
		this.isavatar = isavatar;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getExtgroupids() {
		return extgroupids;
	}
	public void setExtgroupids(String extgroupids) {
		this.extgroupids = extgroupids;
	}
	/**
	 * Returns null unless setCity was called, because the constructor does not fill this field.
	 */
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getSystem_notice() {
		return system_notice;
	}
	public void setSystem_notice(String system_notice) {
		this.system_notice = system_notice;
	}
	public String getAnswer_notice() {
		return answer_notice;
	}
	public void setAnswer_notice(String answer_notice) {
		this.answer_notice = answer_notice;
	}
	
}
