/*
 * Schedules and cancels a repeating, inexact alarm that starts a given service class. Both methods
 * build the same service PendingIntent, with request code 0 and the same component, so
 * stopPollingService cancels exactly what startPollingService scheduled.
 */
package com.obrovel.mzwd.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * 轮询工具类
 * 
 */
public class PollingUtils {

	public static int timePeriod = 30;

	/**
	 * 开启轮询服务
	 * 
	 * @param context
	 * @param seconds
	 *            间隔的时间
	 * @param cls
	 * @param action
	 */
	public static void startPollingService(Context context, int seconds,
			Class<?> cls, String action) {
		// 获取AlarmManager系统服务
		Log.e("++++++++++++++startPollingService", seconds+"");
		// For example, seconds = 30 gives a 30000 ms interval, and the first trigger is due now on
		// the elapsed-realtime clock, which does not wake the device.
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


		// 包装需要执行Service的Intent
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT reuses a matching pending intent, so starting again replaces the
		// earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = 
				PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 触发服务的起始时间
		long triggerAtTime = SystemClock.elapsedRealtime();//计算自开机到现在的毫秒数；

		// 使用AlarmManger的setInexactRepeating方法设置定期执行的时间间隔（seconds秒）和需要执行的Service
		manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,triggerAtTime,seconds * 1000,pendingIntent);
	}

	/**
	 * 停止轮询服务
	 * 
	 * @param context
	 * @param cls
	 * @param action
	 */
	public static void stopPollingService(Context context, Class<?> cls,
			String action) {
		Log.e("---------------stopPollingService", "stop");
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = 
				PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The alarm is matched by intent equality, so this intent must be built exactly as the one
		// used to start polling.
		manager.cancel(pendingIntent);
	}
}
