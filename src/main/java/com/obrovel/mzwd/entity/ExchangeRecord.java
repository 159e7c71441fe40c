/*
 * Parses one exchange record from a JSONObject: the exchanged item, its cost, the receiver's
 * address and delivery details, timestamps and a status code. Fields are set once in the
 * constructor and exposed only through getters.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class ExchangeRecord {

	private String id;// id
	private String pid;// 商品
	private String title;// 标题
	private String pic;
	/**
	 * Parsed with optInt, so a missing or non-numeric "coins" value becomes 0.
	 */
	private int coins;// 美币
	private String receiver;
	private String mobile;
	private String district;
	private String address;
	private String zipcode;
	private String deliveryid;
	private String delivery;
	private String time;
	/**
	 * Read from the lowercase "deadline" key despite the camel-case field name.
	 */
	private String deadLine;
	/**
	 * Also 0 when the "status" key is missing or not numeric.
	 */
	private int status;

	public ExchangeRecord(JSONObject json) {
		id = json.optString("id");
		pid = json.optString("pid");
		title = json.optString("title");
		pic = json.optString("pic");
		coins = json.optInt("coins");
		receiver = json.optString("receiver");
		mobile = json.optString("mobile");
		district = json.optString("district");
		address = json.optString("address");
		zipcode = json.optString("zipcode");
		deliveryid = json.optString("deliveryid");
		delivery = json.optString("delivery");
		time = json.optString("time");
		deadLine = json.optString("deadline");
		status = json.optInt("status");
	}
	public String getPid() {
		return pid;
	}
	public String getReceiver() {
		return receiver;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getDeliveryid() {
		return deliveryid;
	}

	public int getStatus() {
		return status;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public int getCoins() {
		return coins;
	}

	public String getTime() {
		return time;
	}

	public String getDelivery() {
		return delivery;
	}

	public String getDeadLine() {
		return deadLine;
	}

}
