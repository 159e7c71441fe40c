/*
 * Checks the message list (its paging, deleting and empty picture), where each kind of message
 * leads, and the polling service that sets the badges and posts notifications, against the same
 * test server. Users are signed in with as, the server is driven directly with call, and the
 * screens are built with Robolectric, either as MainActivity's Message fragment or as the separate
 * MessageActivity. PollingService's static counters and the notification switch files persist
 * across tests, so freshInstall resets them before each test. Rows are read by adapter position,
 * with the pull header at 0 and the footer last.
 */
package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.hers.android.constant.utils.HttpUtil;

import com.obrovel.mzwd.entity.MZAccount;
import com.obrovel.mzwd.frame.FriendFragment;
import com.obrovel.mzwd.frame.MenuFragment;
import com.obrovel.mzwd.util.PollingService;
import com.obrovel.mzwd.util.SharePreferenceUtil;
import com.obrovel.mzwd.util.StatusUtil;
import com.obrovel.mzwd.view.XListView;

public class MessagesTest extends ServerTestCase {
	/**
	 * Sign-in ids for the user under test, for a second user, and for a seeded existing user.
	 */
	private static final String ME = "QQ_OPENID_MSG_ME", FAN = "QQ_OPENID_MSG_FAN", DOCTOR = "QQ_OPENID_1003";
	/**
	 * Created on the first poll and reused afterwards, so the service keeps its state between
	 * polls within one test.
	 */
	private ServiceController<PollingService> polling;

	@Before
	public void freshInstall() {
		// Both counters are static and would otherwise carry over from the previous test.
		PollingService.count = 0;
		PollingService.newmessages = 0;
		new File(StatusUtil.ANSWER_DIR).delete();// both notification switches on
		new File(StatusUtil.SYSTEM_DIR).delete();
	}

	@Test
	public void messageViewPagesDeletesOneAndClearsAll() throws Exception {
		as(ME, "小我");
		// One question by the user, answered 21 times by another user: 21 answer messages plus the
		// welcome notice make 22, a page of 20 and a page of 2.
		String q = call("ask", "content", "敏感肌能用酸吗？").getString("id");
		as(DOCTOR, "");
		for (int i = 1; i <= 21; i++) {
			call("answer", "id", q, "content", "回答" + i);
		}
		as(ME, "");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.switchView("Message", false);
		main.getSupportFragmentManager().executePendingTransactions();
		XListView list = messageList(main);
		waitFor(() -> rows(list) == 20);
		// Position 1 is the newest message, answer 21.
		assertEquals("回答21", text(row(list, 1), R.id.content_item_message));
		loadMoreOfflineThenOnline(list);// offline: page 2 is still the next one
		waitFor(() -> rows(list) == 22);// 21 answers and the welcome notice
		// Stopping and resuming the screen reloads page 1 alone.
		controller.pause().stop().restart().start().resume();// back on the screen: page 1 alone again
		waitFor(() -> rows(list) == 20);
		footer(list).performClick();
		waitFor(() -> rows(list) == 22);
		// Position 22 is the last row, the welcome notice, shown with the system prefix.
		assertEquals("系统消息  : " + notice(), text(row(list, 22), R.id.content_item_message));
		assertEquals("没有更多了", text(footer(list), R.id.xlistview_footer_hint_textview));
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		XListView screenList = (XListView) screen.findViewById(R.id.list_view_message);
		waitFor(() -> rows(screenList) == 20);
		String server = System.getProperty("mzwd.server");
		System.setProperty("mzwd.server", "http://127.0.0.1:1");// a load-more that no server answers
		footer(screenList).performClick();
		// The footer hint becomes visible once the failed load-more ends.
		waitFor(() -> footer(screenList).findViewById(R.id.xlistview_footer_hint_textview)
				.getVisibility() == View.VISIBLE);
		System.setProperty("mzwd.server", server);
		footer(screenList).performClick();// loads page 2 again
		waitFor(() -> rows(screenList) == 22);
		assertEquals("没有更多了", text(footer(screenList), R.id.xlistview_footer_hint_textview));
		// a long press is consumed, so it does not also open the message
		assertTrue(screenList.getOnItemLongClickListener().onItemLongClick(screenList, row(screenList, 1), 1, 0));

		// The long press on position 1 opens the confirm dialog.
		longPress(list, 1);
		assertNull(shadowOf(main).getNextStartedActivity());// the row's question does not open too
		confirm();
		waitFor(() -> rows(list) == 21);
		assertEquals("回答20", text(row(list, 1), R.id.content_item_message));
		// pagesize 50 fetches every message at once, so the total confirms that the server deleted
		// one.
		assertEquals(21, call("messages", "pagesize", "50").getInt("total"));

		main.getSupportFragmentManager().findFragmentByTag("Message").getView()
				.findViewById(R.id.delete_message_button).performClick();
		confirm();
		// After clearing all, the only row left is the empty picture.
		waitFor(() -> row(list, 1) instanceof ImageView);// the "no message" picture
		assertEquals(1, rows(list));
		assertEquals(0, call("messages").getInt("total"));
	}

