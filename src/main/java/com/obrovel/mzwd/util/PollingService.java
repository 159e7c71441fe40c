/*
 * Polls the backend for unread counts each time the service is started and turns new messages into
 * status-bar notifications. Every onStart launches a PollingThread. The thread reads a manifest
 * meta-data string and the stored lastId, fetches the count endpoint synchronously, writes the
 * static count, newmessages and number fields, and sends notice_change broadcasts through
 * MainActivity.activity. When newmessages is positive, it also fetches the message list
 * asynchronously and shows one notification per message, each filtered by StatusUtil settings. The
 * notification object is built once in onCreate and reused under id 0, so each new notification
 * replaces the one before.
 */
package com.obrovel.mzwd.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.HttpUtil;

import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.MessageActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.RelationsActivity;
import com.obrovel.mzwd.entity.Message;
import com.obrovel.mzwd.frame.MenuFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询服务，用来做轮询的
 * 
 */
public class PollingService extends Service {
	public static final String ACTION = "com.example.service.PollingService";

	private Notification mNotification;
	private NotificationManager mManager;
	/**
	 * Static so other classes can read the latest counts; each parsed poll overwrites them, and a
	 * failed poll leaves the old values in place.
	 */
	public static int newmessages = 0;
	/**
	 * A one-shot flag: a type 6 message sets it, and the next showNotification reads it to open
	 * RelationsActivity instead of MessageActivity, then clears it.
	 */
	private boolean message_attention = false;
	private String resouce;
	public static int count = 0;
	public static int number = 0;
	private List<Message> messages;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The network work runs off the main thread; a new thread starts for every start request,
		// so starts that arrive faster than a poll finishes run side by side.
		new PollingThread().start();
	}

	/**
	 * 初始化通知管理器
	 */
	private void initNotifiManager() {
		mManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher; // 通知图标
		CharSequence tickerText = "新消息"; // 状态栏显示的通知文本提示
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = tickerText;
		// The |= keeps any other default bits, while flags is assigned outright, so auto-cancel is
		// the only flag.
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * 显示通知栏信息
	 */
	private void showNotification(String message) {
		mNotification.when = System.currentTimeMillis();
		Intent intent=null;
		if(message_attention){
			intent = new Intent(this, RelationsActivity.class);
			intent.putExtra("type", 0);
			message_attention = false;
		}else{
			intent = new Intent(this, MessageActivity.class);
		}
		// FLAG_CANCEL_CURRENT drops the previous pending intent, so only the newest notification's
		// tap target stays live.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.setLatestEventInfo(this, getResources().getString(R.string.app_name), message, contentIntent);
		// With the fixed id 0, each call replaces the notification on screen, so when one poll
		// brings several messages only the last stays visible.
		mManager.notify(0, mNotification);
	}

	

	/**
	 * Sends notice_change when either count is positive, and sends it again when count is positive
	 * and MenuFragment.user_new_message is set.
	 */
	private static void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("notice_change");
		if ((newmessages > 0 || count > 0) ) {
			if (MainActivity.activity != null) {
				MainActivity.activity.sendBroadcast(intent);
			}
		}
			if (count > 0) {
				if (MenuFragment.user_new_message!=null) {
					MainActivity.activity.sendBroadcast(intent);
				}
			}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			try {
				resouce=getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.e("resouce", "http://wenda.example/mobile/newcount?lastid="+SharePreferenceUtil.getPrefInt(getApplicationContext(), "lastId", 0)+"&from="+resouce);
			// A blocking request on this worker thread; lastId defaults to 0, and a null reply
			// skips the rest of the poll.
			String content = HttpUtil.get("http://wenda.example/mobile/newcount?lastid="
					+SharePreferenceUtil.getPrefInt(getApplicationContext(), "lastId", 0)+"&from="+resouce , null, null);
			if (content != null) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(content);
					count = jobj.optInt("count", 0);
					newmessages = jobj.optInt("newmessages", 0);
					number = jobj.optInt("number", 0);
					Log.e(number+"---PollingService----", count+"---"+newmessages);
					if (number > 0) {
						sendBroadcast();
					}
					// Any parsed reply passes this test, including a missing count that defaults
					// to 0, so every successful poll attempts at least one broadcast.
					if (count >= 0) {
						sendBroadcast();
					}
					
					// 有新消息时拉取消息列表并弹出通知
					if (newmessages > 0) {
						sendBroadcast();
						// A new list for each poll; only the callback below fills and reads it.
						messages = new ArrayList<Message>();
						
						JsonDataAsyncTask.getInstance().get(
								new JsonDataAsyncTaskCallback() {
									/**
									 * jsonData异步加载数据完成回调
									 */
									public void jsonDataAsyncTaskFinish(
											String json, String callbackTag) {
										try {
											JSONObject jObject = new JSONObject(
													json);
											JSONArray jsonArray = jObject
													.getJSONArray("list");

											// Reads exactly newmessages entries, so list must hold
											// at least that many; a shorter array throws here, and
											// no notification is shown for that poll.
											for (int i = 0; i < newmessages; i++) {
												messages.add(new Message(
														jsonArray
																.getJSONObject(i)));

											}
											// Each type checks one StatusUtil switch: types 4 and
											// 5 use getSystem and the rest use getAnswer, and
											// "off" skips that message. Types outside 1 to 10 show
											// nothing.
											for (int i = 0; i < newmessages; i++) {
												Message message = messages
														.get(i);
												switch (message.getType()) {
												case 1:
													if("off".equals(StatusUtil.getAnswer()))break;
													showNotification(message.getUserName()+":"+
															message.getAnswer());
													
													break;
												case 2:
													if("off".equals(StatusUtil.getAnswer()))break;
													showNotification(message.getUserName()+":"+
															message.getReply());
													break;
												case 3:
													if("off".equals(StatusUtil.getAnswer()))break;
													showNotification(message.getUserName()+":"+
															message.getVote());
												
													break;
												case 4:
													if("off".equals(StatusUtil.getSystem()))break;
													showNotification(message.getContent());

													break;
												case 5:
													if("off".equals(StatusUtil.getSystem()))break;
													showNotification(message.getContent());
												
													break;
												case 6:
													// 被关注，通知打开关系页
													if("off".equals(StatusUtil.getAnswer()))break;
													// Must be set just before showNotification, which
													// reads the flag and clears it.
													message_attention = true;
													showNotification(message.getUserName()+"："+message.getContent());
													
													break;
												case 7:
													if("off".equals(StatusUtil.getAnswer()))break;
													showNotification(message.getUserName()+"："+message.getContent());
													
													break;

												case 8:
													if("off".equals(StatusUtil.getAnswer()))break;
													showNotification(message.getUserName()+"："+message.getContent());;
													break;
												case 9:
													if("off".equals(StatusUtil.getAnswer()))break;
													showNotification(message.getContent());
													
													break;

												case 10:
													if("off".equals(StatusUtil.getAnswer()))break;
													showNotification(message.getContent());
												
													break;


												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, "http://wenda.example/mobile/messages?page=&pagesize="
										, null,
								UUID.randomUUID().toString());
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
}
