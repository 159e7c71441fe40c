/*
 * Covers the trial list and trial pages, applying for a trial, the address form, the user's own
 * trials, the review form, the product and gallery pages and the brand page, all against the
 * server the base class runs. Most tests sign in through signInWithAccount, which also loads the
 * account into Login, then open screens directly or through next. They wait for background replies
 * with waitFor and check both the screens and the server's state through call. Activity results
 * are delivered by hand with receiveResult. Network loss is simulated either by switching
 * MZApplictation.netWork off or by stopping the server.
 */
package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.hers.android.constant.utils.HttpUtil;

import com.obrovel.mzwd.entity.MZAccount;
import com.obrovel.mzwd.entity.MyCommnets;
import com.obrovel.mzwd.util.Constant;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.view.ExpandTabView;
import com.obrovel.mzwd.widget.WheelView;

public class TrialsAndProductsTest extends ServerTestCase {

	/** Signs in and keeps the account as the login screen does (Login.getAcount). */
	private static void signInWithAccount(String openid, String nickname) throws Exception {
		signIn(openid, nickname);
		Login.mZAccount = new MZAccount(call("account", null));
	}

	private static JSONObject call(String path, Map<String, String> params) throws Exception {
		// params may be null, and many calls pass null.
		return new JSONObject(HttpUtil.get("http://qa.example/mobile/" + path, params, null));
	}

	private static int coins() throws Exception {
		// Read fresh from the server on each call, so it reflects charges made by the app.
		return call("account", null).getInt("coins");
	}

