/*
 * Drives the signed-in user's page in MainActivity, the list screens it opens, another user's
 * HomeActivity and RelationsActivity, all backed by a server reached through HttpUtil. Tests
 * change server state with call(), a plain GET whose JSON reply is parsed, and then check what the
 * screens show, or they tap a screen and then check the server. Screens load asynchronously, so
 * each UI step is followed by waitFor on a visible result. Static state carries across steps:
 * Login.user, Login.mZAccount, MZApplictation.netWork, MainActivity.user_pic, the cookie store and
 * the mzwd.server property. Intents that a screen starts are read back from the Robolectric shadow
 * and checked by class, and activity results are delivered by hand with receiveResult.
 */
package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.hers.android.constant.utils.HttpUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrovel.mzwd.entity.MZAccount;
import com.obrovel.mzwd.entity.User;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.view.XListView;

/** My page (HomeFragment), my lists, another user's page (HomeActivity) and the fans/following lists. */
public class MyPageTest extends ServerTestCase {

	@Test
	public void myPageShowsTheProfileAndOpensItsScreens() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = home(main);
		// The profile is fetched directly so the rank and count rows can be compared with the
		// server's own values rather than with fixed numbers.
		JSONObject profile = call("/mobile/profile?uid=1001");
		assertEquals("小美", text(home, R.id.home_user_name));
		assertEquals("2", text(home, R.id.watch_tv));
		assertEquals("2", text(home, R.id.follow_tv));
		assertEquals(R.drawable.home_level2, image(home.findViewById(R.id.show_level)));
		XListView list = listOf(home);
		// Row 0 is the coin row. With 860 coins the yuanbao field stays hidden.
		View coins = row(list, 0);
		assertEquals("860", text(coins, R.id.jinbi));
		assertEquals(View.GONE, coins.findViewById(R.id.yuanbao).getVisibility());
		assertEquals("全国排名" + profile.getString("wealth") + "位", text(coins, R.id.coins_home));
		String[] counts = { "question_count", "answer_count", "vote_count", "voted_count", "collection_count",
				"comments", "trials", "egg_count" };
		for (int i = 0; i < counts.length; i++) {
			// counts[i] is expected in row i+1 because row 0 holds the coins. The key name is
			// passed as the assertion message, so a failure names the field that differs.
			assertEquals(counts[i], profile.getString(counts[i]), text(row(list, i + 1), R.id.coins_home));
		}

