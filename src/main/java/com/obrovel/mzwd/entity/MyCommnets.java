/*
 * Parses one JSON row in the constructor and exposes it through getters. Both product id keys are
 * always read, so the key a row lacks (pid for brand lists, id for my reviews) reads as an empty
 * string.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

/**
 * A product row: one of my reviews (/mobile/mycomments: pid, name, pic, content, score) or a
 * product of a brand list (/mobile/brand_products: id, name, pic, score, comments). score is on
 * the 10-point scale and reads as 0 when absent.
 */
public class MyCommnets {
	private String id;// 产品id (品牌列表)
	private String pid;// 产品id (我的点评)
	private String name;
	private String pic;
	private String content;
	private String comments;// 评论人数
	private int score;

	public MyCommnets(JSONObject json) {
		id = json.optString("id");
		pid = json.optString("pid");
		name = json.optString("name");
		pic = json.optString("pic");
		content = json.optString("content");
		comments = json.optString("comments");
		// optInt also accepts a numeric string: "8" gives 8, and a value that is not numeric gives
		// 0.
		score = json.optInt("score");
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

	public String getContent() {
		return content;
	}

	public String getComments() {
		return comments;
	}

	public int getScore() {
		return score;
	}

}