	@Test
	public void emptyListShowsItsPictureAndARefusedDeleteKeepsTheRow() throws Exception {
		as(ME, "小我");
		MainActivity main = open("Message");
		XListView list = messageList(main);
		// Only the welcome notice, shown as a real row rather than the picture.
		waitFor(() -> rows(list) == 1 && !(row(list, 1) instanceof ImageView));
		String id = call("messages").getJSONArray("list").getJSONObject(0).getString("id");
		assertEquals(0, call("messagedel", "ids", id).getInt("status"));// deleted on another device
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		confirm();
		// The server refuses to delete a message that is already gone, and the row stays.
		waitForToast("删除失败，稍后再试");
		assertEquals(1, rows(list));

		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		XListView screenList = (XListView) screen.findViewById(R.id.list_view_message);
		waitFor(() -> rows(screenList) == 1);
		assertTrue(row(screenList, 1) instanceof ImageView);
		screenList.performItemClick(row(screenList, 1), 1, 0);// the picture opens nothing
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void rowsOpenWhatTheirTypeNames() throws Exception {
		String me = as(ME, "小我");
		String q = call("ask", "content", "油皮夏天用什么粉底？").getString("id");
		String fan = as(FAN, "小粉");
		call("answer", "id", q, "content", "试试哑光的");// an answer (1); 小粉's coins pass mine (5)
		call("follow", "target", me);// a fan (6)
		call("inviteegg", "target", me);
		call("hit_activity_egg", "target", me);// the friend smashed an egg for me (10)
		as(ME, "");
		// Applying for item 1 gives the trial message.
		assertEquals(0, call("apply", "id", "1").getInt("status"));// my trial (7)
		for (int i = 0; i < 5; i++) {
			call("answer", "id", q, "content", "补充" + i);// every fifth answer holds a prize egg
		}
		assertEquals(0, call("hitegg").getInt("status"));// my egg prize (9)

		MainActivity main = open("Message");
		XListView list = messageList(main);
		// Seven messages: the answer, the notice, the fan, the trial, the egg prize, the rich-list
		// pass and the friend's egg.
		waitFor(() -> rows(list) == 7);
		// Each entry holds words found in the row and the activity it must start, and optionally
		// an extra's key and its expected value; the fan row carries type 0.
		Object[][] opens = { { "试试哑光的", QuestionDetailActivity.class, "id", q },
				{ "系统消息", SystemDetailActivity.class, "id", "90" }, { "关注了你", RelationsActivity.class, "type", 0 },
				{ "你已申请", MyFreeUsedActivity.class }, { "恭喜你砸中了", EggAwardActivity.class } };
		for (Object[] o : opens) {
			click(list, (String) o[0]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) o[1]).getName(), intent.getComponent().getClassName());
			if (o.length > 2) {
				assertEquals(o[3], intent.getExtras().get((String) o[2]));
			}
		}
		// This row starts no activity; it switches MainActivity to the RichList fragment.
		click(list, "在财富榜上超过了你");
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("RichList", MainActivity.currentFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("RichList").isVisible());
		main.switchView("Message", false);
		main.getSupportFragmentManager().executePendingTransactions();
		// The friend-egg row switches to the Friend fragment, whose token must be the friend's
		// uid.
		click(list, "帮你砸了金蛋");
		main.getSupportFragmentManager().executePendingTransactions();
		FriendFragment friend = (FriendFragment) main.getSupportFragmentManager().findFragmentByTag("Friend");
		assertTrue(friend.isVisible());
		assertEquals(fan, friend.token);

