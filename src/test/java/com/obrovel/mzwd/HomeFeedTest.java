/*
 * Drives the home screen, the category screens and the asking screen with Robolectric against the
 * test server that ServerTestCase provides, and checks what their lists show and which activities
 * they start. Each test first seeds data through direct HTTP calls (ask, answer, signIn). It then
 * starts MainActivity through startMain, taps or pulls views, and waits with waitFor or settle for
 * the background loads to reach the main looper. A home page is found by its index in the
 * ViewPager. In every XListView the pull header takes position 0, so item i sits at position i +
 * 1, and the footer is the adapter's last position.
 */
package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.hers.android.constant.utils.HttpUtil;

import com.obrovel.mzwd.entity.CommonEntity;
import com.obrovel.mzwd.entity.MZAccount;
import com.obrovel.mzwd.frame.ContentFragment;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.view.NewQuestionItem;
import com.obrovel.mzwd.view.NewQuestionView;
import com.obrovel.mzwd.view.XListView;

/** The home tabs, the categories and asking. Home pages: 0 问答, 1 秀, 2 私房话, 3 热门, 4 抢答. */
public class HomeFeedTest extends ServerTestCase {

	// ------------------------------------------------------------------ the home tabs

	@Test
	public void homeTabLoadsItsFeedAndARowOpensQuestionAuthorAndCategory() throws Exception {
		// Tab 1 (秀) is the page shown on start, so its feed loads without a tap; the 问答 feed loads
		// only after its tab is chosen.
		MainActivity main = startMain();
		XListView show = feed(main, 1);
		waitFor(() -> rows(show) == 2);
		assertEquals("周末自己烤的蛋糕，颜值怎么样", row(show, 0).getContent());

		tap(main, R.id.home_slide2);
		XListView qa = feed(main, 0);
		waitFor(() -> rows(qa) == 5);
		// pinned first, then newest
		assertEquals(Arrays.asList("6", "4", "8", "2", "1"), ids(qa));

		// Row index 2 sits at list position 3 because the pull header takes position 0; the same
		// value is passed as the row id.
		qa.performItemClick(rowView(qa, 2), 3, 3);
		assertEquals("8", next(main, QuestionDetailActivity.class).getIntent().getStringExtra("id"));
		rowView(qa, 2).findViewById(R.id.avatar).performClick();
		assertEquals("1002", next(main, HomeActivity.class).getIntent().getStringExtra("uid"));
		// The category link opens CategoryActivity, which fills its title only when its own load
		// answers, hence the wait before its first row is read.
		rowView(qa, 2).findViewById(R.id.question_category).performClick();
		CategoryActivity category = next(main, CategoryActivity.class);
		waitFor(() -> ((TextView) category.findViewById(R.id.title_category)).getText().toString().equals("宝宝"));
		assertEquals("8", row(listOf(category), 0).getId());
	}

	@Test
	public void subTabsCategoriesAndTopsAskForTheirSlice() throws Exception {
		MainActivity main = startMain();
		XListView show = feed(main, 1);
		waitFor(() -> rows(show) == 2);
		// 秀: the tops sit above the first row only
		View first = rowView(show, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.show_view).getVisibility());
		assertEquals("秀出你的通勤穿搭", text(first, R.id.top1));
		assertEquals(View.GONE, rowView(show, 1).findViewById(R.id.show_view).getVisibility());
		// top3 is a question link and opens its detail, while top1 names a category and opens
		// CategoryActivity.
		first.findViewById(R.id.top3).performClick();
		assertEquals("4", next(main, QuestionDetailActivity.class).getIntent().getStringExtra("id"));
		first.findViewById(R.id.top1).performClick();
		CategoryActivity category = next(main, CategoryActivity.class);
		waitFor(() -> ((TextView) category.findViewById(R.id.title_category)).getText().toString().equals("穿搭"));
		// 秀: 精华, then the category 美食 (6)
		tap(page(main, 1), R.id.show_jinghua);
		waitFor(() -> ids(show).equals(Arrays.asList("3")));
		tap(page(main, 1), R.id.show_meishi);
		waitFor(() -> ids(show).equals(Arrays.asList("7")));

