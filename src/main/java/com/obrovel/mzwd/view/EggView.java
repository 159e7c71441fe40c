/*
 * Egg-smashing view. It shows a downloaded gif and, on the first tap, hides the gif, fades in
 * either a coins layer or a goods layer, and requests the hit-egg URL. The response decides
 * whether the layer closes at once or waits for a tap, and each close ends in a call to the
 * supplied listener with an egg value or null. A shared progress dialog is shown at construction,
 * and again on tap if the overlay image is still loading. It is dismissed by the gif download or
 * by the overlay image load.
 */
package com.obrovel.mzwd.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.UnitUtil;

import com.ant.liao.GifView;
import com.obrovel.mzwd.PopActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.listener.OnEggViewClickListener;
import com.obrovel.mzwd.listener.OnGifDownloadCompleteListener;
import com.obrovel.mzwd.util.GifDownloadUtil;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 砸蛋显示
 */
public class EggView extends LinearLayout {
	/**显示金额*/
	public static final int SHOWCOINS = 1; 
	/**显示商品*/
	public static final int SHOWGOODS = 2; 
	/** 到兑换界面CODE */
	public static final int CAIDAN_GOODS_REQUESTCODE = 1000;
	
	/**
	 * Set on tap and cleared only when the hit-egg response arrives, so taps in between are
	 * ignored. A tap after the response sends another request.
	 */
	private boolean isClick;
	/**
	 * This instance's gif, set by init(); a click on this instance hides it and sets it to null.
	 */
	public GifView gf;
	/**显示金额头*/
	private RelativeLayout caiDan02Layout;
	private TextView coinsTitle;
	private TextView coinsTV;
	private TextView coinsTV2;
	private ImageView caiDan02;
	/**显示商品头*/
	private RelativeLayout caiDan03Layout;
	private ImageView caiDan03;
	private ImageView goodsImageView;
	private TextView goodsNameView;
	/** 判断第二张图是否加载成功 */
	private boolean isSecondPicLoadComplete;
	
