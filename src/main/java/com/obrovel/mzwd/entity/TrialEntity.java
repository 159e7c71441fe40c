package com.obrovel.mzwd.entity;

import org.json.JSONObject;

/**
 * One of my trial orders (/mobile/trial_orders). id is the order, tid the trial, pid the product.
 * apply is the order state as text ("-1" 未通过, "0" 待审核, "1" 通过, "2" 已发货, "3" 已签收,
 * "4" 已提交报告); score is the report score (2..10), 0 when there is none.
 */
public class TrialEntity {
	private String id;
	private String tid;
	private String pid;
	private String title;
	private String pic;
	private String raise_start;
	private String raise_end;
	private String submit_start;
	private String submit_end;
	private String apply;
	private String process;
	private String receiver;
	private String mobile;
	private String district;
	private String address;
	private String content;// 报告内容
	private int score;

	public TrialEntity(JSONObject json) {
		id = json.optString("id");
		tid = json.optString("tid");
		pid = json.optString("pid");
		title = json.optString("title");
		pic = json.optString("pic");
		raise_start = json.optString("raise_start");
		raise_end = json.optString("raise_end");
		submit_start = json.optString("submit_start");
		submit_end = json.optString("submit_end");
		apply = json.optString("apply");
		process = json.optString("process");
		receiver = json.optString("receiver");
		mobile = json.optString("mobile");
		district = json.optString("district");
		address = json.optString("address");
		content = json.optString("content");
		score = json.optInt("score");
	}

	public String getId() {
		return id;
	}

	public String getTid() {
		return tid;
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

	public String getApply() {
		return apply;
	}

	public String getProcess() {
		return process;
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

	public String getContent() {
		return content;
	}

	public int getScore() {
		return score;
	}

}