		// 热门: 24 hours by heat, then the week, then the people followed
		tap(main, R.id.home_slide4);
		XListView hot = feed(main, 3);
		waitFor(() -> ids(hot).equals(Arrays.asList("1", "3", "5", "2")));
		// Lets the delayed reloads and their replies of the 24-hour choice run out before the
		// sub-tab changes, so the next wait sees only the week's answer.
		settle();
		tap(page(main, 3), R.id.hot_week);
		waitFor(() -> rows(hot) == 8);
		tap(page(main, 3), R.id.hot_attent);
		waitFor(() -> ids(hot).equals(Arrays.asList("8", "6", "3")));

		// 私房话: 情感 (3) has the one post, 金蛋 (1) none
		tap(main, R.id.home_slide7);
		XListView talk = feed(main, 2);
		waitFor(() -> rows(talk) == 1);
		settle();
		tap(page(main, 2), R.id.sifanghua_jindan);
		// With no post in 金蛋, the list holds only the empty picture, an ImageView, in place of the
		// first row.
		waitFor(() -> rowView(talk, 0) instanceof ImageView);
		tap(page(main, 2), R.id.sifanghua_qinggan);
		waitFor(() -> ids(talk).equals(Arrays.asList("5")));
	}

	@Test
	public void feedPagesByTwentyUpToMaxidAndRefreshes() throws Exception {
		// Twenty-two new questions plus the five seeded ones of type 0 make 27 in 问答: a page of 20
		// and a second page of 7.
		signIn("QQ_OPENID_1003", "林医生");
		for (int i = 1; i <= 22; i++) {
			ask("林医生的问题" + i, 0, 1, 0);
		}
		MainActivity main = startMain();
		tap(main, R.id.home_slide2);
		XListView qa = feed(main, 0);
		waitFor(() -> rows(qa) == 20);
		settle();
		assertEquals(20, rows(qa));
		// Index 2 because the two pinned rows stay on top of page 1; the newest new question
		// follows them.
		assertEquals("林医生的问题22", row(qa, 2).getContent());
		assertEquals(getString(R.string.xlistview_footer_hint_normal), footerHint(qa));

		// a post after page 1 does not shift page 2, nor does a load-more while offline
		int newer = ask("翻页之后的新问题", 0, 1, 0);
		// An offline load-more must leave the next page number unchanged; if it advanced, the
		// online load-more would ask for an empty page 3 and the count would never reach 27.
		MZApplictation.netWork = false;
		loadMore(qa);
		MZApplictation.netWork = true;
		loadMore(qa);
		waitFor(() -> rows(qa) == 27);
		// Twenty-seven distinct ids show that page 2 repeated none of page 1's rows.
		assertEquals(27, new HashSet<String>(ids(qa)).size());
		assertFalse(ids(qa).contains(String.valueOf(newer)));
		assertEquals(getString(R.string.xlistview_footer_hint_nomore), footerHint(qa));
		// the end: no further page
		loadMore(qa);
		settle();
		assertEquals(27, rows(qa));

		// Pulling reloads page 1 from scratch: back to 20 rows, now with the later question under
		// the pinned pair.
		pull(qa);
		waitFor(() -> rows(qa) == 20);
		assertEquals("翻页之后的新问题", row(qa, 2).getContent());
	}

	@Test
	public void failedFirstLoadClosesItsDialog() throws Exception {
		MainActivity main = startMain();
		server.stop();// the first load of 热门 gets no answer
		tap(main, R.id.home_slide4);
		// The loading dialog is a private field of the NewQuestionView that holds the feed, so it
		// is read by reflection.
		Field field = NewQuestionView.class.getDeclaredField("dialog");
		field.setAccessible(true);
		Dialog loading = (Dialog) field.get(questionView(feed(main, 3)));
		waitFor(() -> shadowOf(loading).hasBeenDismissed());
	}

	@Test
	public void aRowShowsTheFirstThreeOfMoreTops() throws Exception {
		// A real type-6 question from the server supplies the row content; the four tops are built
		// by hand.
		JSONObject question = new JSONObject(HttpUtil.get("http://qa.example/mobile/questions?type=6&page=1", null, null))
				.getJSONArray("list").getJSONObject(0);
		JSONArray tops = new JSONArray();
		for (int i = 1; i <= 4; i++) {
			tops.put(new JSONObject().put("content", "推荐" + i).put("type", "1").put("id", "0"));
		}
		// The item gets four tops but has three slots; top3 must show the third, 推荐3.
		NewQuestionItem item = new NewQuestionItem(RuntimeEnvironment.getApplication(), 6, tops, true);
		item.setContent(new CommonEntity(question));
		assertEquals("推荐3", text(item, R.id.top3));
	}

	@Test
	public void emptyFeedShowsItsPictureUntilAPostArrives() throws Exception {
		// Answering questions 2 and 6 leaves the 抢答 feed on tab 4 empty until a new question is
		// asked.
		signIn("QQ_OPENID_1001", "小美");
		answer(2, "用温和的防晒");
		answer(6, "收到");
		MainActivity main = startMain();
		tap(main, R.id.home_slide5);
		XListView quick = feed(main, 4);
		// Adapter count 3: the header, the empty picture and the footer.
		waitFor(() -> quick.getAdapter().getCount() == 3);
		settle();
		View empty = rowView(quick, 0);
		assertTrue(empty instanceof ImageView);
		assertEquals(R.drawable.no_qiang_da, shadowOf(((ImageView) empty).getDrawable()).getCreatedFromResId());
		// Clicking the picture starts no activity.
		quick.performItemClick(empty, 1, 1);
		assertNull(shadowOf(main).peekNextStartedActivity());

		ask("没人回答的新问题", 0, 1, 0);
		pull(quick);
		waitFor(() -> !(rowView(quick, 0) instanceof ImageView));
		assertEquals("没人回答的新问题", row(quick, 0).getContent());
	}

	@Test
	public void newQuestionsOfOthersLightTheBadge() throws Exception {
		MainActivity main = startMain();
		tap(main, R.id.home_slide2);
		XListView qa = feed(main, 0);
		waitFor(() -> rows(qa) == 5);
		settle();
		// Runs three seconds of delayed main-looper work left from the first load before the new
		// questions are posted.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		signIn("QQ_OPENID_1003", "林医生");
		ask("林医生的新问题一", 0, 1, 0);
		ask("林医生的新问题二", 0, 1, 0);
		signIn("QQ_OPENID_1001", "小美");
		// Two questions by another user and one by the signed-in user; the badge must count only
		// the other two.
		ask("小美自己的问题", 0, 1, 0);
		// any tab's refresh asks for the count since the newest question seen in 问答
		TextView badge = (TextView) main.findViewById(R.id.new_message_count);
		pull(feed(main, 1));
		waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
		TextView newCount = (TextView) page(main, 0).findViewById(R.id.refresh_count_newquestion);
		pull(qa);
		// Five rows plus all three new questions, the user's own included, make 8, while the
		// notice counts only the other user's two.
		waitFor(() -> rows(qa) == 8);
		assertEquals(View.VISIBLE, newCount.getVisibility());
		assertEquals("2条新提问", newCount.getText().toString());
		// The 2条新提问 line hides again after three seconds.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.GONE, newCount.getVisibility());
	}

	@Test
	public void eggWinnerBannerShowsEachNewWinnerOnce() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		answer(2, "抢答一个");
		// The server must answer hitegg with status 0 for a winner to exist for the banner.
		assertEquals(0, new JSONObject(HttpUtil.get("http://qa.example/mobile/hitegg", null, null)).getInt("status"));
		MainActivity main = startMain();
		View banner = page(main, 0).findViewById(R.id.egg_winner_layout);
		assertEquals(View.GONE, banner.getVisibility());

		// The 问答 tab's java.util.Timer (started in ContentFragment.onStart) first ticks after 60 s of wall
		// time, then every ten minutes; its tick is called here. The last winner shown is static: cleared.
		Field last = NewQuestionView.class.getDeclaredField("preWinnerName");
		last.setAccessible(true);
		last.set(null, null);
		Method tick = NewQuestionView.class.getDeclaredMethod("showEggWinnerView", int.class);
		tick.setAccessible(true);
		NewQuestionView qa = questionView(feed(main, 0));
		tick.invoke(qa, 60);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("小美", text(banner, R.id.winner_name));
		assertEquals("砸中了10金币", text(banner, R.id.winner_content));
		// Tapping the banner opens Browser on the egg records page.
		banner.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Browser.class.getName(), page.getComponent().getClassName());
		assertEquals("金蛋记录", page.getStringExtra("param_name_title"));
		assertTrue(page.getStringExtra("param_name_url").endsWith("/page/eggs"));
		// After 60 seconds of main-looper time the banner hides on its own.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(View.GONE, banner.getVisibility());

		// the same winner is not shown again, a new one is
		tick.invoke(qa, 60);
		settle();
		assertEquals(View.GONE, banner.getVisibility());
		signIn("QQ_OPENID_1003", "林医生");
		answer(6, "抢答第二个");
		HttpUtil.get("http://qa.example/mobile/hitegg", null, null);
		tick.invoke(qa, 60);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("林医生", text(banner, R.id.winner_name));
	}

	// ------------------------------------------------------------------ categories

	@Test
	public void categoryCardsOpenTheirQuestions() throws Exception {
		MainActivity main = startMain();
		// switchView swaps MainActivity's content to the categories; the card layout exists only
		// once that view is built, hence the wait.
		main.switchView("Category", false);
		waitFor(() -> main.findViewById(R.id.catrgory_layout) != null);
		ViewGroup cards = (ViewGroup) main.findViewById(R.id.catrgory_layout);
		// Seven cards, and card i opens category i + 1: card 0 is 美妆 (1), card 1 is 穿搭 (2), card 5
		// is 美食 (6).
		waitFor(() -> cards.getChildCount() == 7);
		assertEquals("穿搭", text(cards.getChildAt(1), R.id.category_name));
		assertEquals("问题: 1  ", text(cards.getChildAt(1), R.id.category_questions));

		// the same cards through CategoryView (ContentFragment "圈子")
		ContentFragment circle = new ContentFragment("圈子");
		// executePendingTransactions makes the fragment's view exist before it is queried.
		main.getSupportFragmentManager().beginTransaction().add(R.id.content, circle, "圈子").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		ViewGroup viewCards = (ViewGroup) circle.getView().findViewById(R.id.catrgory_layout);
		waitFor(() -> viewCards.getChildCount() == 7);

		((ViewGroup) viewCards.getChildAt(0)).getChildAt(0).performClick();
		CategoryActivity category = next(main, CategoryActivity.class);
		XListView list = listOf(category);
		waitFor(() -> rows(list) == 4);
		assertEquals("美妆", text(category, R.id.title_category));
		assertEquals("6人回答", text(category, R.id.taolun_count));
		for (int i = 0; i < 4; i++) {
			assertEquals(1, row(list, i).getCategory());
		}
		list.performItemClick(rowView(list, 0), 1, 1);
		assertEquals(row(list, 0).getId(), next(category, QuestionDetailActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void categoriesLeftBeforeTheirAnswerComesAreDroppedQuietly() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		// setup runs the full start-up, and destroy follows before any looper step, so the
		// categories' reply reaches a destroyed screen; the test passes if settle throws nothing.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.get().switchView("Category", false);
		screen.get().getSupportFragmentManager().executePendingTransactions();
		screen.destroy();// before the main looper runs the categories' answer
		settle();
	}

	@Test
	public void categoryPagesByTwentyUntilAnEmptyPage() throws Exception {
		signIn("QQ_OPENID_1003", "林医生");
		// Twenty-one new 穿搭 questions plus the seeded one make 22: page 1 holds 20, page 2 holds
		// 2, and page 3 is empty.
		for (int i = 1; i <= 21; i++) {
			ask("穿搭问题" + i, 0, 2, 0);
		}
		CategoryActivity category = openCategory(startMain(), 1);// 穿搭
		XListView list = listOf(category);
		waitFor(() -> rows(list) == 20);
		// The app takes its server address from the mzwd.server system property, so it is swapped
		// for the failing request and restored afterwards.
		String server = System.getProperty("mzwd.server");
		System.setProperty("mzwd.server", "http://127.0.0.1:1");// a load-more that no server answers
		loadMore(list);
		// Two settles let the failed request finish before the address is restored.
		settle();
		settle();
		System.setProperty("mzwd.server", server);
		// The retry must ask for page 2 again, since the failed request did not advance the page.
		loadMore(list);
		waitFor(() -> rows(list) == 22);
		// Row 21, the last, is the seeded 穿搭 question, the oldest of all.
		assertEquals("今天的通勤穿搭，求打分～", row(list, 21).getContent());
		// Page 3 comes back empty and switches the footer to its no-more hint.
		loadMore(list);
		settle();
		settle();
		assertEquals(22, rows(list));
		assertEquals(getString(R.string.xlistview_footer_hint_nomore), footerHint(list));

		System.setProperty("mzwd.server", "http://127.0.0.1:1");// a first page that no server answers
		// A fresh CategoryActivity for the same category, whose first load fails, must still close
		// its loading dialog.
		Robolectric.buildActivity(CategoryActivity.class, category.getIntent()).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	// ------------------------------------------------------------------ asking and posting

	@Test
	public void askButtonFollowsTheTab() throws Exception {
		MainActivity main = startMain();
		waitFor(() -> rows(feed(main, 1)) == 2);

		// 秀, the tab shown first: type 1
		tap(main, R.id.tiwen);
		QuestioningActivity show = next(main, QuestioningActivity.class);
		// The type extra follows the tab shown: 1 for 秀.
		assertEquals(1, show.getIntent().getIntExtra("type", -1));
		assertEquals("秀一下", text(show, R.id.question_title));

		// 问答: a question with a reward, no type
		tap(main, R.id.home_slide2);
		XListView qa = feed(main, 0);
		waitFor(() -> rows(qa) == 5);
		settle();
		tap(main, R.id.tiwen);
		QuestioningActivity ask = next(main, QuestioningActivity.class);
		assertFalse(ask.getIntent().hasExtra("type"));
		assertEquals(getString(R.string.title_activity_questioning), text(ask, R.id.question_title));
		assertEquals(View.VISIBLE, ask.findViewById(R.id.reward_layout).getVisibility());
		((Spinner) ask.findViewById(R.id.coins_spinner)).setSelection(3);// 20
		post(ask, "悬赏问一下");
		assertTrue(ShadowToast.showedToast("提问成功,坐等回答吧~"));
		// The asking screen finishes with result code 1, and returnResult hands that to
		// MainActivity, which then reloads the feed.
		returnResult(ask, main);
		waitFor(() -> rows(qa) == 6);
		// Index 2 because the two pinned rows stay first.
		CommonEntity asked = row(qa, 2);
		assertEquals("悬赏问一下", asked.getContent());
		assertEquals(20, asked.getReward());

		// 私房话: type 2, no reward
		tap(main, R.id.home_slide7);
		XListView talk = feed(main, 2);
		waitFor(() -> rows(talk) == 1);
		settle();
		tap(main, R.id.tiwen);
		QuestioningActivity whisper = next(main, QuestioningActivity.class);
		assertEquals(2, whisper.getIntent().getIntExtra("type", -1));
		assertEquals("私房话", text(whisper, R.id.question_title));
		// 私房话 hides the reward choice.
		assertEquals(View.GONE, whisper.findViewById(R.id.reward_layout).getVisibility());
		post(whisper, "悄悄说一句");
		assertTrue(ShadowToast.showedToast("发布成功~"));
		returnResult(whisper, main);
		waitFor(() -> rows(talk) == 2);
		assertEquals("悄悄说一句", row(talk, 0).getContent());
	}

	@Test
	public void askFromACategoryLandsInThatCategory() throws Exception {
		CategoryActivity category = openCategory(startMain(), 5);// 美食
		XListView list = listOf(category);
		waitFor(() -> rows(list) == 1);

		// The category screen has its own ask button, and the new question gets that category
		// without the user picking one.
		tap(category, R.id.category_tiwen);
		QuestioningActivity questioning = next(category, QuestioningActivity.class);
		post(questioning, "求一个蛋糕配方");
		returnResult(questioning, category);
		waitFor(() -> rows(list) == 2);
		assertEquals("求一个蛋糕配方", row(list, 0).getContent());
		// Category 6 is the one that card 5 opened.
		assertEquals(6, row(list, 0).getCategory());
	}

	@Test
	public void emptyPostAndRewardBeyondTheCoinsAreRefused() throws Exception {
		MainActivity main = startMain();
		for (int i = 1; i <= 8; i++) {
			ask("悬赏一百的问题" + i, 0, 1, 100);// 860 coins, 60 left
		}
		tap(main, R.id.home_slide2);
		tap(main, R.id.tiwen);
		QuestioningActivity questioning = next(main, QuestioningActivity.class);
		EditText content = (EditText) questioning.findViewById(R.id.content_activity_questioning);
		// Whitespace alone is refused like an empty post.
		content.setText("   ");
		tap(questioning, R.id.submit_button_activity_questioning);
		assertEquals("内容不能为空~", ShadowToast.getTextOfLatestToast());

		content.setText("再悬赏一百");
		((Spinner) questioning.findViewById(R.id.coins_spinner)).setSelection(5);// 100
		tap(questioning, R.id.submit_button_activity_questioning);
		// The server refuses a 100-coin reward against 60 coins left; the screen stays open, and
		// neither the coins nor the question count change.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("发布失败了~"));
		assertEquals("发布失败了~金币不足", ShadowToast.getTextOfLatestToast());
		assertFalse(questioning.isFinishing());
		assertEquals(60, new JSONObject(HttpUtil.get("http://qa.example/mobile/account", null, null)).getInt("coins"));
		JSONObject questions = new JSONObject(HttpUtil.get("http://qa.example/mobile/questions?type=0&page=1", null, null));
		// 13 = 5 seeded type-0 questions + the 8 asked above; the refused post added none.
		assertEquals(13, questions.getInt("count"));
	}

	// ------------------------------------------------------------------ helpers

	/** Signs in as 小美 with her account loaded, as the login screens leave it, and starts MainActivity as Main does. */
	private static MainActivity startMain() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		// The account is in place before setup runs the activity's start-up.
		Login.mZAccount = new MZAccount(new JSONObject(HttpUtil.get("http://qa.app.example/mobile/account", null, null)));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Shows the categories as MainActivity does (CategoryFragment) and taps a card. */
	private static CategoryActivity openCategory(MainActivity main, int card) {
		main.switchView("Category", false);
		waitFor(() -> main.findViewById(R.id.catrgory_layout) != null);
		ViewGroup cards = (ViewGroup) main.findViewById(R.id.catrgory_layout);
		waitFor(() -> cards.getChildCount() == 7);
		((ViewGroup) cards.getChildAt(card)).getChildAt(0).performClick();
		return next(main, CategoryActivity.class);
	}

	/** Posts as the signed-in user. */
	private static int ask(String content, int type, int category, int coins) throws Exception {
		// Every field is sent as a string; the server must answer status 0, and the new question's
		// id is returned.
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("type", String.valueOf(type));
		params.put("category", String.valueOf(category));
		params.put("coins", String.valueOf(coins));
		JSONObject reply = new JSONObject(HttpUtil.post("http://qa.example/mobile/ask", params, null));
		assertEquals(0, reply.getInt("status"));
		return reply.getInt("id");
	}

	private static void answer(int question, String content) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(question));
		params.put("content", content);
		assertEquals(0, new JSONObject(HttpUtil.post("http://qa.example/mobile/answer", params, null)).getInt("status"));
	}

	private static void post(QuestioningActivity questioning, String content) {
		((EditText) questioning.findViewById(R.id.content_activity_questioning)).setText(content);
		tap(questioning, R.id.submit_button_activity_questioning);
		// Waits until the reply finishes the screen; a refused post never finishes, so this is
		// only for posts that succeed.
		waitFor(questioning::isFinishing);
	}

	/** Hands the finished activity's result to the one that started it, as the system does. */
	private static void returnResult(Activity finished, Activity caller) {
		// A successful post finishes with result code 1; any other code fails here before the
		// caller sees it.
		assertEquals(1, shadowOf(finished).getResultCode());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The view of a home page; every page holds the same ids, so ids are looked up in it. */
	private static View page(MainActivity main, int page) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		return tab.getView();
	}

	private static XListView feed(MainActivity main, int page) {
		// al_list is the feed list inside a home page.
		return (XListView) page(main, page).findViewById(R.id.al_list);
	}

	private static NewQuestionView questionView(View child) {
		View v = child;
		// Walks up the parents until it reaches the NewQuestionView; the child must sit inside
		// one.
		while (!(v instanceof NewQuestionView)) {
			v = (View) v.getParent();
		}
		return (NewQuestionView) v;
	}

	private static XListView listOf(CategoryActivity category) {
		return (XListView) category.findViewById(R.id.xListView);
	}

	private static CommonEntity row(XListView list, int i) {
		// The + 1 skips the pull header at position 0.
		return (CommonEntity) list.getItemAtPosition(i + 1);
	}

	/** Ids of the rows; none while the empty view stands in the list (it has no item). */
	private static List<String> ids(XListView list) {
		List<String> ids = new ArrayList<String>();
		// rows counts the empty picture as a row, but the picture has no item, so reading it
		// throws; the catch turns that into an empty list.
		try {
			for (int i = 0; i < rows(list); i++) {
				ids.add(row(list, i).getId());
			}
		} catch (IndexOutOfBoundsException empty) {
			ids.clear();
		}
		return ids;
	}

	/** The row's view as the list shows it, laid out tall enough to hold every row. */
	private static View rowView(XListView list, int i) {
		// Lays the list out at 480 by 4000 pixels so that every row gets a child view; without a
		// layout, getChildAt finds none.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// The child index is the list position minus the first visible position, and the header
		// takes position 0.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	private static View footer(XListView list) {
		// The footer is the adapter's last position; getView is called with no view to reuse.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String footerHint(XListView list) {
		return text(footer(list), R.id.xlistview_footer_hint_textview);
	}

	private static void loadMore(XListView list) {
		footer(list).performClick();
	}

	/** Pulls the list's header down and lets go. */
	private static void pull(XListView list) {
		// Down at y 10, moves to 300 and 600, then up: a 590-pixel drag over 150 ms, long enough
		// for the tests to see the release start a refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Runs the main looper two seconds on, for the delayed reloads and their replies. */
	private static void settle() {
		// The counter makes waitFor run its check 21 times before the check holds, whatever the
		// screen shows; the one-element array lets the lambda change it.
		int[] steps = { 0 };
		waitFor(() -> ++steps[0] > 20);
	}
}
