/*
 * Shows one trial product's details, fetched as JSON by the id passed in the launching Intent, and
 * turns the apply button into the next step for that trial. onCreate binds the views, then
 * loadData fills them in its callback and wires the button by the trial's process value. Applying
 * opens a confirm dialog and then a second request; on success it opens PopActivity, and
 * viewProgress opens CheckQueryActivity. A result code of 1 from either screen reloads the data,
 * records 1 for back() to return and offers a share dialog. The share dialog uses the product
 * bitmap kept by the image listener in a static field.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.entity.TrialDetail;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.MZQQUtil;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.ParseMsgUtil;
import com.obrovel.mzwd.util.ShareUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.CaiDanShareDialog;
import com.obrovel.mzwd.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TrialDetailActivity extends BaseActivity{
	
	private ImageButton backButton;			//返回按钮
	private TextView title;					//标题
	private ImageView goodsPic;				//商品图片
	
	private ImageButton applyButton;		//申请按钮。
	private TextView applyDate;				//申请日期
	private TextView day;					//剩余天数
	private TextView hour;					//剩余小时
	private TextView minute;				//剩余分钟
	private TextView totalNumber;			//申请总量
	private TextView coins;					//金币
	private TextView applyedNumber;			//已申请数量
	private TextView reportDate;			//体验报告提交日期
	private TextView size;					//尺码
	private TextView goodsIntroduction;		//商品介绍
	private TextView applyDescription;		//申请说明
	
	/**
	 * Replaced in onCreate by the Intent's "id" extra, which becomes null if the extra is absent.
	 */
	private String id = "1";				//商品ID
	
	private Context context;
	
	private static final String TAG = "===TrialDetailActivity===";
	
	private TrialDetail trialDetail;
	
	//分享
	private String shareContent;
	private String shareUrl;
	/**
	 * Static, so the image listener, a static nested class, can store the last loaded product
	 * bitmap for sharing; cleared in onDestroy so the bitmap is not held after this screen closes.
	 */
	private static Bitmap shareBitmap;
	
	/**
	 * Result code that back() returns to the caller: 1 after a child screen reported success,
	 * otherwise 0, which is also the default before any child returns.
	 */
	private int result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trial_detail);
		context = this;
		id = getIntent().getStringExtra("id");
		// init must run before loadData, because the request's callback writes straight into the
		// views it binds.
		init();
		loadData();
	}
	
	private void init(){
		backButton = (ImageButton)findViewById(R.id.back_button_activity_trial_detail);
		title = (TextView)findViewById(R.id.goods_name_trial_detail_activity);
		goodsPic = (ImageView)findViewById(R.id.goods_pic_trial_detail_activity);
		
		applyButton = (ImageButton)findViewById(R.id.apply_button);
		applyDate = (TextView)findViewById(R.id.apply_date_trial_detail);
		day = (TextView)findViewById(R.id.day_trial_detail);
		hour = (TextView)findViewById(R.id.hour_trial_detail);
		minute = (TextView)findViewById(R.id.minute_trial_detail);
		totalNumber = (TextView)findViewById(R.id.total_number_trial_detail);
		coins = (TextView)findViewById(R.id.coins_trial_detail);
		applyedNumber = (TextView)findViewById(R.id.applyed_number_trial_detail);
		reportDate = (TextView)findViewById(R.id.report_date_trial_detail);
		size = (TextView)findViewById(R.id.size_trial_detail);
		goodsIntroduction = (TextView)findViewById(R.id.goods_introduction_trial_detail);
		applyDescription  = (TextView)findViewById(R.id.apply_description_trial_detail);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});		
	}
	
	private void back() {
		// Hands the caller the stored result before finishing, so the caller can see whether an
		// application went through.
		setResult(result);
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// With no network it shows a toast and returns, so the views stay empty and the apply
		// button gets no click listener.
		if(!MZApplictation.netWork){
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			return;
		}
		showDialog();
		
		// Refreshes the account's coin count before the details are fetched; apply() logs that
		// count next to the trial's cost.
		MZApplictation.getCoins();
		String url = "http://qa.service.example/mobile/trial_product?id=" + id;
		
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				// The progress dialog is hidden before any checks, so a null or empty reply still
				// clears it and just leaves the screen unfilled.
				hideDialog();
				if(content == null || "".equals(content)){
					return;
				}
				Log.e(TAG, "content:" + content);
				try {
					final JSONObject jsonObject = new JSONObject(content);
					trialDetail = new TrialDetail(jsonObject);
					title.setText(trialDetail.getTitle());
					// The listener fades the image in and keeps the loaded bitmap for sharing.
					MZApplictation.imageLoader.displayImage(trialDetail.getPic(), goodsPic, MZApplictation.picOption,new AnimateFirstDisplayListener());
					applyDate.setText(trialDetail.getRaise_start() + "——" + trialDetail.getRaise_end());
					day.setText(trialDetail.getLeft_days());
					hour.setText(trialDetail.getLeft_hours());
					minute.setText(trialDetail.getLeft_minutes());
					totalNumber.setText(trialDetail.getTotal());
					coins.setText(trialDetail.getCoins() + "");
					applyedNumber.setText(trialDetail.getNumber() + "");
					reportDate.setText(trialDetail.getSubmit_start() + "——" + trialDetail.getSubmit_end());
					size.setText(trialDetail.getSpec());
					goodsIntroduction.setText(trialDetail.getIntro());
					// LinkMovementMethod is what lets taps reach the link spans added below.
					goodsIntroduction.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = goodsIntroduction.getText();
					// Copies the text, drops all its spans and puts a MyURLSpan over each
					// URLSpan's old range, so links open in the in-app Browser. For example, an
					// intro whose only link covers characters 5 to 20 gets one MyURLSpan over 5 to
					// 20. clearSpans also removes any non-link styling the text had.
					if (text instanceof Spannable) {
						int end = text.length();
						Spannable sp = (Spannable) goodsIntroduction.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(
								text);
						style.clearSpans(); // should clear old spans
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						goodsIntroduction.setText(style);
					}
					// Same link rewrite for the description, whose text comes from the HTML
					// conversion of the remark; this block is entered on the same check of the
					// intro's text.
					applyDescription.setText(ParseMsgUtil.convetToHtml(trialDetail.getRemark(), context));
					applyDescription.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text2 = applyDescription.getText();
					if (text instanceof Spannable) {
						int end = text2.length();
						Spannable sp = (Spannable) applyDescription.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(text2);
						style.clearSpans(); // should clear old spans
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						applyDescription.setText(style);
					}
					
					// 0 shows a not-started image, 1 shows view-progress if the user already
					// applied and apply otherwise, and 2 and 3 both show the ended image. Any
					// other value leaves the background as it is.
					int process = trialDetail.getProcess();
					switch (process) {
					case 0:
						applyButton.setBackgroundResource(R.drawable.not_begin_trial_detail);
						break;
					case 1:
						if(trialDetail.getApply() == 1){
							applyButton.setBackgroundResource(R.drawable.view_progress);
						}else{
							applyButton.setBackgroundResource(R.drawable.apply_trial_detail);
						}
						break;
					case 2:
						applyButton.setBackgroundResource(R.drawable.apply_over_trial_detail);
						break;
					case 3:
						applyButton.setBackgroundResource(R.drawable.apply_over_trial_detail);
						break;
					}
					
					// The tag is read from the raw JSON with optInt, so a missing "process" key
					// becomes 0, and a 0 or 2 tag makes the click do nothing.
					applyButton.setTag(jsonObject.optInt("process"));
					applyButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							int process = (Integer)arg0.getTag();
							switch (process) {
							case 1:
								// Reads trialDetail when the tap happens, so after a reload it
								// sees the newest apply flag.
								if(trialDetail.getApply() == 1){
									viewProgress();
								}else{
									apply();
								}
								break;
							case 3:		//已结束，查看评论。
								seeComment();
								break;
							}
						}
					});					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}, url, null, UUID.randomUUID().toString());		
	}
	
	/**
	 * 申请
	 */
	private void apply(){
		// Logs the account's coins next to the trial's cost and compares nothing; the confirm
		// dialog is shown whatever the balance.
		Log.e(TAG,Login.mZAccount.getCoins() + "---------" + trialDetail.getCoins());
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window gets the custom layout, and the two TextViews and
		// buttons are then looked up in that layout.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.apply_dilaog_layout);
		TextView textView1 = (TextView) dialog.getWindow().findViewById(R.id.text01_apply_dialog);
		TextView textView2 = (TextView) dialog.getWindow().findViewById(R.id.text02_apply_dialog);
		dialog.getWindow().findViewById(R.id.sure_apply_button).setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Util.showProgressDialog(TrialDetailActivity.this, null , null);
				// Uses the activity's product id field; the id declared inside the callback below
				// is a different value, the one taken from the reply.
				String url = "http://qa.service.example/mobile/apply?id=" + id;
				
				JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						Log.e(TAG, "applyTrial_apply" + content);
						Util.dismissDialog();
						// Only a null reply returns here, leaving the screen open; an empty string
						// fails JSON parsing and leads to back().
						if(content == null){
							return;
						}else {
							try {
								JSONObject jsonObject = new JSONObject(content);
								int canApply = jsonObject.optInt("status");
								// Status 0 means the application may continue: the id from the
								// reply goes to PopActivity with type 3, and its result arrives in
								// onActivityResult under request code 1. Any other status closes
								// this screen and toasts the server's error text.
								if(canApply == 0){
									String id = jsonObject.optString("id");
									Intent intent = new Intent(TrialDetailActivity.this, PopActivity.class);
									intent.putExtra("param_name_id", id);
									intent.putExtra("param_name_type", 3);
									startActivityForResult(intent, 1);
									overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
								}
								else{
									back();
									Toast.makeText(TrialDetailActivity.this, jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								back();
								e.printStackTrace();
							}
						}
					}
				}, url, null, UUID.randomUUID().toString());		
			}
		});
		
		dialog.getWindow().findViewById(R.id.cancle_apply_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		textView1.setText("本单试用审核通过，获得资格后，");
		// With a cost of 20, for example, the second line reads that 20 coins will be spent and
		// asks for confirmation.
		textView2.setText("需要消耗" + trialDetail.getCoins() + "个金币。是否确认提交?");
	}
	
	/**
	 * 查看
	 */
	private void viewProgress(){
		Intent intent = new Intent(this,CheckQueryActivity.class);
		intent.putExtra("id",id + "");
		// Uses the same request code as the PopActivity launch; onActivityResult does not check
		// the code, so a result of 1 from either screen triggers the reload and share.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
	}
	
	/**
	 * 查看评论
	 */
	private void seeComment(){
		// Started without expecting a result, so returning from it neither reloads nor changes
		// result.
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("id", trialDetail.getPid());
		startActivity(intent);
	}

	private void showDialog(){
		Util.showProgressDialog(context, null, "请稍等...");
	}
	
	private void hideDialog(){
		Util.dismissDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears any progress dialog still open from apply() before the result is handled.
		Util.dismissDialog();
		// resultCode 1 reloads the details, so the button can switch to view-progress, sets result
		// so back() reports success, and opens the share dialog.
		if(resultCode == 1){
			loadData();
			result = 1;
			//提交成功，继续分享。
			showShareDialog();
		}else {
			result = 0;
		}
	}
	
	private void showShareDialog(){
		
		// Resets the once-per-dialog reward flags; OnQQShareComplete clears the Tencent Weibo flag
		// after the first successful share claims coins.
		MZApplictation.isSinaShare = true;
		MZApplictation.isQqWeiBoShare = true;
		MZApplictation.isPengYouQuanShare = true;
		
		shareContent = "小伙伴们快来呀，#美人帮#应用赠送" + trialDetail.getTitle() + "，免费试用，先到先得!";
		shareUrl = "http://download.app.example/app.php";
		//分享
		final CaiDanShareDialog shareDialog = new CaiDanShareDialog(context, R.style.CaiDanShareDialog);
		shareDialog.show();
		shareDialog.setPengYouQuanButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WXEntryActivity.type = WXEntryActivity.SHARE_GOODS;
				// Sets the shared type on WXEntryActivity before sharing, since the WeChat
				// callback there reads it.
				ShareUtil.shareOnPengYouQuan(context, shareUrl, shareBitmap, shareContent, null, WXEntryActivity.SHARE_GOODS);	
			}
		});
		
		shareDialog.setQqWeiBoButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// shareBitmap may still be null here if the product image never finished loading.
				MZQQUtil.getInstance().shareOnQQWeibo((Activity)context, shareBitmap, shareContent + "下载地址：" + shareUrl, "分享", new OnQQShareComplete());		
			}
		});
		
		shareDialog.setSinaButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareOnSina(shareContent + "下载地址：" + shareUrl, shareBitmap, MZSinaWeiBoUtil.SHARE_CAIDAN);
			}
		});
		
		shareDialog.setTitle("提交成功");
		shareDialog.setMessage("到  个人主页-我的试用 里查询审核状态\n 把这好福利告诉小伙伴们！可获得10金币！ ");
	}
	
	public void shareOnSina(String shareContent, Bitmap bitmap, int shareType){
		MZSinaWeiBoUtil.getInstance().shareOnSina(context, shareContent, bitmap, shareType);
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the static field does not keep the bitmap once this
		// screen is gone.
		shareBitmap = null;
		super.onDestroy();
	}
	
	public class OnQQShareComplete implements IRequestListener {
		@Override
		public void onComplete(JSONObject arg0, Object arg1) {
			// ret 0 is success: the first success after the dialog opened claims the share coins
			// and clears the flag, and later ones only toast. ret 6 means the account has no
			// Tencent Weibo, and any other value means failure.
			if(arg0.optInt("ret") == 0){
				if(MZApplictation.isQqWeiBoShare){
					Util.getSharedCoinsNumber(context);
					MZApplictation.isQqWeiBoShare = false;
				}else{
					Toast.makeText(context, "腾讯微博分享成功~", Toast.LENGTH_SHORT).show();
				}
				
			}else if(arg0.optInt("ret") == 6){
				Toast.makeText(context, "您还没有开通腾讯微博\n开通微博后才能分享到腾讯微博~", Toast.LENGTH_SHORT).show();
			
			}else{
				Toast.makeText(context, "腾讯微博分享失败~", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Each exception callback is empty, so network or parsing errors during a share give the
		 * user no message.
		 */
		@Override
		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0,Object arg1) {
		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException arg0, Object arg1) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException arg0, Object arg1) {
		}

		@Override
		public void onJSONException(JSONException arg0, Object arg1) {
		}

		@Override
		public void onIOException(IOException arg0, Object arg1) {
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0, Object arg1) {
		}
		
	}
	
	/**
	 * Replaces the default URL handling so a tapped link opens the in-app Browser with the URL
	 * under "param_name_url".
	 */
	private class MyURLSpan extends ClickableSpan {
		
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// Sets the tapped TextView's background to fully transparent.
			widget.setBackgroundColor(Color.parseColor("#00000000"));
			Intent intent = new Intent(context, Browser.class);
			intent.putExtra("param_name_url", mUrl);
			context.startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes through back() so the result code is still set, and then passes the event on to
		// the superclass as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it lists every image URI faded in by any instance during the
		 * process; an image is faded only the first time its URI is shown.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if(loadedImage != null){
				// Keeps the bitmap for the share dialog; only non-null loads count, and the latest
				// load replaces the earlier one.
				shareBitmap = loadedImage;
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
