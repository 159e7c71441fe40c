/*
 * Covers starting the app and signing in: the launcher Main choosing Welcome or MainActivity, QQ
 * and Weibo logins from Welcome, filling in the profile on SetInformation with its age and skin
 * quizzes, logging out from the home fragment, and ThirdWeb's web authorisation. Login outcomes
 * are steered through system properties such as "stub.qq.openid" and "stub.weibo.uid", each
 * cleared in a finally block so that later tests see the defaults. Unreachable-server cases use an
 * address where nothing listens. Results are checked on the static Login fields, started
 * activities, toasts and the profile the server has stored.
 */
package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hers.android.constant.utils.HttpUtil;
import cn.hers.android.constant.utils.QqUtil;
import cn.hers.android.constant.utils.WeiboUtil;

public class StartAndSignInTest extends ServerTestCase {

	@Test
	public void launcherChecksTheVersionThenOpensWelcome() {
		// With nobody signed in, Main starts Welcome.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Welcome welcome = next(main, Welcome.class);
		// Main finishes itself once Welcome has been started.
		assertTrue(main.isFinishing());
		assertTrue(welcome.findViewById(R.id.viewpager).isShown());
	}

	@Test
	public void launcherOpensMainActivityForASignedInUser() throws Exception {
		// signIn sets Login.user, which sends Main to MainActivity instead.
		signIn("QQ_OPENID_1001", "小美");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		next(main, MainActivity.class);
	}

	@Test
	public void launcherWithoutNetworkSaysSoThenOpensWelcome() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, Main shows its toast and still goes on to Welcome.
		shadowOf(manager).setActiveNetworkInfo(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("网络异常.", ShadowToast.getTextOfLatestToast());
		next(main, Welcome.class);
	}

