/*
 * Robolectric tests that sign a user in, open the friend, invite and settings pages of
 * MainActivity or a screen started on its own, click views by id, and then check toasts, views and
 * the account and profile JSON fetched from the server through HttpUtil. State shared between
 * tests lives in static fields of Login, in system properties and in the notice files, so the
 * before and after methods and the helpers reset it. Every coin assertion adds the rewards a test
 * earns to the same base of 860. The helpers at the end build the signed-in main screen, find a
 * page's view by fragment tag, and read the server's JSON.
 */
package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.hers.android.constant.utils.HttpUtil;

import com.obrovel.mzwd.entity.MZAccount;
import com.obrovel.mzwd.entity.User;
import com.obrovel.mzwd.frame.FriendListChildFragment;
import com.obrovel.mzwd.util.StatusUtil;
import com.obrovel.mzwd.view.EggView;
import com.obrovel.mzwd.wxapi.WXEntryActivity;

public class FriendsAndSettingsTest extends ServerTestCase {

	/** Both notice switches on: they are files of the card, which outlives a test. */
	@Before
	@After
	public void noticesOn() {
		// File.delete's result is ignored, so a missing file is fine. Running after each test as
		// well keeps a switch turned off by the settings test from reaching the next one.
		new File(StatusUtil.ANSWER_DIR).delete();
		new File(StatusUtil.SYSTEM_DIR).delete();
	}

	@After
	public void clearStandInSettings() {
		// Only these properties are cleared; each test sets them before the screens that read them
		// start.
		for (String key : new String[] { "stub.qq.share", "stub.qq.openid", "stub.weibo.uid", "stub.version.code",
				"stub.version.name" }) {
			System.clearProperty(key);
		}
	}

	// ------------------------------------------------------------------ FriendFragment (za_dan)

	@Test
	public void friendCodeGivesEggsToSmash() throws Exception {
		// Signs in with a QQ openid; every later server check in this test is made for uid 1001.
		MainActivity main = openMain("QQ_OPENID_1001", null);
		main.findViewById(R.id.za_dan).performClick();
		View page = view(main, "Friend");
		EditText code = (EditText) page.findViewById(R.id.anhao_text);
		assertTrue(code.isShown());// the server's activity flag is on: the code box shows
		// The code is padded with spaces, and the test still expects the friend's egg, so the page
		// must accept it with the spaces cut.
		code.setText(" 1003 ");
		page.findViewById(R.id.tijiao_but).performClick();

		ViewGroup layer = (ViewGroup) page.findViewById(R.id.huodong_view_old);
		EggView egg = smash(layer);// the friend's egg: 10 coins
		View self = page.findViewById(R.id.self_view);
		waitFor(() -> self.isShown());// the first help also wins a bonus egg
		self.performClick();
		smash(layer);
		// 10 for the friend's egg and 20 for the bonus egg.
		assertEquals(860 + 10 + 20, coins("1001"));
		// An egg whose prize has been opened no longer shows.
		assertFalse(egg.isShown());
	}

