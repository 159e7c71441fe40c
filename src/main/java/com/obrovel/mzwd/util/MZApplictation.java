package com.obrovel.mzwd.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.listener.AnimateFirstDisplayListener;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application：网络状态、分享标记、图片加载配置
 */
public class MZApplictation extends Application {

	/** 网络是否可用，随网络变化更新 */
	public static boolean netWork;

	/** 彩蛋/试用分享到新浪微博后是否领取分享金币 */
	public static boolean isSinaShare;
	/** 彩蛋/试用分享到腾讯微博后是否领取分享金币 */
	public static boolean isQqWeiBoShare;
	/** 彩蛋/试用分享到朋友圈后是否领取分享金币 */
	public static boolean isPengYouQuanShare;

	public static ImageLoader imageLoader;
	/** 商品等图片 */
	public static DisplayImageOptions picOption;
	/** 用户头像 */
	public static DisplayImageOptions userIconOption;
	public static ImageLoadingListener animateFirstListener;

	/** 微信分享的网页地址 */
	public static String weiXinShareUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		netWork = isConnected(this);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				netWork = isConnected(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		weiXinShareUrl = getString(R.string.weixin_share_url);
		new File(Constant.APP_DIR).mkdirs();// StatusUtil keeps its switches and caches in this folder
		initImageLoader(getApplicationContext());
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		picOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.goods_view_bg)
				.showImageForEmptyUri(R.drawable.goods_view_bg)
				.showImageOnFail(R.drawable.goods_view_bg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		userIconOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_pic)
				.showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	/**
	 * 获取金币总数：从服务器刷新已登录账号 Login.mZAccount 的金币数
	 */
	public static void getCoins() {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String tag) {
				if (content == null || Login.mZAccount == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.has("coins")) {
						Login.mZAccount.setCoins(jsonObject.optInt("coins"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "http://qa.app.example/mobile/account", null, UUID.randomUUID().toString());
	}
}
