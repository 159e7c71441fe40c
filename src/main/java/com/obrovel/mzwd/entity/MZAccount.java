/*
 * Holds an account parsed from a JSONObject: uid and user name, further name, id and token fields,
 * a type, a coin balance and an expiry value. Every field has a setter, so callers can update the
 * object in place after parsing. getExpired does more than return its field: it normalizes the
 * stored expiry on read.
 */
package com.obrovel.mzwd.entity;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MZAccount {

	private String type;
	private String uid;
	private String userName;// 昵称
	private String sinaName;
	private String sinaId;
	private String auth;

	private String qqName;
	private String openId;
	private String qqToken;
	private String expired;
	private int coins;// 美币

	public MZAccount(JSONObject json) {
		uid = json.optString("uid");
		userName = json.optString("username");
		sinaName = json.optString("sinaname");
		sinaId = json.optString("sinaid");
		auth = json.optString("auth");
		qqName = json.optString("qqname");
		openId = json.optString("openid");
		// qqToken is read from the generic "token" key.
		qqToken = json.optString("token");
		expired = json.optString("expired");
		type = json.optString("type");
		coins = json.optInt("coins");
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getSinaName() {
		return sinaName;
	}

	public String getSinaId() {
		return sinaId;
	}

	public String getAuth() {
		return auth;
	}

	public String getQqName() {
		return qqName;
	}

	public String getOpenId() {
		return openId;
	}

	public String getQqToken() {
		return qqToken;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSinaName(String sinaName) {
		this.sinaName = sinaName;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = sinaId;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setQqName(String qqName) {
		this.qqName = qqName;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setQqToken(String qqToken) {
		this.qqToken = qqToken;
	}

	// Converts a date-formatted expiry into milliseconds, empty becomes "0"
	public String getExpired() {
		// Rewrites the field itself, so after one successful conversion later calls see a value
		// with no '-' and return the stored millisecond string without parsing again; setExpired
		// puts back a raw value that the next read converts.
		if (TextUtils.isEmpty(expired))
			expired = "0";
		else if (expired.contains("-")) {
			// The pattern requires the trailing space and millisecond part. A string without them
			// throws ParseException, which leaves the field unchanged and returns the raw text.
			// Parsing uses the device's default time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss S");
			try {
				Date parse = df.parse(expired);
				expired = parse.getTime() + "";

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}
}