	@Test
	public void emptyOrUnknownCodeGivesNoEgg() throws Exception {
		MainActivity main = openMain("QQ_OPENID_1001", null);
		main.switchView("Friend", false);
		View page = view(main, "Friend");
		// With the code box empty the toast is checked at once without waiting, so it must be
		// raised on the same thread, before any request.
		page.findViewById(R.id.tijiao_but).performClick();
		assertEquals("请输入暗号", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.anhao_text)).setText("99999");
		page.findViewById(R.id.tijiao_but).performClick();
		// The server's answer reaches only the log under this tag; the test waits for the entry
		// and then expects the refusal text in it.
		waitFor(() -> !ShadowLog.getLogsForTag("-六十五 邀请金蛋接口-----").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("-六十五 邀请金蛋接口-----").get(0).msg.contains("暗号不正确"));
		ViewGroup layer = (ViewGroup) page.findViewById(R.id.huodong_view_old);
		// A refused code adds no egg to the layer and leaves sub_white hidden.
		assertFalse(layer.getChildAt(layer.getChildCount() - 1) instanceof EggView);
		assertFalse(layer.findViewById(R.id.sub_white).isShown());
	}

	/** Waits for the newest egg of the layer to show, smashes it and opens the prize. */
	private static EggView smash(ViewGroup layer) {
		// The newest child of the layer is the egg just added, and it has to be shown before it
		// can be clicked.
		waitFor(() -> layer.getChildAt(layer.getChildCount() - 1) instanceof EggView
				&& layer.getChildAt(layer.getChildCount() - 1).isShown());
		EggView egg = (EggView) layer.getChildAt(layer.getChildCount() - 1);
		egg.performClick();
		View prize = egg.findViewById(R.id.cai_dan02_layout);
		// The prize gets its click listener only after the egg has been clicked, so the test waits
		// for the listener and not for visibility.
		waitFor(() -> shadowOf(prize).getOnClickListener() != null);
		prize.performClick();
		return egg;
	}

	// ------------------------------------------------------------------ FriendFragment1: inviting friends

	@Test
	public void sinaFriendsAfterBindingArePagedPickedInvitedAndFollowed() throws Exception {
		MainActivity main = openMain("QQ_OPENID_1001", null);
		main.switchView("Friend1", false);
		View page = view(main, "Friend1");
		assertTrue(page.findViewById(R.id.unbind_view_sina_friend_view).isShown());
		page.findViewById(R.id.sina_bind_button).performClick();

		ListView list = (ListView) page.findViewById(R.id.list_view_friend_list);
		// 20 friends on the first page, plus the list's header and footer rows.
		waitFor(() -> list.isShown() && list.getCount() == 20 + 2);// header and footer
		assertEquals("1234567890", account().getString("sinaid"));
		ListAdapter rows = list.getAdapter();
		// The footer view is taken before more pages load, so its hint can be read once the last
		// page has arrived.
		View footer = rows.getView(rows.getCount() - 1, null, list);
		loadMoreOfflineThenOnline(list);// offline: page 2 is still the next one
		// The second page adds 2 friends: 22 plus header and footer.
		waitFor(() -> list.getCount() == 22 + 2);
		TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals("没有更多了", hint.getText().toString());

		// the first row: its own radio, and the users to follow
		TextView count = (TextView) page.findViewById(R.id.invite_count);
		// Position 0 is the header, so 1 is the first friend.
		ViewGroup first = (ViewGroup) rows.getView(1, null, list);
		first.getChildAt(1).findViewById(R.id.radio_item_friend_list).performClick();
		// Selecting rows 2 and 3 beside the first row's own radio gives 3, and clicking row 3
		// again takes it back to 2.
		list.performItemClick(rows.getView(2, null, list), 2, 0);
		list.performItemClick(rows.getView(3, null, list), 3, 0);
		assertEquals("3", count.getText().toString());
		list.performItemClick(rows.getView(3, null, list), 3, 0);
		assertEquals("2", count.getText().toString());
		// Passing the first row's view as the convert view for position 2 checks that a reused
		// view does not change the invite count.
		ViewGroup recycled = (ViewGroup) rows.getView(2, rows.getView(1, null, list), list);// the first row's view reused
		recycled.getChildAt(1).findViewById(R.id.radio_item_friend_list).performClick();
		assertEquals("2", count.getText().toString());
		page.findViewById(R.id.invite).performClick();
		waitForToast("邀请成功~,获得20枚金币！");
		// After a successful invite the count is hidden, and 20 coins are added however many
		// friends were picked.
		assertEquals(View.INVISIBLE, count.getVisibility());
		assertEquals(860 + 20, coins("1001"));

		ViewGroup follow = (ViewGroup) first.findViewById(R.id.my_view);
		assertEquals(1, follow.getChildCount());// 糖糖: on Weibo and not yet followed
		// Following from the row's my_view list must raise the followed user's watch count and
		// remove them from the rebuilt row.
		follow.getChildAt(0).findViewById(R.id.radio_item_friend_list).performClick();
		waitForToast("关注成功");
		assertEquals(1, get("/mobile/profile?uid=1004").getInt("watch"));
		assertEquals(0, ((ViewGroup) rows.getView(1, null, list).findViewById(R.id.my_view)).getChildCount());
	}

	@Test
	public void qqInviteRewardsUpToTheDailyCap() throws Exception {
		// The media store authority now reaches Images, so the shared picture is written to
		// Images.file through the stream supplier below.
		Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
		System.setProperty("stub.qq.share", "cancel");
		MainActivity main = openMain("QQ_OPENID_1001", null);
		shadowOf(main.getContentResolver()).registerOutputStreamSupplier(Images.PICTURE, () -> {
			try {
				return new FileOutputStream(Images.file);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		main.switchView("Friend1", false);
		View page = view(main, "Friend1");
		page.findViewById(R.id.invite_qq).performClick();
		// Choosing QQ hides the general invite button.
		assertEquals(View.GONE, page.findViewById(R.id.invite).getVisibility());
		for (int i = 0; i < 4; i++) {
			// Every reward toast is the same text, so the last one is cleared before each click
			// and waitForToast then sees a new one.
			ShadowToast.reset();
			page.findViewById(R.id.qq_invite).performClick();
			waitForToast("邀请成功!获得5金币!");
		}
		// No picture file is left in the cache after the invites.
		assertFalse(Images.file.exists());
		page.findViewById(R.id.qq_invite).performClick();
		// Four invites at 5 coins each reach the daily 20. The fifth gives the capped message and
		// no more coins.
		waitForToast("邀请成功！邀请QQ好友每天最多获得20金币");
		assertEquals(860 + 20, coins("1001"));
	}

	@Test
	public void weChatInviteIsRewardedByWXEntryActivity() throws Exception {
		MainActivity main = openMain("QQ_OPENID_1001", null);
		main.switchView("Friend1", false);
		View page = view(main, "Friend1");
		page.findViewById(R.id.invite_weixin).performClick();
		page.findViewById(R.id.weixin_invite).performClick();
		WXEntryActivity entry = next(main, WXEntryActivity.class);
		// The reward for a WeChat invite comes through WXEntryActivity, which must finish itself
		// afterwards.
		waitForToast("邀请成功！获得+5+金币！");
		assertTrue(entry.isFinishing());
		assertEquals(860 + 5, coins("1001"));
	}

	@Test
	public void contactsArePickedAndInvitedBySms() throws Exception {
		// The contacts authority reaches SlowPhones, so the test can hold the read after its first
		// row.
		Robolectric.buildContentProvider(SlowPhones.class).create(ContactsContract.AUTHORITY);
		MainActivity main = openMain("QQ_OPENID_1001", null);
		main.switchView("Friend1", false);
		View page = view(main, "Friend1");
		page.findViewById(R.id.invite_contacts).performClick();
		ListView list = (ListView) page.findViewById(R.id.contacts_list_view);
		try {
			// By now the reader has taken the first row and is blocked. The empty list shows that
			// rows are handed over only after the whole cursor is read.
			assertTrue(SlowPhones.firstRead.await(10, TimeUnit.SECONDS));
			assertEquals(0, list.getAdapter().getCount());// no row reaches the list while contacts are read
		} finally {
			// The reader is always released, even when an assertion above fails, so it does not
			// sit out its 10-second wait.
			SlowPhones.go.countDown();
		}
		// 2 rows: the contact with an empty number is left out.
		waitFor(() -> list.getCount() == 2);// the contact without a number is left out
		page.findViewById(R.id.invite).performClick();
		// The toast is checked without waiting, so with nothing picked no request is made first.
		assertEquals("您还没有选择要邀请的好友~", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		assertEquals("2", ((TextView) page.findViewById(R.id.invite_count)).getText().toString());
		page.findViewById(R.id.invite).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The picked numbers are joined with ';' in list order, and the body carries the inviter's
		// uid 1001 as the code.
		assertEquals("13800000001;13900000002", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").contains("暗号:1001"));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.invite_count).getVisibility());
	}

	/** The phone's contacts: two with a number, one without. */
	public static class Phones extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows give four values by position, so the query's projection must have four columns;
			// MatrixCursor.addRow throws otherwise.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "王芳", "13800000001", 0, 1 });
			c.addRow(new Object[] { "李娜", "", 0, 2 });
			c.addRow(new Object[] { "张静", "13900000002", 0, 3 });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's contacts, read slowly: the rest waits after the first row until the test lets it go. */
	public static class SlowPhones extends Phones {
		/**
		 * firstRead tells the test that the first row has been read, and go lets the reader move
		 * past it.
		 */
		static final CountDownLatch firstRead = new CountDownLatch(1), go = new CountDownLatch(1);

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new CursorWrapper(super.query(uri, projection, selection, args, order)) {
				@Override
				public boolean moveToNext() {
					// Position -1 before the first move lets the first call through; the block
					// falls only on the move off row 0.
					if (getPosition() == 0) {
						firstRead.countDown();
						try {
							// The wait's result is ignored, so after 10 seconds the read goes on
							// even if never released.
							go.await(10, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							throw new IllegalStateException(e);
						}
					}
					return super.moveToNext();
				}
			};
		}
	}

	/** The media store: keeps one picture, in a file of the cache. */
	public static class Images extends ContentProvider {
		/**
		 * An image id of 1 under the external images content URI; insert hands it out for every
		 * picture.
		 */
		static final Uri PICTURE = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
		/**
		 * Static so the test can check the file; onCreate sets it inside the context's cache
		 * directory.
		 */
		static File file;

		@Override
		public boolean onCreate() {
			file = new File(getContext().getCacheDir(), "picture.jpg");
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return PICTURE;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// The row has one value, so the query's projection must ask for exactly one column,
			// which gets the file's path.
			c.addRow(new Object[] { file.getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one updated row, whatever the values.
			return 1;
		}
	}

	// ------------------------------------------------------------------ SettingFragment

	@Test
	public void settingsShowBindAndUnbindSinaSwitchNoticesAndCheckTheVersion() throws Exception {
		MainActivity main = openMain("QQ_OPENID_1001", null);
		main.switchView("Setting", false);
		View page = view(main, "Setting");
		// The labels and version text come from the QQ sign-in and the app's own version.
		assertEquals("QQ登录用户(小美)", text(page, R.id.login_user));
		assertEquals("小美", text(page, R.id.qq_text));
		assertEquals("当前版本号 1.0", text(page, R.id.more_version_text));

		// The first click binds Weibo and the second asks to unbind; confirm answers yes, and the
		// server then keeps an empty sinaid.
		page.findViewById(R.id.sina_layout).performClick();
		waitFor(() -> text(page, R.id.sina_text).equals("微博用户1234567890"));
		assertEquals("1234567890", account().getString("sinaid"));
		page.findViewById(R.id.sina_layout).performClick();
		confirm("您将解除新浪微博绑定");
		waitForToast("解除绑定成功！");
		assertEquals("点击绑定新浪微博", text(page, R.id.sina_text));
		assertEquals("", account().getString("sinaid"));

		// Each click flips a notice switch, and StatusUtil reads the new state back.
		page.findViewById(R.id.setting_huida).performClick();
		assertEquals("off", StatusUtil.getAnswer());
		page.findViewById(R.id.setting_huida).performClick();
		assertEquals("on", StatusUtil.getAnswer());
		page.findViewById(R.id.setting_xitong).performClick();
		assertEquals("off", StatusUtil.getSystem());

		page.findViewById(R.id.more_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "当前已是最新版本！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// With these version properties set, the same click must offer version 1.1 in the dialog
		// title instead of reporting the latest version.
		System.setProperty("stub.version.code", "2");
		System.setProperty("stub.version.name", "1.1");
		page.findViewById(R.id.more_version).performClick();
		waitFor(() -> "发现新版本 1.1".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Cleaning the cache must delete files in the context's cache directory.
		File cached = new File(main.getCacheDir(), "img.png");
		assertTrue(cached.createNewFile());
		page.findViewById(R.id.setting_clean_cache).performClick();
		assertFalse(cached.exists());
		page.findViewById(R.id.setting_fankui).performClick();

		// The friends row opens Friend1 with FriendListChildFragment.action at 0.
		page.findViewById(R.id.setting_friends).performClick();
		view(main, "Friend1");
		assertEquals("Friend1", MainActivity.currentFragment);
		assertEquals(0, FriendListChildFragment.action);
	}

	@Test
	public void weiboUserBindsAndUnbindsQq() throws Exception {
		// Signs in through Weibo, so the page shows QQ as the account that can be bound.
		MainActivity main = openMain(null, "2100001002");
		main.switchView("Setting", false);
		View page = view(main, "Setting");
		assertEquals("新浪微博用户(阿紫)", text(page, R.id.login_user));
		assertEquals("阿紫Zoe", text(page, R.id.sina_text));

		page.findViewById(R.id.qq_layout).performClick();
		waitForToast("绑定成功！");
		assertEquals("QQ用户", text(page, R.id.qq_text));
		// After binding, the server keeps the QQ openid; after unbinding, an empty one.
		assertEquals("8F6B3E2A1C4D5E6F708192A3B4C5D6E7", account().getString("openid"));
		page.findViewById(R.id.qq_layout).performClick();
		confirm("您将解除QQ账号绑定");
		waitForToast("解除绑定成功！");
		assertEquals("点击绑定QQ", text(page, R.id.qq_text));
		assertEquals("", account().getString("openid"));
	}

	@Test
	public void accountsBoundToAnotherUserAreRefused() throws Exception {
		// The next Weibo and QQ bindings use accounts of users 1004 and 1003. The server must
		// refuse both, and nothing may be stored.
		System.setProperty("stub.weibo.uid", "2100001004");
		System.setProperty("stub.qq.openid", "QQ_OPENID_1003");
		MainActivity main = openMain("QQ_OPENID_1001", null);
		main.switchView("Setting", false);
		View page = view(main, "Setting");
		page.findViewById(R.id.sina_layout).performClick();
		waitForToast("该微博已绑定其他账号");
		assertEquals("点击绑定新浪微博", text(page, R.id.sina_text));
		assertEquals("", account().getString("sinaid"));
		main.finish();

		Login.mZAccount = null;
		main = openMain(null, "2100001002");
		main.switchView("Setting", false);
		page = view(main, "Setting");
		page.findViewById(R.id.qq_layout).performClick();
		waitForToast("该QQ已绑定其他账号");
		assertEquals("点击绑定QQ", text(page, R.id.qq_text));
		assertEquals("", account().getString("openid"));
	}

	@Test
	public void qqBindingThatGetsNoAnswerSaysSoAndClosesTheProgressDialog() throws Exception {
		MainActivity main = openMain(null, "2100001002");
		main.switchView("Setting", false);
		View page = view(main, "Setting");
		// The server property now names an address where nothing answers, so the binding request
		// fails.
		System.setProperty("mzwd.server", "http://127.0.0.1:1");// nothing answers the binding
		page.findViewById(R.id.qq_layout).performClick();
		waitForToast("绑定失败");
		// The failure must close the progress dialog as well as show its toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("点击绑定QQ", text(page, R.id.qq_text));
	}

	// ------------------------------------------------------------------ screens started by intent

	@Test
	public void loginScreenSignsInWithQqAndWithSina() throws Exception {
		System.setProperty("stub.qq.openid", "QQ_OPENID_1003");
		Login login = Robolectric.buildActivity(Login.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		login.findViewById(R.id.qq_login).performClick();
		next(login, MainActivity.class);
		// The uid comes from the QQ openid set in the property above.
		assertEquals("1003", Login.user.getUid());
		// The account is filled in after the main screen starts, so the test waits for it.
		waitFor(() -> Login.mZAccount != null);
		assertEquals("qq", Login.mZAccount.getType());

		System.setProperty("stub.weibo.uid", "2100001002");
		// Cleared so that the wait below sees the account of the second, Weibo sign-in.
		Login.mZAccount = null;
		login = Robolectric.buildActivity(Login.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		login.findViewById(R.id.sina_login).performClick();
		next(login, MainActivity.class);
		assertEquals("1002", Login.user.getUid());
		waitFor(() -> Login.mZAccount != null);
		assertEquals("weibo", Login.mZAccount.getType());
	}

	@Test
	public void loginScreenTakesTheQqProfileOnTheSdksOwnThread() throws Exception {
		Login login = Robolectric.buildActivity(Login.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Throwable[] thrown = new Throwable[1];
		// The listener is called off the main thread. An exception there would not fail the test,
		// so it is kept and checked after join.
		Thread sdk = new Thread(() -> {// the QQ SDK answers its requests on a worker thread
			try {// no QQ sign-in came first, so the openid and token are missing
				login.requestListener.onComplete(new JSONObject().put("nickname", "QQ用户").put("figureurl_qq_2", ""), null);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		sdk.start();
		sdk.join();
		assertNull(thrown[0]);
		waitForToast("登录失败");
	}

	@Test
	public void skinAgeCountsOnlyTheBoxesStillTicked() {
		JiFuNianLing test = Robolectric.buildActivity(JiFuNianLing.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		test.findViewById(R.id.tijiao).performClick();
		// Submitting with nothing ticked gives the toast at once.
		assertEquals("您还没有选择.", ShadowToast.getTextOfLatestToast());

		test = Robolectric.buildActivity(JiFuNianLing.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		ViewGroup boxes = (ViewGroup) test.findViewById(R.id.layout);
		// Ticks children 0, 2 and 4 and then unticks 0, so only two boxes count. The toast must
		// give the result for those two, and the screen finishes.
		for (int i = 0; i < 3; i++) {
			((CheckBox) boxes.getChildAt(2 * i)).setChecked(true);
		}
		((CheckBox) boxes.getChildAt(0)).setChecked(false);
		test.findViewById(R.id.tijiao).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("肌肤年龄在24岁以下。"));
		assertTrue(test.isFinishing());
	}

	@Test
	public void levelPageClosesWithItsBackButton() {
		ShowUserLevel level = Robolectric.buildActivity(ShowUserLevel.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertTrue(level.findViewById(R.id.show_title).isShown());
		// The back button finishes the screen with push_right_out as its exit animation.
		level.findViewById(R.id.show_slid).performClick();
		assertTrue(level.isFinishing());
		assertEquals(R.anim.push_right_out, shadowOf(level).getPendingTransitionExitAnimationResourceId());
	}

	// ------------------------------------------------------------------ helpers

	/** Signs in (QQ openid, else Weibo uid), fetches the account as the login screens do and opens the main screen. */
	private static MainActivity openMain(String openid, String sinaUid) throws Exception {
		if (openid != null) {
			// A QQ sign-in goes through signIn. A Weibo one asks the server's login endpoint and
			// keeps the User it returns in Login.user.
			signIn(openid, "");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "weibo");
			params.put("sina_uid", sinaUid);
			params.put("auth", "token");
			Login.user = new User(new JSONObject(HttpUtil.get("http://qa.example/mobile/login", params, null)));
		}
		// The account is fetched from the server, as the login screens do, before MainActivity is
		// created, started and resumed.
		Login.mZAccount = new MZAccount(account());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The view of the page of that tag, once shown. */
	private static View view(MainActivity main, String tag) {
		// A page counts as ready only when its fragment is visible and has a view.
		waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isVisible() && f.getView() != null;
		});
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static JSONObject get(String path) throws Exception {
		// Reads a JSON answer from the server for the path, with no request parameters.
		return new JSONObject(HttpUtil.get("http://qa.example" + path, null, null));
	}

	private static JSONObject account() throws Exception {
		return get("/mobile/account");
	}

	private static int coins(String uid) throws Exception {
		return get("/mobile/profile?uid=" + uid).getInt("coins");
	}

	/** Answers the confirmation dialog with its positive button. */
	private static void confirm(String message) {
		// The dialog shown last must carry the message, and its positive button is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