		// MessageActivity, opened from a notification, opens the same; the friends view in MainActivity
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		XListView screenList = (XListView) screen.findViewById(R.id.list_view_message);
		waitFor(() -> rows(screenList) == 7);
		for (Object[] o : opens) {
			click(screenList, (String) o[0]);
			assertEquals(((Class<?>) o[1]).getName(), shadowOf(screen).getNextStartedActivity().getComponent()
					.getClassName());
		}
		// From MessageActivity, the friend-egg row switches MainActivity to Friend and finishes
		// the message screen.
		main.switchView("Index", false);
		main.getSupportFragmentManager().executePendingTransactions();
		click(screenList, "帮你砸了金蛋");
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Friend", MainActivity.currentFragment);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pollingSetsTheBadgesAndNotifiesNewMessages() throws Exception {
		as(ME, "小我");
		as(DOCTOR, "");
		int seen = call("ask", "content", "防晒要补涂吗？").getInt("id");
		as(ME, "");
		// -1 marks the count as not yet taken, so the wait below notices the first real count.
		PollingService.count = -1;
		MainActivity main = open("Index");
		waitFor(() -> PollingService.count >= 0);// the 秀 feed's own first count, taken before the new questions
		SharePreferenceUtil.setPrefInt(main, "lastId", seen);// the newest question the list has shown
		as(DOCTOR, "");
		call("ask", "content", "卸妆油会闷痘吗？");
		call("ask", "content", "眼霜从几岁开始用？");
		as(ME, "");

