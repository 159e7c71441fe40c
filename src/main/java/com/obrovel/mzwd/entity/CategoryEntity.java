/*
 * The constructor parses one category JSON object, and getters expose the fields afterwards. Every
 * text field is read with optString, so a missing key reads as an empty string and never throws.
 */
package com.obrovel.mzwd.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A category: a question circle from /mobile/categories, or a product category from the
 * "categories" array of /mobile/brand_products, whose sub-category names come in "subs".
 */
public class CategoryEntity {
	private String id;
	private String name;// 名称
	private String intro;// 简介
	private String total;// 问题数
	private String answers;// 回答数
	private String big;// 背景大图
	private List<String> subs = new ArrayList<String>();// 二级分类

	public CategoryEntity(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		intro = json.optString("intro");
		total = json.optString("total");
		answers = json.optString("answers");
		big = json.optString("big");
		// If "subs" is missing, the list stays empty. Each element is read with optString, so a
		// non-string entry is stored as its string form.
		JSONArray array = json.optJSONArray("subs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				subs.add(array.optString(i));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public String getTotal() {
		return total;
	}

	public String getAnswers() {
		return answers;
	}

	public String getBig() {
		return big;
	}

	/**
	 * This returns the entity's own list rather than a copy, so changes made by the caller also
	 * change the entity.
	 */
	public List<String> getSubs() {
		return subs;
	}

}