	public EggView(Context context, final String gifUrlStr, final String linearPicPath, final String coins, 
			final int showType,final String goodsUrlStr,final String title,final String hiteggUrl, final OnEggViewClickListener listener) {
		super(context);
		// init() runs first because the findViewById lookups below search the inflated egg_view.
		init();
		Util.showProgressDialog(getContext(), null, null);
		loadGif(gifUrlStr);
		
		if(showType == SHOWCOINS){
		//显示的是金币
		caiDan02Layout = (RelativeLayout) findViewById(R.id.cai_dan02_layout);
		coinsTV = (TextView) caiDan02Layout.findViewById(R.id.cai_dan_coins);
		coinsTV2 = (TextView) caiDan02Layout.findViewById(R.id.cai_dan_coins2);
		caiDan02 = (ImageView) caiDan02Layout.findViewById(R.id.cai_dan2);
		coinsTitle = (TextView) caiDan02Layout.findViewById(R.id.caidan_title);	
		MZApplictation.imageLoader.displayImage(linearPicPath, caiDan02, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				Util.dismissDialog();
				isSecondPicLoadComplete = true;
				
				// These three amounts blank the coin and title texts. Any other value, such as
				// "200", fills both coin texts and the title.
				if(coins.equals("500") || coins.equals("1000") || coins.equals("10000")){
					coinsTV.setText("");
					coinsTV2.setText("");
					coinsTitle.setText("");
				}else{
					coinsTV.setText(coins);
					coinsTV2.setText(coins);
					coinsTitle.setText(title);
				}
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
		}else if(showType == SHOWGOODS){
			//显示的是商品
			caiDan03Layout = (RelativeLayout) findViewById(R.id.cai_dan03_layout);
			caiDan03 = (ImageView) caiDan03Layout.findViewById(R.id.cai_dan3);
			goodsImageView = (ImageView) caiDan03Layout.findViewById(R.id.goods);
			goodsNameView = (TextView) caiDan03Layout.findViewById(R.id.goods_name);		
			MZApplictation.imageLoader.displayImage(linearPicPath, caiDan03, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					Util.dismissDialog();
					isSecondPicLoadComplete = true;
					goodsNameView.setText(title);
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
			// The goods picture uses the shared listener and does not touch
			// isSecondPicLoadComplete.
			MZApplictation.imageLoader.displayImage(goodsUrlStr, goodsImageView, MZApplictation.animateFirstListener);
		}
		
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isClick) {
					isClick = true;
					if (gf != null) {
						gf.setVisibility(View.GONE);
						gf.destroyDrawingCache();
						gf = null;
					}
					if(showType == SHOWCOINS){
					// If the overlay image is still loading, the progress dialog reappears; its
					// onLoadingComplete dismisses it.
					if(!isSecondPicLoadComplete){
						Util.showProgressDialog(getContext(), null, null);
					}
					caiDan02Layout.setVisibility(View.VISIBLE);
					caiDan02Layout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
					caiDan02Layout.startLayoutAnimation();
					
					}else if(showType == SHOWGOODS){
					if(!isSecondPicLoadComplete){
						Util.showProgressDialog(getContext(), null, null);
					}
					caiDan03Layout.setVisibility(View.VISIBLE);
					caiDan03Layout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
					caiDan03Layout.startLayoutAnimation();
					// Clears any close handler so the goods layer stays up until the response
					// installs one.
					caiDan03Layout.setOnClickListener(null);
					}
					JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
						@Override
						public void jsonDataAsyncTaskFinish(String content, String key) {
							// Cleared before parsing, so a null body or a JSON error still lets
							// the egg be tapped again. In those cases the overlay stays shown with
							// no close handler.
							isClick = false;
							try {
								if (content != null) {
									final JSONObject jsonObject = new JSONObject(content);
									// optInt gives 0 for a missing key. A missing reward therefore
									// closes the coins layer at once, and a missing id closes the
									// goods layer at once.
									final int reward = jsonObject.optInt("reward");
									
									final int id = jsonObject.optInt("id");
									Log.e("三十四 砸金蛋||六十六 砸邀请金蛋接口", "content="+content);
									Log.e("showType", showType+"");
									Log.e("reward", reward+"");
									if(showType == SHOWGOODS){
										// A positive id keeps the goods layer up until tapped. The
										// tap closes it and either reports the egg value, or
										// reports null and opens PopActivity for a result with
										// code 1000.
										if(id > 0){
											caiDan03Layout.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													caiDan03Layout.setVisibility(View.GONE);
													caiDan03Layout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
													caiDan03Layout.startLayoutAnimation();
													//用户分享领取彩蛋后做特殊处理
													if(hiteggUrl.contains("http://qa.example/mobile/hit_activity_egg?target=")){
														if (!TextUtils.isEmpty(jsonObject.optString("egg"))) {
															listener.onEggViewClick(jsonObject.optString("egg"));
														} else {
															listener.onEggViewClick(null);
														}
													}else{
														listener.onEggViewClick(null);
														// PopActivity is started through a cast of the
														// context to Activity, so this path needs the view
														// to have been built with an Activity context.
														Intent intent = new Intent(getContext(), PopActivity.class);
														intent.putExtra("param_name_id", id+"");
														intent.putExtra("param_name_type", 2);
														intent.putExtra("goodsName", title);
														((Activity) getContext()).startActivityForResult(intent, CAIDAN_GOODS_REQUESTCODE);
													}
												}
											});
										}else{
											caiDan03Layout.setVisibility(View.GONE);
											caiDan03Layout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
											caiDan03Layout.startLayoutAnimation();
											listener.onEggViewClick(null);
										}
									}else if (reward == 0) {
										caiDan02Layout.setVisibility(View.GONE);
										caiDan02Layout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
										caiDan02Layout.startLayoutAnimation();
										listener.onEggViewClick(null);
									} else {
										caiDan02Layout.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												caiDan02Layout.setVisibility(View.GONE);
												caiDan02Layout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
												caiDan02Layout.startLayoutAnimation();
												if (!TextUtils.isEmpty(jsonObject.optString("egg"))) {
													listener.onEggViewClick(jsonObject.optString("egg"));
												} else {
													listener.onEggViewClick(null);
												}
											}
										});
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, hiteggUrl, null, UUID.randomUUID().toString());
					// Counted for every tap that sends a request, regardless of the response.
					if(hiteggUrl.contains("http://qa.example/mobile/hit_activity_egg?target=")){
						MobclickAgent.onEvent(getContext(), "hit_egg_for_friend_count");//友盟统计好友领取彩蛋次数
					}
				}
			}
		});
	}
	
	/**
	 * Downloads the gif bytes; once they arrive, it sizes the gif and fades this view in.
	 */
	private void loadGif(String urlStr) {
		GifDownloadUtil.getGif(urlStr,new OnGifDownloadCompleteListener() {
			@Override
			public void onComplete(byte[] gifByte) {
				// A null download, or one that comes after a tap has dropped the gif, leaves
				// visibility unchanged but still dismisses the dialog.
				if(gifByte != null && gf != null){
					setGifImage(gifByte);
					setVisibility(View.VISIBLE);
					startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
				}
				Util.dismissDialog();
			}
		});
	}
	

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.egg_view, null);
		gf = (GifView) view.findViewById(R.id.egg_gif);
		addView(view);
	}
	
	/**
	 * Callers must ensure gf is non-null, as loadGif does. Below 720 px screen width, the gif is
	 * stretched to the screen width in a 320:340 ratio; 480 px gives 480 by 510. On wider screens
	 * no size is set here.
	 */
	@SuppressLint("NewApi")
	public void setGifImage(byte[] gifByte) {
		gf.setGifImage(gifByte);
		int screenWidth = UnitUtil.getScreenWidth(getContext());
		if (screenWidth < 720) {
			gf.setShowDimension(screenWidth, screenWidth * 340 / 320);
			gf.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 340 / 320));
		}
	}
}
