/*
 * Covers the store tab of MainActivity, its egg prizes, the egg award and exchange record lists,
 * and the rich list, all against the server the base class runs. Sign-in helpers set the static
 * Login fields the app reads. Each test opens a screen and waits with waitFor until rows or texts
 * arrive from background requests. It then taps through the screens, hands started activities'
 * results back with receiveResult as the host would, and reads the server's state back through
 * call and post. open keeps the MainActivity controller in mainScreen, so leaveMain can pause and
 * stop it after every test.
 */
package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.hers.android.constant.utils.HttpUtil;

import com.ant.liao.GifView;

import com.obrovel.mzwd.entity.MZAccount;
import com.obrovel.mzwd.entity.User;
import com.obrovel.mzwd.view.CaiDanShareDialog;
import com.obrovel.mzwd.view.EggView;
import com.obrovel.mzwd.view.RichListView;
import com.obrovel.mzwd.view.XListView;
import com.obrovel.mzwd.wxapi.WXEntryActivity;

public class StoreAndEggsTest extends ServerTestCase {

	// ------------------------------------------------------------------ 1. StoreFragment

	@Test
	public void storeShowsCoinsTickerAndGoodsThenExchangesRealGoodsWithTheAddress() throws Exception {
		azi();
		MainActivity main = open("Store");
		XListView list = (XListView) main.findViewById(R.id.list_store_fragment);
		waitFor(() -> rows(list) == 4);
		assertEquals("2", text(main, R.id.my_yuanbao_number));// 23456 coins: 2 元宝 and 3456
		assertEquals("3456", text(main, R.id.my_jin_bi_number));
		TextSwitcher ticker = (TextSwitcher) main.findViewById(R.id.notice_tv);
		waitFor(() -> ((TextView) ticker.getCurrentView()).getText().length() > 0);
		assertEquals("阿紫成功兑换定制化妆镜", ((TextView) ticker.getCurrentView()).getText().toString());

		View row = row(list, 1);
		assertEquals("兰朵精华小样", text(row, R.id.goods_name_store_fragment));
		assertEquals("还剩  5件", text(row, R.id.stock_store_fragment));
		row.findViewById(R.id.exchange_button_store_fragment).performClick();
		assertEquals("兑换兰朵精华小样吗？", text(ShadowDialog.getLatestDialog(), R.id.text02_exchange_dialog));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_exchange_button).performClick();
		// Real goods need an address, so confirming starts PopActivity for a result under request
		// code 7 instead of exchanging directly.
		assertEquals(7, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		PopActivity pop = next(main, PopActivity.class);
		// Type 1 is the goods-exchange form; type 2 is used for egg prizes and type 3 for trials
		// elsewhere in these tests.
		assertEquals(1, pop.getIntent().getIntExtra(PopActivity.PARAM_NAME_TYPE, 0));
		waitFor(() -> text(pop, R.id.detail_address).equals("文三路1号"));// the saved address
		pop.findViewById(R.id.address_post).performClick();
		waitFor(pop::isFinishing);
		// The form's result code and intent are delivered to MainActivity by the test itself, as
		// the host would, before the store can refresh.
		shadowOf(main).receiveResult(pop.getIntent(), shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		// 3456 minus the 300 the goods cost gives 3156, and the stock drops from 5 to 4 for the
		// same exchange.
		waitFor(() -> text(main, R.id.my_jin_bi_number).equals("3156"));
		assertEquals("还剩  4件", text(row(list, 1), R.id.stock_store_fragment));

		main.findViewById(R.id.record_button).performClick();
		ExchangeRecordActivity records = next(main, ExchangeRecordActivity.class);
		XListView recordList = (XListView) records.findViewById(R.id.list_exchange_record);
		// Two records: the new exchange first, then an already shipped one kept by the server.
		waitFor(() -> rows(recordList) == 2);
		View mine = row(recordList, 0);
		assertEquals("兰朵精华小样", text(mine, R.id.goods_name_exchange_record));
		assertEquals("未发货", text(mine, R.id.state_exchange_record));
		// An unshipped record hides its courier block; the shipped row below fills it.
		assertEquals(View.GONE, mine.findViewById(R.id.express_layout).getVisibility());
		View sent = row(recordList, 1);
		assertEquals("已发货", text(sent, R.id.state_exchange_record));
		assertEquals("顺丰速运：", text(sent, R.id.express_name));
		assertEquals("SF1234567890", text(sent, R.id.express_no));
		// The order on the server takes its receiver from the saved address the form was filled
		// with.
		assertEquals("紫紫", call("mall_orders").getJSONArray("list").getJSONObject(0).getString("receiver"));
	}

	@Test
	public void storeRefusesTooFewCoinsItselfAndWithTheServersErrorAndLinksItsHelpPages() throws Exception {
		xiaomei();
		MainActivity main = open("Store");
		XListView list = (XListView) main.findViewById(R.id.list_store_fragment);
		waitFor(() -> rows(list) == 4);
		// Each help link starts an activity whose url and title extras are checked.
		main.findViewById(R.id.how_earn_coins).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals("http://app.example/coinhelp.htm", help.getStringExtra("param_name_url"));
		assertEquals("如何获取金币", help.getStringExtra("param_name_title"));
		main.findViewById(R.id.notice_layout01).performClick();
		Intent orders = shadowOf(main).getNextStartedActivity();
		assertEquals(Browser.class.getName(), orders.getComponent().getClassName());
		// The orders link takes its url from the products reply, not a fixed address.
		assertEquals(call("products").getString("url"), orders.getStringExtra("param_name_url"));

		// 元宝大金蛋 costs 10000: the store itself says no and asks nothing
		row(list, 3).findViewById(R.id.exchange_button_store_fragment).performClick();
		// 860 coins fall short of the 10000 cost, so the store answers with a notice that has no
		// back button.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("您的金币余额不足", text(notice, R.id.text01_exchange_dialog));
		assertEquals(View.GONE, notice.findViewById(R.id.back_button_exchange_dialog).getVisibility());
		notice.findViewById(R.id.button_exchange_button).performClick();
		assertFalse(notice.isShowing());
		// Closing the notice starts nothing, so no request was made.
		assertNull(shadowOf(main).peekNextStartedActivity());

		// another device spends 800 coins; the store still counts 860, the server refuses
		assertEquals("0", call("exchange?id=1").getString("status"));
		exchange(list, 2);// 幸运金蛋, 100 coins, exchanged at once
		waitForToast("您的金币余额不足");
		// A refused egg exchange adds no EggView to the store's root layout.
		assertFalse(last(store(main)) instanceof EggView);
		// Reset so the next waitForToast cannot match the toast already shown.
		ShadowToast.reset();
		exchange(list, 1);// 兰朵精华小样, 300 coins, through the address form
		PopActivity pop = next(main, PopActivity.class);
		waitFor(() -> text(pop, R.id.detail_address).equals("漕溪北路100号"));
		pop.findViewById(R.id.address_post).performClick();
		waitForToast("您的金币余额不足");
		assertTrue(pop.isFinishing());
		// The form finishes with result code 0, so MainActivity is not told of a successful
		// exchange.
		assertEquals(0, shadowOf(pop).getResultCode());
	}

	@Test
	public void storePagesPastAnOfflineLoadMoreAndReturnsToItsFirstPage() throws Exception {
		xiaomei();
		// Reaches through reflection into the server's state and copies its first goods under keys
		// 100 to 119.
		Map<Integer, Object> goods = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "goods");
		for (int i = 0; i < 20; i++) {
			goods.put(100 + i, goods.values().iterator().next());// 24 goods on sale
		}
		MainActivity main = open("Store");
		XListView list = (XListView) main.findViewById(R.id.list_store_fragment);
		// A page holds 20 rows, so four goods are left for page 2.
		waitFor(() -> rows(list) == 20);
		loadMoreOfflineThenOnline(list);// still page 2
		waitFor(() -> rows(list) == 24);
		// Coming back makes the store reload from its first page, so the list falls back to 20
		// rows.
		mainScreen.pause().stop().restart().resume();// back from another screen
		waitFor(() -> rows(list) == 20);
	}

