/*
 * Shows the user's coin total and its breakdown by source, fetched once when the screen opens.
 * loadData checks MZApplictation.netWork, shows a progress dialog and requests JSON through
 * JsonDataAsyncTask. The callback passes non-null content to handlingData, which stores the total
 * on Login.mZAccount and feeds each field through setValue. setValue splits a count into units of
 * 10,000 and a remainder. hideDialog runs when the request returns null and at the end of
 * handlingData, whether parsing succeeded or not. The on-screen back button and the hardware Back
 * key both leave through back().
 */
package com.obrovel.mzwd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldActivity extends BaseActivity {
	private final String TAG="====GoldActivity====";
	/**
	 * Each of these TextViews receives the part below 10,000 for one category. The matching
	 * *_yuanbao views receive the quotient.
	 */
	private TextView allGolds, todayGolds, answerQuestions, answerFirst,
			beingVoted, inviteFriends, otherAwards, change_gold,
			good_free_gold, other_gold;
	/**
	 * Only the total and today pairs are held as fields. The other categories' yuanbao views are
	 * looked up inside handlingData.
	 */
	private TextView totle_yuanbao,today_yuanbao;//元宝，金币
	private ImageView totle_yuanbao_pic,today_yuanbao_pic;//元宝图标
	private boolean debug=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold);
		init();
		loadData();
	}

	private void init() {
		allGolds = (TextView) findViewById(R.id.all_golds_activity_gold);
		totle_yuanbao=(TextView) findViewById(R.id.totle_yuanbao);
		totle_yuanbao_pic=(ImageView) findViewById(R.id.totle_yuanbao_pic);
		today_yuanbao=(TextView) findViewById(R.id.today_yuanbao);
		today_yuanbao_pic=(ImageView) findViewById(R.id.today_yuanbao_pic);
		todayGolds = (TextView) findViewById(R.id.today_golds_activity_gold);
		answerQuestions = (TextView) findViewById(R.id.answer_questions_activity_gold);
		answerFirst = (TextView) findViewById(R.id.answer_first_activity_gold);
		beingVoted = (TextView) findViewById(R.id.being_voted_activity_gold);
		inviteFriends = (TextView) findViewById(R.id.invite_friends_activity_gold);
		otherAwards = (TextView) findViewById(R.id.other_awards_activity_gold);
		change_gold = (TextView) findViewById(R.id.change_gold);
		good_free_gold = (TextView) findViewById(R.id.good_free_gold);
		other_gold = (TextView) findViewById(R.id.other_gold);

		findViewById(R.id.back_button_activity_gold).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		findViewById(R.id.how_get_gold).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GoldActivity.this, Browser.class);
						intent.putExtra("param_name_url",
						                "http://qa-site.example/coinhelp.htm");
						intent.putExtra("param_name_title", "如何获得金币");
						startActivity(intent);
					}
				});
	}

	private void loadData() {

		// When offline, it returns before showDialog, so there is no dialog left to close.
		if(!MZApplictation.netWork){
			Toast.makeText(this, "网络不给力！", Toast.LENGTH_SHORT).show();
			return ;
		}
		showDialog();

		String url="http://qa-site.example/mobile/coindetail";

		JsonDataAsyncTask.getInstance().get(
				new JsonDataAsyncTaskCallback() {

					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						// A null result leaves every view at its layout default and only closes
						// the dialog.
						if (content != null) {
							handlingData(content);
						} else {
							hideDialog();
						}
					}
				}, url, null, UUID.randomUUID().toString());
	}

	/**
	 * 
	* @param totle   显示的 金币总数
	* @param yuanbao  显示的 元宝数
	* @param jinbi    显示的 金币数
	* @param pic     得到金币数的图片    
	 */
	private void setValue(int totle,TextView yuanbao,TextView jinbi,ImageView pic){
		// Integer division splits the count. For 23456, 23456/10000 = 2 is shown as yuanbao and
		// 23456 − 20000 = 3456 as coins. For 9999 the quotient is 0, so the icon and yuanbao text
		// are hidden and 9999 is shown. A negative count such as −15000 also gives a quotient that
		// is not above 0, so it is shown whole. Hidden views are never made visible again here.
		int yuanbao_totle=totle/10000;
		if(yuanbao_totle>0){//总金币达到1万，显示元宝
			yuanbao.setText(yuanbao_totle+"");
			jinbi.setText((totle-yuanbao_totle*10000)+"");
		}else{
			pic.setVisibility(View.GONE);
			yuanbao.setVisibility(View.GONE);
			jinbi.setText(totle+"");
		}
}
	private void handlingData(String content) {
		try {
			JSONObject jsonObject=new JSONObject(content);
			//总金币
			Login.mZAccount.setCoins(jsonObject.optInt("total", 0));//保存总金币数
			int totle=Integer.parseInt(jsonObject.optString("total"));
			setValue(totle, totle_yuanbao, allGolds,totle_yuanbao_pic);
			
			//今天获取金币数
			int today=Integer.parseInt(jsonObject.optString("today"));
			// Every category repeats the same pattern: parse the field, look up its yuanbao text
			// and icon, and let setValue fill the three views.
			setValue(today, today_yuanbao, todayGolds,today_yuanbao_pic);
			
			//回答问题
			TextView anser_yuanbao=(TextView) findViewById(R.id.anser_yuanbao);
			ImageView anser_yuanbao_pic=(ImageView) findViewById(R.id.anser_yuanbao_pic);
			int answer=Integer.parseInt(jsonObject.optString("answer"));
			setValue(answer, anser_yuanbao, answerQuestions,anser_yuanbao_pic);
			
			//抢答第一名
			int qiangda=Integer.parseInt(jsonObject.optString("qiangda"));
			TextView qiangda_yuanbao=(TextView) findViewById(R.id.qiangda_yuanbao);
			ImageView qiangda_yuanbao_pic=(ImageView) findViewById(R.id.qiangda_yuanbao_pic);
			setValue(qiangda, qiangda_yuanbao, answerFirst,qiangda_yuanbao_pic);
			
			//被优质
			int voted=Integer.parseInt(jsonObject.optString("voted"));
			TextView voted_yuanbao=(TextView) findViewById(R.id.voted_yuanbao);
			ImageView voted_yuanbao_pic=(ImageView) findViewById(R.id.voted_yuanbao_pic);
			setValue(voted, voted_yuanbao, beingVoted, voted_yuanbao_pic);
			
			//邀请好友
			int friend=Integer.parseInt(jsonObject.optString("friend"));
			TextView invite_friends_yuanbao=(TextView) findViewById(R.id.invite_friends_yuanbao);
			ImageView invite_friends_yuanbao_pic=(ImageView) findViewById(R.id.invite_friends_yuanbao_pic);
			setValue(friend, invite_friends_yuanbao, inviteFriends, invite_friends_yuanbao_pic);
			
			//其他奖励
			int other=Integer.parseInt(jsonObject.optString("other"));
			TextView other_awards_yuanbao=(TextView) findViewById(R.id.other_awards_yuanbao);
			ImageView other_awards_yuanbao_pic=(ImageView) findViewById(R.id.other_awards_yuanbao_pic);
			setValue(other, other_awards_yuanbao, otherAwards, other_awards_yuanbao_pic);
			
			//兑奖券
			int exchange=Integer.parseInt(jsonObject.optString("exchange"));
			TextView change_yuanbao=(TextView) findViewById(R.id.change_yuanbao);
			ImageView change_yuanbao_pic=(ImageView) findViewById(R.id.change_yuanbao_pic);
			setValue(exchange, change_yuanbao, change_gold, change_yuanbao_pic);
			
			//灵魂附体
			int trial=Integer.parseInt(jsonObject.optString("trial"));
			TextView good_free_yuanbao=(TextView) findViewById(R.id.good_free_yuanbao);
			ImageView good_free_yuanbao_pic=(ImageView) findViewById(R.id.good_free_yuanbao_pic);
			setValue(trial, good_free_yuanbao, good_free_gold, good_free_yuanbao_pic);
			
			//其他消耗
			int other_consume=Integer.parseInt(jsonObject.optString("other_consume"));
			TextView other_yuanbao=(TextView) findViewById(R.id.other_yuanbao);
			ImageView other_yuanbao_pic=(ImageView) findViewById(R.id.other_yuanbao_pic);
			setValue(other_consume, other_yuanbao, other_gold, other_yuanbao_pic);
			
		} catch (JSONException | NumberFormatException e) {
			// The first missing or non-numeric field stops the fields after it. Views filled
			// before the failure keep their new values.
			Log.e(TAG, "handlingData_"+e.toString());
			e.printStackTrace();
		}
		// Runs after the catch, so the dialog is also closed when the JSON cannot be parsed or a
		// value is missing or not a number.
		hideDialog();
	}

	private void showDialog() {
		Util.showProgressDialog(this, null, "加载中...");
	}

	private void hideDialog() {
		Util.dismissDialog();
	}

	/**
	 * 返回
	 */
	private void back() {
		finish();
		// Uses the app's own animations, so leaving this screen slides it out to the right.
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing Back through back() gives the same exit animation as the on-screen button. The
		// event is still passed on to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
}