		// The level badge opens a Browser whose WebView must have loaded the profile's url field.
		home.findViewById(R.id.show_level).performClick();
		Browser browser = next(main, Browser.class);
		assertEquals(profile.getString("url"),
				shadowOf((android.webkit.WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
		home.findViewById(R.id.guanzhus).performClick();
		// The type extra selects the list: 1 for following and 0 for fans. The relations test
		// later checks these titles.
		assertEquals(1, started(main, RelationsActivity.class).getIntExtra("type", -1));
		home.findViewById(R.id.fensis).performClick();
		assertEquals(0, started(main, RelationsActivity.class).getIntExtra("type", -1));
		Class<?>[] screens = { GoldActivity.class, MyQuestionsActivity.class, MyAnswersActivity.class,
				VotesActivity.class, VotedMeActivity.class, MyCollectActivity.class, MyCommentsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Item positions run one ahead of row indices. Position 1 is the coin row and opens
			// GoldActivity, and positions 2 to 7 follow the count rows in order.
			list.performItemClick(null, i + 1, 0);
			started(main, screens[i]);
		}
	}

	@Test
	public void myPageWithoutFollowingOrFansToastsInsteadOfOpeningTheList() throws Exception {
		// A fresh account follows nobody and has no fans, so both counters lead to a toast
		// instead.
		signIn("QQ_OPENID_NEW", "新人");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = home(main);
		home.findViewById(R.id.guanzhus).performClick();
		assertEquals("还没有关注的好友~", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.fensis).performClick();
		assertEquals("还没有粉丝~", ShadowToast.getTextOfLatestToast());
		// Both taps together must have started no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void myPageSignedOutEndsItsPullAndItsLevelOpensNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no one signed in the fragment is shown directly. executePendingTransactions makes
		// its view exist before findFragmentByTag is used.
		main.switchView("Home", false);
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment page = main.getSupportFragmentManager().findFragmentByTag("Home");
		page.getView().findViewById(R.id.show_level).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		XListView list = listOf(page.getView());
		list.setPullRefreshEnable2(true);// the header as a pull leaves it
		((XListView.IXListViewListener) page).onRefresh();
		String normal = main.getString(R.string.xlistview_header_hint_normal);
		waitFor(() -> normal.equals(text(list.mHeaderView, R.id.xlistview_header_hint_textview)));
	}

	@Test
	public void newAvatarFromTheGalleryIsCroppedUploadedAndShownHereAndInTheMenu() throws Exception {
		// Installs MediaProvider under the media store authority, so saving the cropped image goes
		// to a local file.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		signIn("QQ_OPENID_1001", "小美");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MediaProvider.insert always appends "1", so this is the Uri the app receives. Its output
		// stream is bound to the same file that query reports as _data.
		Uri media = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");// what insert answers
		shadowOf(main.getContentResolver()).registerOutputStream(media,
				new FileOutputStream(MediaProvider.file(main, media)));
		View home = home(main);
		ImageView avatar = (ImageView) home.findViewById(R.id.home_user_pic);
		// Waits until the image loader has nothing pending for the menu avatar and this avatar no
		// longer shows the placeholder resource. Otherwise a late load could replace the new
		// picture after it is set.
		waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(MainActivity.user_pic) == null
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.home_user_pic);// the old avatars are shown
		home.findViewById(R.id.change_user_pic_butt).performClick();
		// Item 0 of the avatar dialog chooses a local picture, which must lead to an
		// ACTION_GET_CONTENT request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);// 选择本地图片
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = new File(main.getFilesDir(), "picked.png");
		// A 400x300 red PNG is written as the picked image, so the crop step has a real file to
		// point at.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// Stands in for the crop activity: it scales the picked file to the outputX/outputY extras
		// the app asked for and returns it as the data extra.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picked.getPath()),
				crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The menu avatar must hold the very same Drawable object as my page, not just an equal
		// picture.
		assertSame(avatar.getDrawable(), MainActivity.user_pic.getDrawable());
		String url = call("/mobile/profile?uid=1001").getString("avatar200");
		// The new avatar200 URL must point into the upload path, and the image served there must
		// be 250 pixels wide.
		assertTrue(url, url.contains("/img/up/"));
		byte[] served = HttpUtil.send("GET", url, null, null, null);
		assertEquals(250, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());

		ShadowToast.reset();// a crop that brings no picture back
		// With a null result intent there is no data bitmap, and the failure toast must follow at
		// once.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals("头像修改失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editedProfileIsSavedAndMyPageReloads() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = home(main);
		home.findViewById(R.id.write).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Robolectric only records the request, so EditInformation is built from that intent to
		// act as the started screen.
		EditInformation edit = Robolectric.buildActivity(EditInformation.class, request.intent).setup().get();
		EditText nick = (EditText) edit.findViewById(R.id.mynick);
		assertEquals("小美", nick.getText().toString());
		// A nickname of only a space is rejected by the screen itself. The toast is checked
		// without waiting.
		nick.setText(" ");
		edit.findViewById(R.id.edit_confirm).performClick();
		assertEquals("请填写用户名.", ShadowToast.getTextOfLatestToast());
		nick.setText("阿紫");// another user's name
		edit.findViewById(R.id.edit_confirm).performClick();
		waitFor(() -> "修改个人信息失败.昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
		// After the server refuses a taken nickname, the edit screen stays open.
		assertFalse(edit.isFinishing());

		nick.setText("小美美");
		edit.findViewById(R.id.my_age).performClick();
		// Item 4 of the age dialog picks the 30-35 range, which later shows in the info line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);// 30-35岁
		edit.findViewById(R.id.edit_confirm).performClick();
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The name on my page has already changed before the result is delivered. Only the info
		// line is awaited after receiveResult.
		assertEquals("小美美", text(home, R.id.home_user_name));
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		waitFor(() -> "混合性肌肤 30-35岁肤龄".equals(text(home, R.id.home_user_info)));
		assertEquals("小美美", call("/mobile/profile?uid=1001").getString("username"));
	}

	@Test
	public void goldShowsTheCoinDetailInYuanbaoAndCoins() throws Exception {
		// This user's account holds 23456 coins. The screen splits them into 2 in the yuanbao
		// field and 3456 in the coin field, while getCoins keeps the full 23456.
		Login.user = new User(call("/mobile/login?type=weibo&sina_uid=2100001002"));// 阿紫, 23456 coins
		Login.mZAccount = new MZAccount(call("/mobile/account"));
		GoldActivity gold = Robolectric.buildActivity(GoldActivity.class).setup().get();
		waitFor(() -> "3456".equals(text(gold, R.id.all_golds_activity_gold)));
		assertEquals("2", text(gold, R.id.totle_yuanbao));
		assertEquals("0", text(gold, R.id.today_golds_activity_gold));
		assertEquals(View.GONE, gold.findViewById(R.id.today_yuanbao).getVisibility());
		assertEquals("3456", text(gold, R.id.other_awards_activity_gold));
		assertEquals(23456, Login.mZAccount.getCoins());

		// Clearing cookies signs the session out. The reply then has no coin keys, and the only
		// check is that the loading dialog still closes.
		HttpUtil.COOKIES.getCookieStore().removeAll();// signed out: the reply holds no coin keys
		Robolectric.buildActivity(GoldActivity.class).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myQuestionsAndCollectsPageAndOpenTheirQuestion() throws Exception {
		signIn("QQ_OPENID_NEW", "新人");
		assertEmpty(open(MyQuestionsActivity.class, null), R.drawable.no_activity_my_questions);
		assertEmpty(open(MyCollectActivity.class, null), R.drawable.no_activity_my_collect);
		int id = 0;
		// Creates 21 questions and collects each one, leaving id on the newest. Newest comes
		// first, so position 1 opens id and position 2 opens id - 1.
		for (int i = 1; i <= 21; i++) {
			id = call("/mobile/ask?content=" + "问题" + i).getInt("id");
			call("/mobile/collect?id=" + id);
		}
		for (Class<? extends Activity> type : new Class[] { MyQuestionsActivity.class, MyCollectActivity.class }) {
			Activity screen = open(type, null);
			if (type == MyQuestionsActivity.class) {
				// Only some screens also go through the offline load-more before paging.
				loadMoreOffline(screen);
			}
			pages(screen, 21);
			assertEquals(String.valueOf(id), opens(screen, 1, QuestionDetailActivity.class));
			assertEquals(String.valueOf(id - 1), opens(screen, 2, QuestionDetailActivity.class));
		}
	}

	@Test
	public void myAnswersVotesAndVotedMePageAndOpenTheirQuestion() throws Exception {
		signIn("QQ_OPENID_NEW", "新人");
		assertEmpty(open(MyAnswersActivity.class, null), R.drawable.no_activity_my_answers);
		assertEmpty(open(VotesActivity.class, null), R.drawable.no_activity_my_votes);
		assertEmpty(open(VotedMeActivity.class, null), R.drawable.no_activity_voted_me);
		// i % 8 + 1 gives question 2 for i = 1 up to 8 for i = 7, then 1 for i = 8. For i = 21 it
		// gives 21 % 8 + 1 = 6, and for i = 20 it gives 5, matching the first two rows.
		for (int i = 1; i <= 21; i++) {// answers on questions 2..8, 1, 2 ...: the last on 6, the one before on 5
			int aid = call("/mobile/answer?id=" + (i % 8 + 1) + "&content=回答" + i).getInt("id");
			call("/mobile/vote?id=" + aid);
		}
		for (Class<? extends Activity> type : new Class[] { MyAnswersActivity.class, VotesActivity.class,
				VotedMeActivity.class }) {
			Activity screen = open(type, null);
			// VotesActivity is paged without the offline load-more first.
			if (type != VotesActivity.class) {
				loadMoreOffline(screen);
			}
			pages(screen, 21);
			assertEquals("6", opens(screen, 1, QuestionDetailActivity.class));
			assertEquals("5", opens(screen, 2, QuestionDetailActivity.class));
		}
	}

	@Test
	public void myCommentsPageAndOpenTheirProduct() throws Exception {
		signIn("QQ_OPENID_NEW", "新人");
		Activity empty = open(MyCommentsActivity.class, null);
		// With no comments the list holds only its empty view.
		assertEquals(1, rows(listOf(empty)));
		listOf(empty).performItemClick(null, 1, 0);// the empty view opens nothing
		assertNull(shadowOf(empty).getNextStartedActivity());
		// i % 4 + 1 gives 21 % 4 + 1 = 2 for the newest comment and 20 % 4 + 1 = 1 for the one
		// before.
		for (int i = 1; i <= 21; i++) {// on products 2, 3, 4, 1, 2 ...: the last on 2, the one before on 1
			call("/mobile/comment?pid=" + (i % 4 + 1) + "&score=8&content=点评" + i);
		}
		Activity screen = open(MyCommentsActivity.class, null);
		loadMoreOffline(screen);
		pages(screen, 21);
		assertEquals("2", opens(screen, 1, ProductDetailActivity.class));
		assertEquals("1", opens(screen, 2, ProductDetailActivity.class));
		// 21 rows fill positions 1 to 21, so position 22 is the footer.
		listOf(screen).performItemClick(null, 22, 0);// the footer opens nothing
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void anotherUsersPageShowsHerProfileTogglesFollowAndOpensHerLists() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		HomeActivity her = openHome("1002", "阿紫");
		assertEquals("干性肌肤 20-24岁肤龄", text(her, R.id.user_info_home_activity));
		assertEquals("1", text(her, R.id.watch_count));
		assertEquals("3", text(her, R.id.follow_count));
		// Her level shows as the home_daren drawable, and the follow button starts as followed
		// because the signed-in user already follows her.
		assertEquals(R.drawable.home_daren, image(her.findViewById(R.id.show_level_home_activity)));
		XListView list = listOf(her.getWindow().getDecorView());
		assertEquals("2", text(row(list, 0), R.id.yuanbao));
		assertEquals("3456", text(row(list, 0), R.id.jinbi));
		ImageView follow = (ImageView) her.findViewById(R.id.follow_home_activity);
		assertEquals(R.drawable.yiguanzhu, image(follow));

		// Unfollowing opens a confirmation dialog first. Only its positive button sends the
		// request.
		follow.performClick();// unfollowing asks first
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", text(her, R.id.follow_count));
		assertEquals(R.drawable.jiaguanzhu, image(follow));
		// The watch field of her profile tells whether the caller follows her. It must go 1, then
		// 0, then 1 across the two taps.
		assertEquals(0, call("/mobile/profile?uid=1002").getInt("watch"));
		follow.performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", text(her, R.id.follow_count));
		assertEquals(R.drawable.yiguanzhu, image(follow));
		assertEquals(1, call("/mobile/profile?uid=1002").getInt("watch"));

		Class<?>[] lists = { MyQuestionsActivity.class, MyAnswersActivity.class, VotesActivity.class,
				VotedMeActivity.class };
		for (int i = 0; i < lists.length; i++) {
			// On her page position 2 opens questions and positions 3 to 5 follow, each passing her
			// uid.
			list.performItemClick(null, i + 2, 0);
			assertEquals("1002", started(her, lists[i]).getStringExtra("uid"));
		}
		list.performItemClick(null, 2, 0);
		Activity questions = next(her, MyQuestionsActivity.class);
		// Her question list is empty until it loads, so the wait is on a first row.
		waitFor(() -> rows(listOf(questions)) > 0);
		assertEquals(2, rows(listOf(questions)));// 阿紫's questions 8 and 3
		assertEquals("8", opens(questions, 1, QuestionDetailActivity.class));

		her.findViewById(R.id.show_level_home_activity).performClick();
		// The level badge here opens the signed-in user's URL, not hers.
		assertEquals(Login.user.getUrl(), started(her, Browser.class).getStringExtra("param_name_url"));
	}

	@Test
	public void officialPageHasFiveRowsAndOwnPageCannotBeFollowed() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		HomeActivity official = openHome("4162", "美妆问答");
		XListView list = listOf(official.getWindow().getDecorView());
		// The official account's page shows 5 rows and hides its info line. Row 4 shows the
		// sixin_but button.
		assertEquals(5, rows(list));
		assertEquals(View.INVISIBLE, official.findViewById(R.id.user_info_home_activity).getVisibility());
		assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.sixin_but).getVisibility());
		list.performItemClick(null, 1, 0);// 官方公告
		assertEquals("4162", started(official, MyQuestionsActivity.class).getStringExtra("uid"));

		HomeActivity own = openHome("1001", "小美");
		// Following one's own page fails with a toast and leaves the follow count at 2.
		own.findViewById(R.id.follow_home_activity).performClick();
		waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", text(own, R.id.follow_count));
	}