	// ------------------------------------------------------------------ 2. EggView and CaiDanShareDialog

	@Test
	public void storeEggIsExchangedAtOnceAndShowsTheCoinsItHolds() throws Exception {
		xiaomei();
		MainActivity main = open("Store");
		XListView list = (XListView) main.findViewById(R.id.list_store_fragment);
		waitFor(() -> rows(list) == 4);
		exchange(list, 2);// 幸运金蛋: 100 coins for an egg of 150
		// Egg goods skip the address form, so no activity is started.
		assertNull(shadowOf(main).peekNextStartedActivity());
		// The EggView is appended as the last child of the store's root layout and must also be on
		// screen.
		waitFor(() -> last(store(main)) instanceof EggView
				&& last(store(main)).isShown());
		EggView egg = (EggView) last(store(main));
		egg.performClick();
		View opened = egg.findViewById(R.id.cai_dan02_layout);
		assertTrue(opened.isShown());
		// The opened layout's click listener and coin text arrive after the tap, so both are
		// waited for together.
		waitFor(() -> shadowOf(opened).getOnClickListener() != null && text(opened, R.id.cai_dan_coins).equals("150"));
		assertEquals("幸运金蛋", text(opened, R.id.caidan_title));
		opened.performClick();
		// Tapping the opened egg removes it from the layout.
		assertFalse(last(store(main)) instanceof EggView);
	}

