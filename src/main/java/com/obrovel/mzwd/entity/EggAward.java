/*
 * Parses one award record from a JSONObject into fields that are set once and exposed only by
 * getters: the item's identity and cost, a delivery address block, shipping details, timing and a
 * status. Every value is kept as a string except status, which optInt turns into 0 when the key is
 * missing or not a number.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class EggAward {
	private String id;
	private String pid;
	private String title;
	private String pic;
	/**
	 * Kept as the raw string from "coins", while ExchangeRecord parses the same key to an int.
	 */
	private String coins;

	private String receiver;
	private String mobile;
	private String district;
	private String address;
	private String zipcode;
	private String deliveryname;
	private String deliveryid;
	private String deadline;

	private String time;
	private int status;

	public EggAward(JSONObject json) {
		id = json.optString("id");
		pid = json.optString("pid");
		title = json.optString("title");
		pic = json.optString("pic");
		coins = json.optString("coins");
		receiver = json.optString("receiver");
		mobile = json.optString("mobile");
		district = json.optString("district");
		address = json.optString("address");
		zipcode = json.optString("zipcode");
		// deliveryname is read from the "delivery" key; no "deliveryname" key is looked up.
		deliveryname = json.optString("delivery");
		deliveryid = json.optString("deliveryid");
		deadline = json.optString("deadline");
		time = json.optString("time");
		status = json.optInt("status");
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getCoins() {
		return coins;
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

	public String getDeliveryname() {
		return deliveryname;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

}