	private static void clickRow(ListView list, int i) {
		// List positions count the header views, so data row i sits at the header count plus i;
		// the same value is passed as the row id.
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), position, position);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View popup() {
		// Takes the popup window shown most recently in the application.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return window.getContentView();
	}

	// ------------------------------------------------------------------ 1. TRYFragment

	@Test
	public void trialListOpensTermsTrialAndFinishedProduct() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.switchView("TRY", false);
		// The list exists only once the TRY fragment has its view, so the lookup is checked for
		// null inside the wait.
		waitFor(() -> main.findViewById(R.id.list_view_try) != null && rows(main.findViewById(R.id.list_view_try)) == 4);
		ListView list = main.findViewById(R.id.list_view_try);

		main.findViewById(R.id.process_cluase).performClick();
		Intent terms = shadowOf(main).getNextStartedActivity();
		assertEquals(Browser.class.getName(), terms.getComponent().getClassName());
		assertTrue(terms.getStringExtra("param_name_url").endsWith("/page/terms"));

		clickRow(list, 0);// the trial open for applying comes first
		TrialDetailActivity trial = next(main, TrialDetailActivity.class);
		assertEquals("1", trial.getIntent().getStringExtra("id"));
		clickRow(list, 3);// the finished trial opens its product
		ProductDetailActivity product = next(main, ProductDetailActivity.class);
		// The product page loads its name after opening, so the test waits for it.
		waitFor(() -> "柔雾口红 02".equals(text(product, R.id.product_name_product_detail_activity)));

		// the ended trial's own page: its button opens the product's reviews
		TrialDetailActivity ended = open(TrialDetailActivity.class, new Intent().putExtra("id", "4"));
		waitFor(() -> "柔雾口红 试用".equals(text(ended, R.id.goods_name_trial_detail_activity)));
		ended.findViewById(R.id.apply_button).performClick();
		ProductDetailActivity reviews = next(ended, ProductDetailActivity.class);
		ListView comments = reviews.findViewById(R.id.list_view_product_detail);
		// The ended trial's product has one review.
		waitFor(() -> rows(comments) == 1);
		assertEquals("柔雾口红 02", text(reviews, R.id.product_name_product_detail_activity));
	}

	@Test
	public void trialListPagesPastAnOfflineLoadMoreAndReturnsToItsFirstPage() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		// Copies the first trial under keys 100 to 119 so the list runs past one page of 20.
		Map<Integer, Object> trials = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "trials");
		for (int i = 0; i < 20; i++) {
			trials.put(100 + i, trials.values().iterator().next());// 24 trials
		}
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.switchView("TRY", false);
		waitFor(() -> main.findViewById(R.id.list_view_try) != null && rows(main.findViewById(R.id.list_view_try)) == 20);
		ListView list = main.findViewById(R.id.list_view_try);
		loadMoreOfflineThenOnline(list);// still page 2
		waitFor(() -> rows(list) == 24);
		screen.pause().stop().restart().resume();// back from a trial's page
		// On return the list reloads its first page.
		waitFor(() -> rows(list) == 20);
	}

	// ------------------------------------------------------------------ 2. TrialDetailActivity, CheckQueryActivity

	@Test
	public void applyingPaysTheCoinsTakesTheAddressAndShowsTheProgress() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		TrialDetailActivity trial = open(TrialDetailActivity.class, new Intent().putExtra("id", "1"));
		waitFor(() -> "清透防晒乳SPF50 免费试用".equals(text(trial, R.id.goods_name_trial_detail_activity)));

		trial.findViewById(R.id.apply_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要消耗50个金币。是否确认提交?",
				((TextView) confirm.getWindow().findViewById(R.id.text02_apply_dialog)).getText().toString());
		confirm.getWindow().findViewById(R.id.sure_apply_button).performClick();
		PopActivity pop = next(trial, PopActivity.class);
		// Type 3 is the trial form.
		assertEquals(3, pop.getIntent().getIntExtra(PopActivity.PARAM_NAME_TYPE, 0));
		// 860 minus the 50 shown in the dialog: the coins are charged on confirming, before the
		// address is posted.
		assertEquals(810, coins());
		// The form is prefilled from the saved address.
		waitFor(() -> "王小美".equals(text(pop, R.id.recipients)));
		pop.findViewById(R.id.address_post).performClick();
		waitFor(pop::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Delivering the form's result is what brings up the share dialog.
		shadowOf(trial).receiveResult(pop.getIntent(), shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());

		// the share offered after applying earns coins
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.qq_weibo_caidan_share).performClick();
		waitFor(() -> "分享成功！获得5金币！".equals(ShadowToast.getTextOfLatestToast()));
		// 810 plus the 5 earned by sharing.
		assertEquals(815, coins());

		// the detail reloads: the button now shows the progress, where the address can still change
		waitFor(() -> shadowOf(trial.findViewById(R.id.apply_button).getBackground())
				.getCreatedFromResId() == R.drawable.view_progress);
		trial.findViewById(R.id.apply_button).performClick();
		CheckQueryActivity query = next(trial, CheckQueryActivity.class);
		waitFor(() -> "待审核".equals(text(query, R.id.status_check_query)));
		assertEquals("王小美", text(query, R.id.receiver_check_query));
		query.findViewById(R.id.change_address_check_query).performClick();
		PopActivity change = next(query, PopActivity.class);
		waitFor(() -> "王小美".equals(text(change, R.id.recipients)));
		((EditText) change.findViewById(R.id.recipients)).setText("李小美");
		change.findViewById(R.id.address_post).performClick();
		waitFor(change::isFinishing);
		shadowOf(query).receiveResult(change.getIntent(), shadowOf(change).getResultCode(),
				shadowOf(change).getResultIntent());
		waitFor(() -> "李小美".equals(text(query, R.id.receiver_check_query)));
	}

	@Test
	public void applyingWithoutEnoughCoinsIsRefusedWithTheServersReason() throws Exception {
		signInWithAccount("QQ_OPENID_4162", "美妆问答");// holds no coins
		TrialDetailActivity trial = open(TrialDetailActivity.class, new Intent().putExtra("id", "1"));
		// The button's tag is set only once the detail has loaded, so the tap waits for it.
		waitFor(() -> trial.findViewById(R.id.apply_button).getTag() != null);
		trial.findViewById(R.id.apply_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.sure_apply_button).performClick();
		waitForToast("金币不足");
		// The refusal closes the trial page, and the server keeps no order.
		assertTrue(trial.isFinishing());
		assertEquals(0, call("trial_orders", null).getInt("count"));
	}

	// ------------------------------------------------------------------ 3. PopActivity

	@Test
	public void addressFormRefusesGapsTakesTheWheelsDistrictAndRedeemsGoods() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		PopActivity pop = open(PopActivity.class,
				new Intent().putExtra(PopActivity.PARAM_NAME_TYPE, 1).putExtra(PopActivity.PARAM_NAME_ID, "2"));
		// The postcode appears once the saved address has loaded.
		waitFor(() -> "200030".equals(text(pop, R.id.postcode)));
		EditText receiver = pop.findViewById(R.id.recipients);
		EditText mobile = pop.findViewById(R.id.tel_phone_num);

		receiver.setText("");
		pop.findViewById(R.id.address_post).performClick();
		assertEquals("请填写正确信息", ShadowToast.getTextOfLatestToast());
		receiver.setText("王小美");
		// Ten digits are refused for their length; the eleven set next are accepted on the later
		// post.
		mobile.setText("1380000100");
		pop.findViewById(R.id.address_post).performClick();
		assertEquals("手机号码长度错误", ShadowToast.getTextOfLatestToast());
		mobile.setText("13800001009");
		// Neither refusal closes the form.
		assertFalse(pop.isFinishing());

		pop.findViewById(R.id.tpop2_tv).performClick();
		View wheels = popup();
		((WheelView) wheels.findViewById(R.id.country)).setCurrentItem(2);// 河北
		((WheelView) wheels.findViewById(R.id.city)).setCurrentItem(1);// 唐山市
		((WheelView) wheels.findViewById(R.id.ccity)).setCurrentItem(0);
		wheels.findViewById(R.id.button_ok).performClick();
		// The three wheel choices are joined with hyphens.
		assertEquals("河北-唐山市-路南区", text(pop, R.id.tpop2_tv));

		pop.findViewById(R.id.address_post).performClick();
		waitFor(pop::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Result code 1 marks a successful post.
		assertEquals(1, shadowOf(pop).getResultCode());
		// 860 minus the goods' cost of 300.
		assertEquals(560, coins());
		// The newest order comes first, so index 0 is the one just made.
		JSONObject order = call("mall_orders", null).getJSONArray("list").getJSONObject(0);
		assertEquals("兰朵精华小样", order.getString("title"));
		assertEquals("河北-唐山市-路南区", order.getString("district"));
		assertEquals("13800001009", order.getString("mobile"));
	}

	// ------------------------------------------------------------------ 4. MyFreeUsedActivity

	@Test
	public void myTrialsTabsChangeTheAddressOpenTheTrialAndWriteTheReport() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		Map<String, String> id = new HashMap<String, String>();
		id.put("id", "1");
		// Applying for trial 1 makes a pending order, whose id is kept to compare with the form's
		// id.
		String order = call("apply", id).getString("id");
		MyFreeUsedActivity mine = open(MyFreeUsedActivity.class, new Intent());
		ListView applied = mine.appliedView.findViewById(R.id.al_list);
		// Two rows: the pending order, then one already sent.
		waitFor(() -> rows(applied) == 2);

		row(applied, 0).findViewById(R.id.modify_address).performClick();// waiting for review: address can change
		PopActivity pop = next(mine, PopActivity.class);
		// The form is opened for the order's id, not for the trial's.
		assertEquals(order, pop.getIntent().getStringExtra(PopActivity.PARAM_NAME_ID));
		assertEquals(View.GONE, row(applied, 1).findViewById(R.id.modify_address).getVisibility());// already sent
		clickRow(applied, 1);
		assertEquals("2", next(mine, TrialDetailActivity.class).getIntent().getStringExtra("id"));

		mine.findViewById(R.id.daitijiao).performClick();
		ListView pending = mine.pendingSubmitView.findViewById(R.id.al_list);
		waitFor(() -> rows(pending) == 1 && row(pending, 0).findViewById(R.id.t2_post_report) != null);// not the placeholder
		row(pending, 0).findViewById(R.id.t2_post_report).performClick();
		DianPingActivity report = next(mine, DianPingActivity.class);
		// The report carries the product id as pid and the trial id as tid.
		assertEquals("1", report.getIntent().getStringExtra("pid"));
		assertEquals("2", report.getIntent().getStringExtra("tid"));
	}

	@Test
	public void myTrialsCloseTheirDialogWhenTheFirstLoadFails() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		// With the network off, the first load fails and its loading dialog must already be
		// closed.
		MZApplictation.netWork = false;
		MyFreeUsedActivity mine = open(MyFreeUsedActivity.class, new Intent());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MZApplictation.netWork = true;
		// The server is stopped, so the next tab's request gets no answer and its dialog must
		// close anyway.
		server.stop();// the next tab's first load gets no answer
		mine.findViewById(R.id.daitijiao).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	// ------------------------------------------------------------------ 5. DianPingActivity

	/** Answers the gallery's picture address with the file it stands for, as the media store does. */
	private static void mediaStoreHolds(final File picture) {
		// Every query on the media authority returns one row whose DATA column holds the file's
		// path; the write methods change nothing.
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { picture.getAbsolutePath() });
				return cursor;
			}

			public String getType(Uri uri) {
				return "image/png";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	@Test
	public void reportWithStarsVoicePhotoAndWeiboSyncEarnsItsReward() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		DianPingActivity dp = open(DianPingActivity.class, new Intent().putExtra("pid", "1").putExtra("tid", "2")
				.putExtra("title", "水润保湿精华 试用"));

		((RatingBar) dp.findViewById(R.id.room_ratingbar)).setRating(4);
		// The voice button is expected to fill in this text; the property is cleared in finally so
		// other tests never see it.
		System.setProperty("stub.speech.text", "用了两周，保湿效果很好，不闷痘。");
		try {
			dp.findViewById(R.id.voice_button_activity_questioning).performClick();
			waitFor(() -> text(dp, R.id.content_activity_questioning).length() > 0);
		} finally {
			System.clearProperty("stub.speech.text");
		}
		assertEquals("用了两周，保湿效果很好，不闷痘。", text(dp, R.id.content_activity_questioning));

		File picture = new File(dp.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 200 by 300 PNG in the cache directory serves as the chosen picture.
			Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		mediaStoreHolds(picture);
		dp.findViewById(R.id.camera_button_activity_questioning).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();// 从相册选择
		waitFor(() -> shadowOf(dp).peekNextStartedActivity() != null);
		Intent pick = shadowOf(dp).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The gallery answers with a media address, which the registered provider resolves to the
		// PNG.
		shadowOf(dp).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The app copies the picture into questionPost.jpg under POST_CACHE_DIR.
		waitFor(() -> new File(Constant.POST_CACHE_DIR + "questionPost.jpg").length() > 0);
		assertEquals(View.VISIBLE, dp.findViewById(R.id.image_layout_activity_questioning).getVisibility());

		dp.findViewById(R.id.sina_button_activity_questioning).performClick();// not bound yet: bind first
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));

		dp.findViewById(R.id.submit_button_activity_questioning).performClick();
		waitFor(dp::isFinishing);
		assertTrue(ShadowToast.showedToast("点评成功,坐等回答吧~"));
		assertTrue(ShadowToast.showedToast("新浪微博同步成功~"));
		waitFor(() -> ShadowToast.showedToast("腾讯微博同步成功~"));// signed in with QQ: synced there too
		assertEquals(1, shadowOf(dp).getResultCode());
		// The result intent carries a reward of 5.
		assertEquals(5, shadowOf(dp).getResultIntent().getIntExtra("reward", 0));

		Map<String, String> done = new HashMap<String, String>();
		done.put("type", "3");
		JSONObject reported = call("trial_orders", done).getJSONArray("list").getJSONObject(0);
		assertEquals(8, reported.getInt("score"));
		Map<String, String> product = new HashMap<String, String>();
		product.put("id", "1");
		JSONObject mine = call("brand_product", product).getJSONArray("comments").getJSONObject(1);// after the highlighted
		assertEquals("1001", mine.getString("uid"));
		assertEquals(1, mine.getJSONArray("pics").length());
	}

	@Test
	public void reviewWithoutTextOrStarsIsRefused() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		DianPingActivity dp = open(DianPingActivity.class, new Intent().putExtra("pid", "1"));
		dp.findViewById(R.id.submit_button_activity_questioning).performClick();
		// With no text, the text check refuses first.
		assertEquals("内容必须大于15个字~", ShadowToast.getTextOfLatestToast());
		((EditText) dp.findViewById(R.id.content_activity_questioning)).setText("保湿效果很好，推荐购买");
		// With some text typed, the refusal moves on to the missing stars.
		dp.findViewById(R.id.submit_button_activity_questioning).performClick();
		assertEquals("你还没有点亮星星！", ShadowToast.getTextOfLatestToast());
		assertFalse(dp.isFinishing());
		Map<String, String> product = new HashMap<String, String>();
		product.put("id", "1");
		// Nothing was posted, so the comment count stays 2.
		assertEquals("2", call("brand_product", product).getString("comment_count"));
	}

	// ------------------------------------------------------------------ 6. ProductDetailActivity, GalleryUrlActivity

	/** Signs in as 1001, reports on trial 2 (product 1), and opens that product from the reported tab of my trials. */
	private ProductDetailActivity openMyReportedProduct() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		Map<String, String> report = new HashMap<String, String>();
		report.put("pid", "1");
		report.put("tid", "2");
		report.put("score", "8");
		report.put("content", "试用报告：保湿很好");
		// Status 0 means the server accepted the report.
		assertEquals(0, call("comment", report).getInt("status"));
		MyFreeUsedActivity mine = open(MyFreeUsedActivity.class, new Intent());
		mine.findViewById(R.id.yitijiao).performClick();
		ListView submitted = mine.submittedView.findViewById(R.id.al_list);
		// The tab shows a placeholder ImageView until its rows arrive.
		waitFor(() -> rows(submitted) == 1 && !(row(submitted, 0) instanceof android.widget.ImageView));
		clickRow(submitted, 0);
		ProductDetailActivity product = next(mine, ProductDetailActivity.class);
		ListView list = product.findViewById(R.id.list_view_product_detail);
		// Three rows: the highlighted review, this user's, then the other user's.
		waitFor(() -> rows(list) == 3);
		return product;
	}

	@Test
	public void productPageLikesDeletesMyReviewSharesAndWritesTheTrialsReview() throws Exception {
		ProductDetailActivity product = openMyReportedProduct();
		ListView list = product.findViewById(R.id.list_view_product_detail);
		assertEquals("水润保湿精华", text(product, R.id.product_name_product_detail_activity));
		// highlighted first, then the newest: mine, then 糖糖's
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.delete_button).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.delete_button).getVisibility());

		row(list, 2).findViewById(R.id.vote_product_detail).performClick();
		// The like count goes from 0 to 1, and the second tap below takes it back to 0.
		waitFor(() -> "1".equals(((TextView) row(list, 2).findViewById(R.id.vote_product_detail)).getText().toString()));
		row(list, 2).findViewById(R.id.vote_product_detail).performClick();// a second like takes it back
		waitFor(() -> "0".equals(((TextView) row(list, 2).findViewById(R.id.vote_product_detail)).getText().toString()));

		row(list, 1).findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete asks first; after it, two rows remain and the server's count drops from 3 to
		// 2.
		waitFor(() -> rows(list) == 2);
		Map<String, String> id = new HashMap<String, String>();
		id.put("id", "1");
		assertEquals("2", call("brand_product", id).getString("comment_count"));

		product.findViewById(R.id.share_button_activity_product_detail).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_button_share_dialog).performClick();
		waitForToast("分享成功");

		product.findViewById(R.id.share_button_activity_product_detail).performClick();
		// The share dialog's comment button opens the review form with the product and the trial
		// it came from.
		ShadowDialog.getLatestDialog().findViewById(R.id.comment_button_share_dialog).performClick();
		DianPingActivity review = next(product, DianPingActivity.class);
		assertEquals("1", review.getIntent().getStringExtra("pid"));
		assertEquals("2", review.getIntent().getStringExtra("tid"));// the trial it was opened from
	}

	@Test
	public void reviewPicturesSwipeCountAndDownloadTheOneShown() throws Exception {
		ProductDetailActivity product = openMyReportedProduct();
		ListView list = product.findViewById(R.id.list_view_product_detail);
		row(list, 0).findViewById(R.id.pic01_item_product_detail).performClick();
		GalleryUrlActivity gallery = next(product, GalleryUrlActivity.class);
		// The first picture of the highlighted review opens the gallery at 1 of its 2 pictures.
		assertEquals("1/2", text(gallery, R.id.page_number_gallery));

		((android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewer)).setCurrentItem(1);
		waitFor(() -> "2/2".equals(text(gallery, R.id.page_number_gallery)));
		gallery.findViewById(R.id.image_down_load_button).performClick();
		// The wait accepts any toast starting with the save prefix, so a failed save shows up in
		// the assert below instead of as a timeout.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("保存"));
		// The saved file is named mzwd_ plus the picture's file name.
		File saved = new File(Constant.IMAGE_DOWN_DIR + "/mzwd_product1.png");
		assertEquals("保存成功~" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void reviewsComeTwentyAPageUntilTheLastAndARefreshStartsOver() throws Exception {
		signInWithAccount("QQ_OPENID_1003", "林医生");
		Map<String, String> review = new HashMap<String, String>();
		review.put("pid", "4");
		review.put("score", "6");
		// 23 reviews on product 4, so the first page holds 20 and the second holds 3.
		for (int i = 1; i <= 23; i++) {
			review.put("content", "第" + i + "条点评");
			call("comment", review);
		}
		ProductDetailActivity product = open(ProductDetailActivity.class, new Intent().putExtra("id", "4"));
		ListView list = product.findViewById(R.id.list_view_product_detail);
		waitFor(() -> rows(list) == 20);
		MZApplictation.netWork = false;// a load-more offline fails: the next one still asks for page 2
		product.onLoadMore();
		MZApplictation.netWork = true;
		// The footer is the adapter's last item; tapping it loads the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.performClick();
		waitFor(() -> rows(list) == 23);
		// After the last page, the footer shows the no-more hint.
		assertEquals(product.getString(R.string.xlistview_footer_hint_nomore), hint.getText().toString());
		// A refresh starts again at page 1 and restores the normal hint.
		product.onRefresh();
		waitFor(() -> rows(list) == 20);
		assertEquals(product.getString(R.string.xlistview_footer_hint_normal), hint.getText().toString());
	}

	@Test
	public void productPageWithNoAnswerClosesItsSpinner() throws Exception {
		// With the server stopped, the product's first load fails, and its spinner must close
		// anyway.
		server.stop();
		open(ProductDetailActivity.class, new Intent().putExtra("id", "1"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDownloadCutShortLeavesNoFileBehind() throws Exception {
		// A loopback socket on a free port, with a backlog of 1, serves a single connection.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = cut.accept()) {// promises 1000 bytes, sends 10 and drops the line
					// The request is read once and not parsed.
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
				} catch (IOException e) {
				}
			}).start();
			GalleryUrlActivity gallery = open(GalleryUrlActivity.class, new Intent().putExtra("urls",
					new String[] { "http://127.0.0.1:" + cut.getLocalPort() + "/img/cut.png" }));
			gallery.findViewById(R.id.image_down_load_button).performClick();
			waitForToast("保存失败~");
			// The partial file is removed, so no file named after the picture is left.
			assertFalse(new File(Constant.IMAGE_DOWN_DIR + "/mzwd_cut.png").exists());
		}
	}

	// ------------------------------------------------------------------ 7. ExpandTabViewActivity

	@Test
	public void brandFromAQuestionListsItsProductsByOrderAndCategory() throws Exception {
		signInWithAccount("QQ_OPENID_1001", "小美");
		QuestionDetailActivity question = open(QuestionDetailActivity.class, new Intent().putExtra("id", "1"));
		final TextView[] content = new TextView[1];
		// A one-element array holds the match, because the lambda can only capture effectively
		// final variables.
		waitFor(() -> {
			content[0] = (TextView) findText(question.getWindow().getDecorView(), "兰朵");
			return content[0] != null;
		});
		Spanned spanned = (Spanned) content[0].getText();
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		// The first link in the question's text opens the brand page.
		links[0].onClick(content[0]);
		ExpandTabViewActivity brand = next(question, ExpandTabViewActivity.class);
		ListView list = brand.findViewById(R.id.ex_list);
		// The brand has three products.
		waitFor(() -> rows(list) == 3);
		assertEquals("水润保湿精华", name(list, 0));

		ExpandTabView tabs = brand.findViewById(R.id.expandtab_view);
		// The second tab chooses the order of the list.
		tabs.getChildAt(1).performClick();
		ListView orders = popup().findViewById(R.id.listView);
		orders.performItemClick(null, 1, 1);// 评分最高
		waitFor(() -> "清透防晒乳SPF50".equals(name(list, 0)));
		// The chosen order becomes the tab's title.
		assertEquals("评分最高", tabs.getTitle(1));

		tabs.getChildAt(0).performClick();
		View categories = popup();
		ListView groups = categories.findViewById(R.id.listView);
		// Categories are two lists: a group is picked first, then one of its subcategories.
		groups.performItemClick(null, 1, 1);// 彩妆
		ListView subs = categories.findViewById(R.id.listView2);
		subs.performItemClick(null, 0, 0);// 口红
		waitFor(() -> rows(list) == 1);
		assertEquals("口红", tabs.getTitle(0));
		clickRow(list, 0);
		ProductDetailActivity product = next(brand, ProductDetailActivity.class);
		// The product page gets the row's product id.
		assertEquals("3", product.getIntent().getStringExtra("id"));
	}

	@Test
	public void brandWithNoAnswerClosesItsSpinnerAndBackLeaves() throws Exception {
		server.stop();
		ExpandTabViewActivity brand = open(ExpandTabViewActivity.class, new Intent().putExtra("name", "兰朵"));
		// With the server stopped, the brand's first load fails and its spinner must close.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		brand.onBackPressed();
		assertTrue(brand.isFinishing());
	}

	private static String name(ListView list, int i) {
		// Adapter positions include the header views, so data row i is read at the header count
		// plus i.
		return ((MyCommnets) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getName();
	}

	/** The first TextView under v whose text holds the given words. */
	private static View findText(View v, String words) {
		// Searches depth first and returns the first match in child order; unlike the visibility
		// check in StartApp, hidden views match too.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), words);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