	@Test
	public void eachChannelPaysItsFirstShareOnly() throws Exception {
		xiaomei();
		QuestionDetailActivity detail = Robolectric
				.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
		// Result code 0 means no address was given, so no share dialog follows.
		shadowOf(detail).callOnActivityResult(EggView.CAIDAN_GOODS_REQUESTCODE, 0, null);// the address not given
		assertFalse(ShadowDialog.getLatestDialog() instanceof CaiDanShareDialog);
		shadowOf(detail).callOnActivityResult(EggView.CAIDAN_GOODS_REQUESTCODE, 1, null);
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("恭喜你！", text(share, R.id.title_caidan_share));
		// The first share on a channel pays 5 coins and says so; a second share on the same
		// channel gives only the plain success toast, while a different channel still pays.
		assertEquals("分享成功！获得5金币！", share(detail, share, R.id.pengyouquan_caidan_share));
		assertEquals("分享成功", share(detail, share, R.id.pengyouquan_caidan_share));
		assertEquals("分享成功！获得5金币！", share(detail, share, R.id.sina_caidan_share));

		// Each new prize opens its own share dialog, fetched again as the latest one.
		shadowOf(detail).callOnActivityResult(EggView.CAIDAN_GOODS_REQUESTCODE, 1, null);// another prize
		share = ShadowDialog.getLatestDialog();
		assertEquals("分享成功！获得5金币！", share(detail, share, R.id.qq_weibo_caidan_share));
	}

	@Test
	public void twoEggsShownTogetherEachSmashOnItsOwn() throws Exception {
		xiaomei();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EggView first = egg(host), second = egg(host);
		// The second egg's gif view is taken before any tap, so the check below cannot pick up a
		// view from the first egg.
		GifView gif = second.gf;
		first.performClick();// before either gif has come
		waitFor(() -> gif.getDrawable() != null);// the second egg's gif, in its own view
	}

	private static EggView egg(Activity host) {
		// Image addresses point at the test server through the mzwd.server system property.
		String img = System.getProperty("mzwd.server") + "/img/";
		// Each egg shows 150 coins in SHOWCOINS mode and has a callback that does nothing.
		return new EggView(host, img + "egg.png", img + "egg_open.png", "150", EggView.SHOWCOINS, null, "幸运金蛋",
				"http://qa.example/mobile/hitegg", content -> {});
	}

	// ------------------------------------------------------------------ 3. EggAwardActivity