	@Test
	public void anotherUsersPageHidesItsLoadingDialogWhenOfflineOrUnanswered() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("uid", "1002")
				.putExtra("userName", "阿紫");
		// netWork is turned off only while the screen is set up, then restored so that later steps
		// reach the server.
		MZApplictation.netWork = false;
		Robolectric.buildActivity(HomeActivity.class, intent).setup();
		MZApplictation.netWork = true;
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Points requests at a port where no server answers. The loading dialog must close after
		// the failed request too.
		System.setProperty("mzwd.server", "http://127.0.0.1:1");// no server answers
		Robolectric.buildActivity(HomeActivity.class, intent).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void relationsToggleFollowPerRowAndOpenThatUsersPage() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		Activity following = openRelations(1);
		assertEquals("关注", text(following, R.id.title_activity_relations));
		assertEquals(2, rows(listOf(following)));
		Activity fans = openRelations(0);
		assertEquals("粉丝", text(fans, R.id.title_activity_relations));
		XListView list = listOf(fans);
		// The fans list shows 1004 first, not followed back, and 1002 second, followed, so their
		// buttons start in opposite states.
		assertEquals(2, rows(list));// 糖糖 (not followed back), then 阿紫 (followed)
		assertEquals(R.drawable.follow, image(followButton(list, 0)));
		assertEquals(R.drawable.followed, image(followButton(list, 1)));

