/*
 * Parses a product's details from a JSONObject into string fields; price, score and comment count
 * are not converted to numbers. Several keys differ from the field names: cat1 and cat2 fill the
 * categories, effects fills efficacy, spec fills size, intro fills introduction and comment_count
 * fills commentNumber.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class ProductDetail {
	private String id;// id
	private String name;// 商品名称
	private String brand;// 品牌
	private String category1;// 一级分类
	private String category2;// 二级分类

	private String price;// 价格
	private String efficacy;// 功效
	private String size;// 产品规格
	private String introduction;// 简介

	/**
	 * Kept as text, so callers needing a number must parse it and handle an empty value.
	 */
	private String score;// 平均评分

	private String pic;
	private String commentNumber;


	public ProductDetail(JSONObject json) {
		this.id = json.optString("id");
		this.name = json.optString("name");
		this.brand = json.optString("brand");
		this.category1 = json.optString("cat1");
		this.category2 = json.optString("cat2");
		this.price = json.optString("price");
		this.efficacy = json.optString("effects");
		this.size = json.optString("spec");
		this.introduction = json.optString("intro");
		this.score = json.optString("score");
		this.pic = json.optString("pic");
		this.commentNumber = json.optString("comment_count");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrand() {
		return brand;
	}

	public String getCategory1() {
		return category1;
	}

	public String getCategory2() {
		return category2;
	}

	public String getPrice() {
		return price;
	}

	public String getEfficacy() {
		return efficacy;
	}

	public String getSize() {
		return size;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getScore() {
		return score;
	}

	public String getPic() {
		return pic;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

}