	@Test
	public void eggPrizesListTheCourierAndTakeTheAddressOfAnUnshippedOne() throws Exception {
		azi();
		assertEquals(1, post("answer", "id", "4", "content", "再补充一点").getInt("pid"));// her fifth answer
		// With the extra answer counted, hitegg hands out a prize whose id is above 0.
		assertTrue(call("hitegg").getInt("id") > 0);
		EggAwardActivity awards = Robolectric.buildActivity(EggAwardActivity.class).setup().get();
		XListView list = (XListView) awards.findViewById(R.id.list_activity_egg_award);
		// Two rows: the prize just won, then one already received.
		waitFor(() -> rows(list) == 2);
		View won = row(list, 0);
		assertEquals("美妆蛋", text(won, R.id.name_item_egg_award));
		assertEquals("未发货", text(won, R.id.status_item_egg_award));
		// The address stays empty until the prize is claimed.
		assertEquals("", text(won, R.id.address_item_egg_award));
		assertEquals(View.GONE, won.findViewById(R.id.express_layout).getVisibility());
		View received = row(list, 1);
		assertEquals("已签收", text(received, R.id.status_item_egg_award));
		// A received prize has no claim button.
		assertEquals(View.GONE, received.findViewById(R.id.button_item_egg_award).getVisibility());
		assertEquals("圆通速递：", text(received, R.id.express_name));
		assertEquals("YT9876543210", text(received, R.id.express_no));

		won.findViewById(R.id.button_item_egg_award).performClick();
		IntentForResult claim = shadowOf(awards).getNextStartedActivityForResult();
		assertEquals(2, claim.intent.getIntExtra(PopActivity.PARAM_NAME_TYPE, 0));
		// The form is built from the started intent, so it carries the same type and id the list
		// sent.
		PopActivity pop = Robolectric.buildActivity(PopActivity.class, claim.intent).setup().get();
		waitFor(() -> text(pop, R.id.detail_address).equals("文三路1号"));
		pop.findViewById(R.id.address_post).performClick();
		waitFor(pop::isFinishing);
		shadowOf(awards).receiveResult(claim.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		// Once the result is delivered, the list reloads and the first row shows the saved
		// address.
		waitFor(() -> text(row(list, 0), R.id.address_item_egg_award).equals("文三路1号"));
		assertEquals("紫紫", call("egg_orders").getJSONArray("list").getJSONObject(0).getString("receiver"));
	}

	@Test
	public void recordsAndPrizesShowAPictureWhenThereAreNone() throws Exception {
		// This account has no records or prizes, so each list holds a single picture row.
		signIn("QQ_OPENID_1003", "林医生");
		ExchangeRecordActivity records = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
		XListView recordList = (XListView) records.findViewById(R.id.list_exchange_record);
		waitFor(() -> rows(recordList) == 1);
		assertEquals(R.drawable.no_exchange, picture(row(recordList, 0)));
		EggAwardActivity awards = Robolectric.buildActivity(EggAwardActivity.class).setup().get();
		XListView awardList = (XListView) awards.findViewById(R.id.list_activity_egg_award);
		waitFor(() -> rows(awardList) == 1);
		assertEquals(R.drawable.no_egg_award, picture(row(awardList, 0)));
	}

	// ------------------------------------------------------------------ 4. RichListFragment

	@Test
	public void richListRanksByCoinsAndByTheWeeksEarningsAndOpensAUsersPage() throws Exception {
		xiaomei();
		// The sharecoins call gives this user the only earnings of the week, so they lead the
		// weekly page.
		assertEquals(5, call("sharecoins").getInt("number"));// 小美 earned 5 this week
		MainActivity main = open("RichList");
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_rich_list);
		// Both pages are expected to rank every user, so the row count of the all-time ranking
		// serves for both.
		int users = call("wealth?type=0").getJSONArray("list").length();
		// Page views exist only once the pager has created them, so richList may return null until
		// then.
		waitFor(() -> richList(pager, 0) != null && rows(richList(pager, 0)) == users
				&& richList(pager, 1) != null && rows(richList(pager, 1)) == users);
		View held = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		// 860 coins plus the 5 just earned gives 865.
		assertEquals("我的金币865个,全国排名3位", text(held, R.id.userRank));
		View first = row(richList(pager, 0), 0);
		assertEquals("阿紫", text(first, R.id.user_name_item_rich_list));
		// 23456 coins are split into 2 units of 10000 and a remainder of 3456.
		assertEquals("2", text(first, R.id.number_item_rich_list_yuanbao));
		assertEquals("3456", text(first, R.id.number_item_rich_list));
		View week = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
		// The weekly page hides the own-rank line.
		assertEquals(View.GONE, week.findViewById(R.id.userRank).getVisibility());
		assertEquals("小美", text(row(richList(pager, 1), 0), R.id.user_name_item_rich_list));
		assertEquals("5", text(row(richList(pager, 1), 0), R.id.number_item_rich_list));

		main.findViewById(R.id.rank02).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.rank01).performClick();
		assertEquals(0, pager.getCurrentItem());
		XListView list = richList(pager, 0);
		list.performItemClick(first, 1, 0);// the header is position 0
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The user's page gets the row's uid and name as extras.
		assertEquals("1002", home.getStringExtra("uid"));
		assertEquals("阿紫", home.getStringExtra("userName"));
	}

	@Test
	public void richListRefreshLaysOutBeforeItsReply() throws Exception {
		xiaomei();
		RichListView rich = new RichListView(Robolectric.buildActivity(Activity.class).setup().get(), "0");
		XListView list = (XListView) rich.findViewById(R.id.list_view_rich_list);
		waitFor(() -> rows(list) > 0);
		// Measuring and laying out at 480 by 800 gives the list real bounds before the refresh.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		rich.onRefresh();
		// A second layout pass at a smaller height runs while the refresh is still waiting for its
		// reply; the rows must still come back afterwards.
		list.layout(0, 0, 480, 600);// a layout pass before the reply
		waitFor(() -> rows(list) > 0);
	}

	// ------------------------------------------------------------------ helpers

	/** Signs in as 小美 (QQ, 860 coins, a saved address) and keeps the account as the login screens do. */
	private static void xiaomei() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		// The account object comes from the account reply, as the login screens build it.
		Login.mZAccount = new MZAccount(call("account"));
	}

	/** Signs in as 阿紫 (Weibo, 23456 coins, four answers, a saved address) and keeps the account. */
	private static void azi() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "weibo");
		params.put("sina_uid", "2100001002");
		params.put("auth", "token");
		// Weibo sign-in posts its login parameters itself and keeps the returned user in
		// Login.user.
		Login.user = new User(new JSONObject(HttpUtil.get("http://qa.example/mobile/login", params, null)));
		Login.mZAccount = new MZAccount(call("account"));
	}

	/**
	 * Set only by open; it stays null in tests that never open MainActivity, and leaveMain then
	 * does nothing.
	 */
	private ActivityController<MainActivity> mainScreen;

	/** Leaves the main screen, as the app does: the store's ticker timer (a static one) stops only then. */
	@After
	public void leaveMain() {
		if (mainScreen != null) {
			mainScreen.pause().stop();
		}
	}

	/** Opens MainActivity (already signed in) on the view of that tag. */
	private MainActivity open(String view) {
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainScreen.get();
		main.switchView(view, false);
		// Running pending transactions makes the chosen fragment's views exist before the test
		// looks them up.
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	/**
	 * Sends no parameters, so any query has to be part of the path.
	 */
	private static JSONObject call(String pathAndQuery) throws Exception {
		return new JSONObject(HttpUtil.get("http://qa.example/mobile/" + pathAndQuery, null, null));
	}

	private static JSONObject post(String path, String... kv) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// kv must hold key and value pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpUtil.post("http://qa.example/mobile/" + path, params, null));
	}

	/** Taps a store row's exchange button and confirms. */
	private static void exchange(XListView list, int i) {
		row(list, i).findViewById(R.id.exchange_button_store_fragment).performClick();
		// Only taps: the caller waits for whatever the exchange starts or shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_exchange_button).performClick();
	}

	/** Shares the prize through a button of the dialog and returns the toast that follows. */
	private static String share(Activity detail, Dialog dialog, int button) {
		// Reset so the toast returned below is the one this share produced.
		ShadowToast.reset();
		dialog.findViewById(button).performClick();
		if (button == R.id.pengyouquan_caidan_share) {
			next(detail, WXEntryActivity.class);// WeChat answers through the app's WXEntryActivity
		} else if (button == R.id.sina_caidan_share) {// Weibo answers by opening the sharing screen again
			waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
			Intent answer = shadowOf(detail).getNextStartedActivity();
			assertEquals(detail.getClass().getName(), answer.getComponent().getClassName());
			// onNewIntent is protected, so it is called through reflection with the intent Weibo
			// started.
			ReflectionHelpers.callInstanceMethod(detail, "onNewIntent", ClassParameter.from(Intent.class, answer));
		}
		return waitForToast();
	}

	private static int picture(View image) {
		// Gives the resource id the image's drawable was loaded from, which is then compared with
		// a drawable id.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static XListView richList(ViewPager pager, int page) {
		View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		// Null until the page's fragment has a view.
		return v == null ? null : (XListView) v.findViewById(R.id.list_view_rich_list);
	}

	/** The store's root layout, where its egg is put. */
	private static View store(MainActivity main) {
		return (View) main.findViewById(R.id.title_bar_store_fragment).getParent();
	}

	/** The view added last to a layout. */
	private static View last(View root) {
		ViewGroup group = (ViewGroup) root;
		// On an empty group, getChildAt(-1) returns null.
		return group.getChildAt(group.getChildCount() - 1);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
