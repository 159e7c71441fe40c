package com.obrovel.mzwd.entity;

import org.json.JSONObject;

/**
 * A trial campaign in the trial list (/mobile/trial_products). status: 0 not begun, 1 applying,
 * 2 ended, 3 reviews available. number is how many have applied, left the time remaining.
 */
public class TrialProduct {
	private String id;
	private String pid;
	private String name;
	private String pic;
	private String left;// 剩余时间
	private String number;// 申请人数
	private String total;// 总数
	private int coins;// 消耗金币
	private int status;

	public TrialProduct(JSONObject json) {
		id = json.optString("id");
		pid = json.optString("pid");
		name = json.optString("name");
		pic = json.optString("pic");
		left = json.optString("left");
		number = json.optString("number");
		total = json.optString("total");
		coins = json.optInt("coins");
		status = json.optInt("status");
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getLeft() {
		return left;
	}

	public String getNumber() {
		return number;
	}

	public String getTotal() {
		return total;
	}

	public int getCoins() {
		return coins;
	}

	public int getStatus() {
		return status;
	}

}