		followButton(list, 0).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.followed, image(followButton(list, 0)));
		followButton(list, 1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.follow, image(followButton(list, 1)));
		// After both taps the server must show 1004 followed and 1002 not.
		assertEquals(1, call("/mobile/profile?uid=1004").getInt("watch"));
		assertEquals(0, call("/mobile/profile?uid=1002").getInt("watch"));

		list.performItemClick(null, 1, 0);
		Intent page = started(fans, HomeActivity.class);
		assertEquals("1004", page.getStringExtra("uid"));
		assertEquals("糖糖", page.getStringExtra("userName"));
	}

	@Test
	public void relationsPageAndShowTheirEmptyViews() throws Exception {
		for (int i = 1; i <= 21; i++) {
			// Each of 21 new accounts follows 1001. The first one also checks its own fans and
			// following lists while they are empty.
			signIn("QQ_OPENID_FAN" + i, "粉丝" + i);
			if (i == 1) {
				assertEmpty(openRelations(0), R.drawable.no_follow);
				assertEmpty(openRelations(1), R.drawable.no_watch);
			}
			call("/mobile/follow?target=1001");
		}
		signIn("QQ_OPENID_1001", "小美");
		Activity fans = openRelations(0);
		loadMoreOffline(fans);
		// 21 new fans plus the 2 that 1001 already had make 23 rows: 20 on the first page and 3
		// after the footer.
		pages(fans, 23);
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Stands for the system's media store as far as MediaStore.Images.Media.insertImage and a query of _data
	 * need; the test hands the resolver the stream of the file (a provider's file descriptor needs java.io opened).
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The provider needs no setup, and returning true marks it as ready.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Maps a media Uri to a file in the app's files directory named by its last path segment,
		 * so the Uri ending in "1" maps to media1.jpg.
		 */
		static File file(Context context, Uri uri) {
			return new File(context.getFilesDir(), "media" + uri.getLastPathSegment() + ".jpg");
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Every insert is given the same id, "1", appended to the target Uri.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns a single row whose _data column is the file path for the queried Uri,
			// whatever projection or selection is passed.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { file(getContext(), uri).getPath() });
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one changed row without storing anything.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deleting removes the backing file and returns 1 only if the file existed and was
			// deleted.
			return file(getContext(), uri).delete() ? 1 : 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	private static JSONObject call(String pathAndQuery) throws Exception {
		// Sends the request under the signed-in user's cookies, as the app does, and parses the
		// whole reply as one JSON object.
		return new JSONObject(HttpUtil.get("http://qa.example" + pathAndQuery, null, null));
	}

	/** Shows my page in MainActivity, as the menu does, and waits for the profile. */
	private static View home(MainActivity main) {
		main.switchView("Home", false);
		main.getSupportFragmentManager().executePendingTransactions();
		View home = main.getSupportFragmentManager().findFragmentByTag("Home").getView();
		// The info line fills only after the profile arrives, so a non-empty line means the page
		// has loaded.
		waitFor(() -> text(home, R.id.home_user_info).length() > 0);
		return home;
	}

	private static HomeActivity openHome(String uid, String userName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				intent.putExtra("uid", uid).putExtra("userName", userName)).setup().get();
		// Same readiness check as home(), using this screen's info view.
		waitFor(() -> text(home, R.id.user_info_home_activity).length() > 0);
		return home;
	}

	private static Activity openRelations(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelationsActivity.class).putExtra("type", type);
		return open(RelationsActivity.class, intent);
	}

	/** Starts a list screen and waits for its first page (or its empty view). */
	private static Activity open(Class<? extends Activity> type, Intent intent) {
		// With no intent given, a plain intent for the class is used.
		Activity screen = Robolectric.buildActivity(type,
				intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
		// The empty view counts as a row, so this wait also ends for empty lists.
		waitFor(() -> rows(listOf(screen)) > 0);
		return screen;
	}

	/** A list of 20 rows a page: the first page, the next one by the footer, which then tells that all is loaded. */
	private static void pages(Activity screen, int total) {
		XListView list = listOf(screen);
		assertEquals(20, rows(list));
		// The footer is taken as the adapter's last item. Clicking it starts the load of page 2.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> rows(list) == total);
		// Once all rows are in, the footer must switch to its "no more" hint.
		assertEquals(screen.getString(R.string.xlistview_footer_hint_nomore),
				text(footer, R.id.xlistview_footer_hint_textview));
	}

	/** A load-more while offline loads nothing; the next one (in pages) must still load page 2. */
	private static void loadMoreOffline(Activity screen) {
		XListView list = listOf(screen);
		loadMoreOffline(list);
		// The offline load-more must leave the first page of 20 rows unchanged.
		assertEquals(20, rows(list));
	}

	/** Taps a row; returns the "id" extra of the screen it starts. */
	private static String opens(Activity screen, int position, Class<?> type) {
		listOf(screen).performItemClick(null, position, 0);
		// Fails with a NullPointerException in started() if the tap started nothing.
		return started(screen, type).getStringExtra("id");
	}

	private static void assertEmpty(Activity screen, int drawable) {
		XListView list = listOf(screen);
		assertEquals(1, rows(list));
		// The single row is the empty view, and its picture is what identifies the list.
		assertEquals(drawable, image(row(list, 0)));
		// Position 1 is the empty view, and tapping it must start nothing.
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity consumes the intent, so each call checks a different start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static XListView listOf(Activity screen) {
		return listOf(screen.getWindow().getDecorView());
	}

	private static XListView listOf(View view) {
		// Depth-first search that returns the first XListView found, or null if the tree has none.
		if (view instanceof XListView) {
			return (XListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			XListView list = listOf(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static View followButton(XListView list, int index) {
		// Finds the row's follow button, whose drawable tells followed from not followed.
		return row(list, index).findViewById(R.id.follow_item_relations);
	}

	private static int image(View view) {
		// Returns the resource id the ImageView's drawable was created from, or 0 if it was not
		// built from a resource.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

}
