/*
 * Builds one exchangeable goods entry from a JSONObject. Coins and type are parsed as ints, giving
 * 0 when missing or non-numeric, while the other fields, including the stock number, stay strings.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

/**
 * 兑换商品
 */
public class Goods {
	private String id;// id
	private String title;// 标题
	private String number;// 数量
	private String big;// 大图
	private String small;// 小图
	private int coins;// 美币
	private int type;
	private String time;

	public Goods(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		number = json.optString("number");
		big = json.optString("big");
		small = json.optString("small");
		coins = json.optInt("coins");
		time = json.optString("time");
		type = json.optInt("type");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getNumber() {
		return number;
	}

	public int getCoins() {
		return coins;
	}

	public String getTime() {
		return time;
	}

	/**
	 * number is the only field with a setter, so it is the one value that can change after
	 * parsing.
	 */
	public void setNumber(String number) {
		this.number = number;
	}
	public String getBig() {
		return big;
	}

	public String getSmall() {
		return small;
	}

	public int getType() {
		return type;
	}

}