	@Test
	public void qqLoginOfNewUserGoesToSetInformationWithTheAccount() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// With the default openid, the login leads to SetInformation.
		welcome.findViewById(R.id.login_view_qq).performClick();
		SetInformation set = next(welcome, SetInformation.class);
		// The account record is filled after SetInformation has started, so its fields are read
		// only after the wait.
		waitFor(() -> Login.mZAccount != null);
		assertEquals("qq", Login.mZAccount.getType());
		assertEquals(Login.user.getUid(), Login.mZAccount.getUid());
		// The nickname field is filled in from the QQ name.
		assertEquals("QQ用户", ((EditText) set.findViewById(R.id.nick)).getText().toString());
	}

	@Test
	public void qqLoginOfKnownUserGoesToMainActivity() {
		// With openid 1001 the login goes straight to MainActivity, under uid 1001.
		System.setProperty("stub.qq.openid", "QQ_OPENID_1001");
		try {
			Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
			welcome.findViewById(R.id.login_view_qq).performClick();
			next(welcome, MainActivity.class);
			assertEquals("1001", Login.user.getUid());
			waitFor(() -> Login.mZAccount != null);
			// The account record holds 860 coins for that user.
			assertEquals(860, Login.mZAccount.getCoins());
		} finally {
			System.clearProperty("stub.qq.openid");
		}
	}

	@Test
	public void sinaLoginSignsInUnderTheWeiboName() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		welcome.findViewById(R.id.login_view_sina).performClick();
		next(welcome, SetInformation.class);
		// The user name ends with the Weibo uid 1234567890, which the account record also keeps as
		// its sinaId.
		assertEquals("微博用户1234567890", Login.user.getUsername());
		waitFor(() -> Login.mZAccount != null);
		assertEquals("weibo", Login.mZAccount.getType());
		assertEquals("1234567890", Login.mZAccount.getSinaId());
	}

	@Test
	public void failedSignInsCloseTheProgressDialog() {
		System.setProperty("stub.qq.openid", "");// the server refuses a login without an openid
		System.setProperty("stub.weibo.token", "");// no token: the Weibo authorisation is not valid
		try {
			Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
			welcome.findViewById(R.id.login_view_qq).performClick();
			// The failed QQ login closes its progress dialog as well as showing the toast.
			waitForToast("登录失败：缺少QQ用户");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			welcome.findViewById(R.id.login_view_sina).performClick();
			waitForToast("授权失败");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.clearProperty("stub.qq.openid");
			System.clearProperty("stub.weibo.token");
		}
		// Both halves end on the same "授权失败" toast, so the reset stops the earlier one from
		// satisfying the later wait.
		ShadowToast.reset();
		System.setProperty("mzwd.server", "http://127.0.0.1:1");// nothing answers
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		welcome.findViewById(R.id.login_view_qq).performClick();
		waitForToast("登录失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		welcome.findViewById(R.id.login_view_sina).performClick();// the Weibo profile gets no answer
		waitForToast("授权失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// None of these failed attempts starts another screen.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void refusedLoginShowsTheServersErrorAndStays() {
		// An empty Weibo uid makes the server refuse the login, and its error text shows in the
		// toast.
		System.setProperty("stub.weibo.uid", "");
		try {
			Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
			welcome.findViewById(R.id.login_view_sina).performClick();
			waitFor(() -> "登录失败：缺少微博用户".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(welcome).getNextStartedActivity());
			// A refused login leaves Login.user unset.
			assertNull(Login.user);
		} finally {
			System.clearProperty("stub.weibo.uid");
		}
	}

	@Test
	public void newUserSetsProfileThenStartsUsing() throws Exception {
		signIn("QQ_OPENID_NEW", "新人");
		SetInformation set = Robolectric.buildActivity(SetInformation.class).setup().get();
		((EditText) set.findViewById(R.id.nick)).setText("小新");
		// Item 3 of the age list is "25-30岁" and item 0 of the skin list is "干性肌肤", as the saved
		// profile below shows.
		pick(set, R.id.age, 3);
		pick(set, R.id.pifu, 0);
		set.findViewById(R.id.set_queding).performClick();
		FirstLoginActivity first = next(set, FirstLoginActivity.class);
		// The profile is read back from the server in the session that signIn opened.
		JSONObject profile = get("/mobile/profile");
		assertEquals("小新", profile.getString("username"));
		assertEquals("25-30岁", profile.getString("age"));
		assertEquals("干性肌肤", profile.getString("skin"));
		first.findViewById(R.id.start_use).performClick();
		next(first, MainActivity.class);
	}

	@Test
	public void profileSavedWithNoUserInMemoryGoesOn() throws Exception {
		signIn("QQ_OPENID_NEW", "新人");
		Login.user = null;// the server still knows the session
		SetInformation set = Robolectric.buildActivity(SetInformation.class).setup().get();
		((EditText) set.findViewById(R.id.nick)).setText("小新");
		pick(set, R.id.age, 3);
		pick(set, R.id.pifu, 0);
		set.findViewById(R.id.set_queding).performClick();
		// With no user in memory, the screen still saves and finishes.
		waitFor(set::isFinishing);
		assertEquals("小新", get("/mobile/profile").getString("username"));
	}

	@Test
	public void selfTestsGiveTheSkinAgeAndType() throws Exception {
		signIn("QQ_OPENID_NEW", "新人");
		EditInformation.isEditInforation = false;// no EditInformation is open to take the quiz's close
		SetInformation set = Robolectric.buildActivity(SetInformation.class).setup().get();
		set.findViewById(R.id.age_test).performClick();
		// Submitting the age quiz with nothing ticked is refused with a toast.
		set.findViewById(R.id.tijiao).performClick();
		assertEquals("您还没有选择.", ShadowToast.getTextOfLatestToast());
		LinearLayout boxes = (LinearLayout) set.findViewById(R.id.layout);
		for (int i = 0; i < 3; i++) {
			// Children 0, 2 and 4 are ticked; tapping child 0 again below leaves two ticked.
			boxes.getChildAt(2 * i).performClick();
		}
		boxes.getChildAt(0).performClick();// two left ticked
		set.findViewById(R.id.tijiao).performClick();
		// Two ticks give the age "24岁以下", shown in the age field, and the result layout appears.
		assertEquals("24岁以下", ((TextView) set.findViewById(R.id.age)).getText().toString());
		assertTrue(set.findViewById(R.id.setting_result_layout).isShown());

		set.findViewById(R.id.fuzhi_test).performClick();
		// Answer c to question one skips straight to question three; this path of answers ends on
		// "混合偏油肌肤".
		for (int id : new int[] { R.id.first_c, R.id.first_next_button, R.id.third_b, R.id.third_next_button,
				R.id.four_b, R.id.four_next_button, R.id.five_a, R.id.five_next_button }) {
			set.findViewById(id).performClick();
		}
		assertEquals("混合偏油肌肤", ((TextView) set.findViewById(R.id.pifu)).getText().toString());
		// The closing button hides the skin quiz layout.
		set.findViewById(R.id.five_test_know).performClick();
		assertFalse(set.findViewById(R.id.fuzhi_layout).isShown());

		set.findViewById(R.id.set_queding).performClick();
		// Both quiz results are saved with the profile.
		next(set, FirstLoginActivity.class);
		JSONObject profile = get("/mobile/profile");
		assertEquals("24岁以下", profile.getString("age"));
		assertEquals("混合偏油肌肤", profile.getString("skin"));
	}

	@Test
	public void skinTestShowsEachNextQuestionOnce() throws Exception {
		signIn("QQ_OPENID_NEW", "新人");
		EditInformation.isEditInforation = false;
		SetInformation set = Robolectric.buildActivity(SetInformation.class).setup().get();
		set.findViewById(R.id.fuzhi_test).performClick();
		ViewGroup second = (ViewGroup) set.findViewById(R.id.second_layout);
		// The second tap on next must not add question two's view again, so second_layout keeps
		// one child.
		for (int id : new int[] { R.id.first_a, R.id.first_next_button, R.id.first_next_button }) {
			set.findViewById(id).performClick();
		}
		assertEquals(1, second.getChildCount());
		set.findViewById(R.id.second_prev_button).performClick();

		// Going back from question five and forward again likewise adds its view only once.
		for (int id : new int[] { R.id.first_c, R.id.first_next_button, R.id.third_b, R.id.third_next_button,
				R.id.four_b, R.id.four_next_button, R.id.five_prev_button, R.id.four_next_button }) {
			set.findViewById(id).performClick();
		}
		assertEquals(1, ((ViewGroup) set.findViewById(R.id.five_layout)).getChildCount());

		// back to question one, then question three through question two: back returns to question two
		for (int id : new int[] { R.id.four_prev_button, R.id.third_prev_button, R.id.first_b, R.id.first_next_button,
				R.id.second_c, R.id.second_next_button, R.id.third_prev_button }) {
			set.findViewById(id).performClick();
		}
		// Question two shows again because the way forward passed through it.
		assertEquals(View.VISIBLE, second.getVisibility());
	}

	@Test
	public void emptyFieldOrTakenNicknameKeepsTheUserOnSetInformation() throws Exception {
		signIn("QQ_OPENID_NEW", "新人");
		// fuzhiValue is static, so it is cleared here to leave the skin type unset.
		SetInformation.fuzhiValue = null;
		SetInformation set = Robolectric.buildActivity(SetInformation.class).setup().get();
		EditText nick = (EditText) set.findViewById(R.id.nick);
		nick.setText("");
		// Fields are checked in order: nickname, then skin age, then skin type, each with its own
		// toast.
		set.findViewById(R.id.set_queding).performClick();
		assertEquals("请填写用户名.", ShadowToast.getTextOfLatestToast());
		nick.setText("小新");
		set.findViewById(R.id.set_queding).performClick();
		assertEquals("请填写肌肤年龄.", ShadowToast.getTextOfLatestToast());
		pick(set, R.id.age, 0);
		set.findViewById(R.id.set_queding).performClick();
		assertEquals("请选择肤质类型.", ShadowToast.getTextOfLatestToast());
		pick(set, R.id.pifu, 1);
		nick.setText("小美");// a seed user's name
		set.findViewById(R.id.set_queding).performClick();
		// The server refuses the taken name; no screen is started and the stored name stays "新人".
		waitFor(() -> "设置个人信息失败.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(set).getNextStartedActivity());
		assertEquals("新人", get("/mobile/profile").getString("username"));
	}

	@Test
	public void logoutFromHomeEndsTheSessionAndOpensWelcome() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The logout button sits on the home fragment, which homeLogoutButton brings up first.
		View logout = homeLogoutButton(main);
		logout.performClick();
		next(main, Welcome.class);
		assertTrue(main.isFinishing());
		// Logging out clears Login.user.
		assertNull(Login.user);
	}

	@Test
	public void logoutRefusedByTheServerKeepsTheUser() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View logout = homeLogoutButton(main);
		HttpUtil.COOKIES.getCookieStore().removeAll();// the server knows no session of this client
		logout.performClick();
		// The refused logout keeps the user in memory and starts nothing.
		waitFor(() -> "注销登录失败...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1001", Login.user.getUid());
		assertNull(shadowOf(main).getNextStartedActivity());
		System.setProperty("mzwd.server", "http://127.0.0.1:1");// no server answers
		// Reset so that the second wait cannot be met by the first, identical toast.
		ShadowToast.reset();
		logout.performClick();
		waitForToast("注销登录失败...");
		assertEquals("1001", Login.user.getUid());
	}

	@Test
	public void webAuthorisationSignsInAndBindsWeibo() throws Exception {
		// A Weibo web login finishes ThirdWeb with Login.THIRD_RESULT_CODE_SUCCESS and signs in a
		// user named "微博用户".
		ThirdWeb weibo = authorise(ThirdWeb.WEIBO_LOGIN, WeiboUtil.CALLBACK_URL);
		waitForToast("登录成功");
		assertEquals(Login.THIRD_RESULT_CODE_SUCCESS, shadowOf(weibo).getResultCode());
		assertEquals("微博用户", Login.user.getUsername());
		ShadowToast.reset();
		// A QQ web login then takes over the session.
		authorise(ThirdWeb.QQ_LOGIN, QqUtil.CALLBACK_URL);
		waitForToast("登录成功");
		assertEquals("QQ用户", Login.user.getUsername());
		// Binding uses a Weibo uid that no account holds yet, so it succeeds and the account
		// stores it as sinaid.
		System.setProperty("stub.weibo.uid", "2200000001");
		try {
			authorise(ThirdWeb.WEIBO_BINDING, WeiboUtil.CALLBACK_URL);
			waitForToast("绑定成功");
		} finally {
			System.clearProperty("stub.weibo.uid");
		}
		assertEquals("2200000001", get("/mobile/account").getString("sinaid"));
		authorise(ThirdWeb.WEIBO_BINDING, WeiboUtil.CALLBACK_URL);// the Weibo that signed in first
		// The refusal comes as an alert dialog whose trimmed title is "账号不能重复绑定".
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "账号不能重复绑定".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().trim()));
	}

	/** Opens ThirdWeb for the flag and sends its page to the callback with a code, as the user's consent does. */
	private static ThirdWeb authorise(int flag, String callback) {
		// loginFlag is a static field and is set before the activity is built.
		ThirdWeb.loginFlag = flag;
		ThirdWeb web = Robolectric.buildActivity(ThirdWeb.class).setup().get();
		WebView page = (WebView) web.findViewById(R.id.third_webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback + "?code=CODE");
		return web;
	}

	private static View homeLogoutButton(MainActivity main) {
		// Switching to the Home tab queues a fragment transaction; running it at once gives the
		// fragment its view, which holds the logout button.
		main.switchView("Home", false);
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentByTag("Home").getView().findViewById(R.id.login_out_sild);
	}

	/** Taps the view that opens a list dialog, then the item. */
	private static void pick(Activity activity, int viewId, int item) {
		activity.findViewById(viewId).performClick();
		// The list dialog is the latest AlertDialog, opened by the tap above.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static JSONObject get(String path) throws Exception {
		// A GET with no parameters, sent in the current session.
		return new JSONObject(HttpUtil.get("http://qa.example" + path, null, null));
	}
}
