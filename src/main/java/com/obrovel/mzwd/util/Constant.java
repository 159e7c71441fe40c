package com.obrovel.mzwd.util;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {

	/** 应用在存储卡上的目录，末尾无斜杠 */
	public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mzwd";
	/** 图片下载目录，末尾无斜杠 */
	public static final String IMAGE_DOWN_DIR = APP_DIR + "/download";
	/** 发布内容时的图片缓存目录，末尾带斜杠 */
	public static final String POST_CACHE_DIR = APP_DIR + "/post/";

	/** 新浪微博 App Key */
	public static final String WEIBO_APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
	/** 新浪微博授权回调地址 */
	public static final String CALLBACK_URL = "https://api.weibo.com/oauth2/default.html";
	/** 新浪微博 App Secret */
	public static final String WEIBO_SECRET_KEY = "WEIBO_SECRET_KEY_PLACEHOLDER";
}