		// This poll must count the two questions newer than lastId and the unread welcome notice.
		poll(main);
		waitFor(() -> MenuFragment.user_new_message.getVisibility() == View.VISIBLE);
		assertEquals("2", MenuFragment.new_message_count.getText().toString());// two new questions
		assertEquals(View.VISIBLE, MenuFragment.new_message_count.getVisibility());
		assertEquals("1", MenuFragment.user_new_message.getText().toString());// the welcome notice
		Notification n = waitForNotification();
		// The notification carries the notice's text and opens MessageActivity.
		assertEquals(notice(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, opened(n, MessageActivity.class))
				.setup().get();
		XListView list = (XListView) screen.findViewById(R.id.list_view_message);
		waitFor(() -> rows(list) == 1);
		assertTrue(text(row(list, 1), R.id.content_item_message).endsWith(notice()));

		poll(main);// nothing new: the message badge hides
		waitFor(() -> MenuFragment.user_new_message.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void eachKindOfNotificationIsSilentWhenItsSwitchIsOff() throws Exception {
		String me = as(ME, "小我");
		// The settings screen needs the account loaded before it opens.
		Login.mZAccount = new MZAccount(call("account"));
		MainActivity main = open("Setting");
		View setting = main.getSupportFragmentManager().findFragmentByTag("Setting").getView();
		poll(main);// the welcome notice
		waitForNotification();
		notifications().cancelAll();
		// A poll notifies the new messages newest first, each replacing the last one shown: below the
		// older message is of the kind switched off, so only if it is silent does the newer one stay.

		setting.findViewById(R.id.setting_huida).performClick();// answers and the like: off
		as(DOCTOR, "");
		call("follow", "target", me);// a fan: of the answer kind
		as(FAN, "小粉");
		call("answer", "id", "2", "content", "我也想知道");// 小粉's coins pass mine: of the system kind
		as(ME, "");
		poll(main);
		assertEquals("小粉在财富榜上超过了你", waitForNotification().extras.getCharSequence(Notification.EXTRA_TEXT)
				.toString());
		notifications().cancelAll();

		setting.findViewById(R.id.setting_huida).performClick();// on again
		setting.findViewById(R.id.setting_xitong).performClick();// system notices: off
		as("QQ_OPENID_MSG_RICH", "小富");
		call("answer", "id", "2", "content", "同问");// passes me again: silent now
		as(DOCTOR, "");
		call("follow", "target", me);// unfollows
		call("follow", "target", me);// follows again
		as(ME, "");
		poll(main);
		Notification n = waitForNotification();
		assertEquals("林医生：关注了你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the fan notification opens RelationsActivity with type 0.
		assertEquals(0, opened(n, RelationsActivity.class).getIntExtra("type", -1));
	}

	// ------------------------------------------------------------------ helpers

	/** Signs in by a QQ openid (a new user when unknown) and returns the uid. */
	private static String as(String openid, String nickname) throws Exception {
		return signIn(openid, nickname).getString("uid");
	}

	/**
	 * Arguments alternate key and value; with an odd count the last key has no value and indexing
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static JSONObject call(String path, String... keysAndValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(HttpUtil.get("http://qa.example/mobile/" + path, params, null));
	}

	/** The system notice every new user gets. */
	private static String notice() throws Exception {
		return call("system_message", "id", "90").getString("content");
	}

	private static MainActivity open(String view) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.switchView(view, false);
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	private static XListView messageList(MainActivity main) {
		Fragment messages = main.getSupportFragmentManager().findFragmentByTag("Message");
		return (XListView) messages.getView().findViewById(R.id.list_view_message);
	}

	/** The row at the list position (the pull header is position 0). */
	private static View row(XListView list, int position) {
		// getView with no view to reuse builds a fresh row for the position, so rows off screen
		// can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	private static View footer(XListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	/** Holds a touch on the row at the list position for a long press, then lets go. */
	private static void longPress(XListView list, int position) {
		// The row's child view gives the touch point its height on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = 100, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Runs the looper past the tap timeout plus the long-press timeout plus 100 ms, so the
		// long press fires before the finger lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
				TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row whose text holds the words. */
	private static void click(XListView list, String words) {
		// Positions run from 1 to skip the header, and both text fields are joined because the
		// words may sit in either; when no row matches, an AssertionError is thrown.
		for (int p = 1; p <= rows(list); p++) {
			View row = row(list, p);
			if ((text(row, R.id.content_item_message) + text(row, R.id.content02_item_message)).contains(words)) {
				list.performItemClick(row, p, 0);
				return;
			}
		}
		throw new AssertionError("no row with " + words);
	}

	private static void confirm() {
		// Presses the positive button of the newest alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Fires the alarm that MainActivity set through PollingUtils, and runs the service it starts. */
	private void poll(Activity main) throws Exception {
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// MainActivity must have scheduled the alarm to repeat every 30000 ms.
		assertEquals(30000, alarm.interval);
		shadowOf(alarms).fireAlarm(alarm);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PollingService.class.getName(), intent.getComponent().getClassName());
		if (polling == null) {
			polling = Robolectric.buildService(PollingService.class, intent).create();
		}
		// Each poll delivers the alarm's intent to the same service as start id 1.
		polling.withIntent(intent).startCommand(0, 1);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
	}

	private static Notification waitForNotification() {
		// Returns the first notification posted.
		waitFor(() -> shadowOf(notifications()).size() > 0);
		return shadowOf(notifications()).getAllNotifications().get(0);
	}

	/** The activity intent that tapping the notification starts. */
	private static Intent opened(Notification n, Class<?> type) {
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The notification must start an activity, not a service.
		assertFalse(shadowOf(n.contentIntent).isServiceIntent());
		return intent;
	}
}
