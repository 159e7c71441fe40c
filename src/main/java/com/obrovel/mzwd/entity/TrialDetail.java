/*
 * Holds one trial offer read from a JSON object. The constructor copies each key into a field, and
 * the getters only read them back, so an instance never changes after it is built. A missing
 * string key becomes an empty string through optString, and a missing number key becomes 0 through
 * optInt.
 */
package com.obrovel.mzwd.entity;

import org.json.JSONObject;

public class TrialDetail {

	private String title;		//名称
	private String pid;			//商品ID
	private String total;		//份数
	/**
	 * Read with optInt, so a missing or non-numeric value becomes 0, which looks the same as a
	 * real 0.
	 */
	private int process;			//申请进度
	private int apply;			//申请人数
	/**
	 * The remaining time arrives both as this single string and split into left_days, left_hours
	 * and left_minutes; the constructor copies each key as it is and converts none of them.
	 */
	private String left;		//剩余时间
	private String number;		//用户当前使用库存
	private int coins;			//税贝转换数
	private int level;			//申请等级
	private int threshold;		//申请门槛
	private String pic;			//图片
	private String spec;		//规格
	private String intro;		//简介
	private String remark;	//申请预览
	private String raise_start;		//抢购-开始时间
	private String raise_end;		//抢购-结束时间
	private String submit_start;		//申请清单-开始时间
	private String submit_end;		//申请清单-结束时间
	private String left_hours;		//申请活动时间，剩余的小时数
	private String left_days;		//申请活动时间，剩余的天数
	private String left_minutes;		//申请活动时间，剩余的分钟数

	/**
	 * Each field takes the key of the same name. No key is required, and the constructor neither
	 * throws nor checks values: an object holding only title leaves every other string empty and
	 * every int 0.
	 */
	public TrialDetail(JSONObject json) {

		title			=	json.optString("title");
		pid				=	json.optString("pid");
		total			=	json.optString("total");
		process			=	json.optInt("process");
		apply			=	json.optInt("apply");
		left			=	json.optString("left");
		number			=	json.optString("number");
		coins			=	json.optInt("coins");
		level			=	json.optInt("level");
		threshold		=	json.optInt("threshold");
		pic				=	json.optString("pic");
		spec			=	json.optString("spec");
		intro			=	json.optString("intro");
		remark			=	json.optString("remark");
		raise_start		=	json.optString("raise_start");
		raise_end		=	json.optString("raise_end");
		submit_start	=	json.optString("submit_start");
		submit_end		=	json.optString("submit_end");
		left_hours		=	json.optString("left_hours");
		left_days		=	json.optString("left_days");
		left_minutes	=	json.optString("left_minutes");
	}

	public String getTitle() {
		return title;
	}

	public String getTotal() {
		return total;
	}

	public String getPid() {
		return pid;
	}

	public int getProcess() {
		return process;
	}

	public int getApply() {
		return apply;
	}

	public String getLeft() {
		return left;
	}

	public String getNumber() {
		return number;
	}

	public int getCoins() {
		return coins;
	}

	public int getLevel() {
		return level;
	}

	public int getThreshold() {
		return threshold;
	}

	public String getPic() {
		return pic;
	}

	public String getSpec() {
		return spec;
	}

	public String getIntro() {
		return intro;
	}

	public String getRemark() {
		return remark;
	}

	public String getRaise_start() {
		return raise_start;
	}

	public String getRaise_end() {
		return raise_end;
	}

	public String getSubmit_start() {
		return submit_start;
	}

	public String getSubmit_end() {
		return submit_end;
	}

	public String getLeft_days() {
		return left_days;
	}

	public String getLeft_hours() {
		return left_hours;
	}

	public String getLeft_minutes() {
		return left_minutes;
	}

}
