/*
 * Exercises the question and system-message detail screens from end to end. Each test signs in,
 * seeds or reads data through direct server calls, and opens QuestionDetailActivity or
 * SystemDetailActivity with an id. It then drives taps on rows, option dialogs, eggs and share
 * buttons, and checks both the list on screen and what the server has stored. Answering spans two
 * screens: answer() records the detail screen and the request it started, and publish() later
 * hands AnswerActivity's result back to that screen. Row helpers add the offset of the two head
 * rows to every list position.
 */
package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.hers.android.constant.utils.HttpUtil;

import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.view.EggView;
import com.obrovel.mzwd.view.XListView;
import com.obrovel.mzwd.wxapi.WXEntryActivity;

public class QuestionDetailTest extends ServerTestCase {

	@Test
	public void questionDetailLoadsAnswersPageByPage() throws Exception {
		signIn("QQ_OPENID_1003", "林医生");
		// Twenty-one answers fill one page of twenty plus one more, so the first load shows 20 and
		// the footer brings exactly one on the second page.
		for (int i = 1; i <= 21; i++) {
			call("answer", "id", "2", "aid", "0", "content", "回答" + i);
		}
		// The null third argument leaves out the "system" extra that the system-message screen is
		// opened with.
		QuestionDetailActivity detail = open(QuestionDetailActivity.class, "2", null);
		assertTrue(text(detail, R.id.question_head_view_question_detail).startsWith("学生党求平价好用的"));
		assertEquals("全部回答(21)", text(detail, R.id.comment_number_head_view_question_detail));
		// Only the first page is in the adapter before the footer is tapped.
		assertEquals(20, answers(detail));
		footer(detail).performClick();
		// waitFor keeps running the main looper until the second page's reply has been applied to
		// the adapter.
		waitFor(() -> answers(detail) == 21);
		// Index 20 is the twenty-first answer, so the new page is appended below the first and
		// answers run oldest first.
		assertEquals("回答21", rowText(detail, 20, R.id.comment01_question_detail));
		footer(detail).performClick();// everything is loaded: no third page
		// No change is expected here, so a waitFor could only time out; a fixed second of looper
		// time gives any stray reply the chance to land before the count is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(21, answers(detail));

		// For an id the server holds no question for, the screen switches to its deleted view.
		QuestionDetailActivity gone = open(QuestionDetailActivity.class, "999", null);
		assertTrue(gone.findViewById(R.id.deleted_question_detail).isShown());
	}

	@Test
	public void answeringShowsTheNewAnswerAndTheFirstAnswerEarnsAnEgg() throws Exception {
		signIn("QQ_OPENID_1003", "林医生");
		QuestionDetailActivity detail = open(QuestionDetailActivity.class, "2", null);
		// Question 2 starts with no answers, so the list holds only the "no answer" picture, which
		// answers() counts as 0.
		assertEquals(0, answers(detail));
		detail.findViewById(R.id.answer_button_activity_question_detail).performClick();
		// The answer button starts AnswerActivity for a result; answer() builds it and remembers
		// this screen for publish().
		AnswerActivity answer = answer(detail);
		((EditText) answer.findViewById(R.id.content_answer_activity)).setText("  ");
		answer.findViewById(R.id.publish_button_activity_answer).performClick();
		// Text of only spaces is refused with a toast, and the answer screen stays open for
		// another try.
		assertEquals("回答内容不能为空~", ShadowToast.getTextOfLatestToast());
		assertFalse(answer.isFinishing());
		// This is the account's first answer on question 2, and its fourth in all.
		publish(answer, "试试这款清爽的防晒乳");
		waitFor(() -> answers(detail) == 1);
		assertEquals("试试这款清爽的防晒乳", rowText(detail, 0, R.id.comment01_question_detail));
		// Worked: 5202 minus the 2 for answering means the account held 5200 before.
		assertEquals(5202, coinsOf("1003"));// 2 coins for answering, the egg still closed

		// The coin egg earned by the first answer on a question is appended as the root layout's
		// last child.
		EggView egg = egg(detail);
		egg.performClick();
		// Opening the coin egg pays 10: 5202 becomes 5212.
		waitFor(() -> coinsOf("1003") == 5212);
		View opened = egg.findViewById(R.id.cai_dan02_layout);
		// The opened layout takes clicks only once the egg has set its listener, so the test waits
		// for the listener rather than clicking at once.
		waitFor(() -> shadowOf(opened).getOnClickListener() != null);
		opened.performClick();
		// Clicking the opened egg removes it from the root layout, so egg() finds nothing.
		assertEquals(null, egg(detail));

		// 林医生's fifth answer holds a goods egg; opening it makes an egg order
		detail.findViewById(R.id.answer_button_activity_question_detail).performClick();
		// The account's fifth answer, the one that carries the goods egg.
		publish(answer(detail), "再补充一句");
		waitFor(() -> answers(detail) == 2);
		EggView goods = egg(detail);
		goods.performClick();
		View prize = goods.findViewById(R.id.cai_dan03_layout);
		// Same wait as for the coin egg: the prize layout gets its click listener only after the
		// egg opens.
		waitFor(() -> shadowOf(prize).getOnClickListener() != null);
		prize.performClick();
		// The prize opens PopActivity for a result under EggView.CAIDAN_GOODS_REQUESTCODE, with
		// type 2 and the id of the egg order the server has just stored.
		IntentForResult pop = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(PopActivity.class.getName(), pop.intent.getComponent().getClassName());
		assertEquals(EggView.CAIDAN_GOODS_REQUESTCODE, pop.requestCode);
		assertEquals(2, pop.intent.getIntExtra("param_name_type", 0));
		// The intent's id must match the first order the server lists for this account.
		JSONObject order = call("egg_orders").getJSONArray("list").getJSONObject(0);
		assertEquals(order.getString("id"), pop.intent.getStringExtra("param_name_id"));
		assertEquals("美妆蛋", order.getString("title"));

		// the sixth: no egg
		detail.findViewById(R.id.answer_button_activity_question_detail).performClick();
		// The sixth answer earns neither egg, so no EggView is added.
		publish(answer(detail), "第三句");
		waitFor(() -> answers(detail) == 3);
		assertEquals(null, egg(detail));

		// The server's count includes all three answers published through the screen.
		assertEquals(3, call("question", "id", "2").getInt("answers"));
		// message() moves the session to account 2100001004, so this check comes after all screen
		// steps; that account's type 1 message carries the last answer's text.
		assertEquals("第三句", message("2100001004", 1).getJSONObject("content").getString("answer"));
	}

	@Test
	public void anAnswerWinningACoinAndAGoodsEggShowsBothAndClosesBoth() throws Exception {
		signIn("QQ_OPENID_1003", "林医生");
		// Posted straight to the server on question 1, so the next answer on question 2 is both
		// the account's fifth and its first there.
		call("answer", "id", "1", "aid", "0", "content", "再补充");// the fourth answer
		QuestionDetailActivity detail = open(QuestionDetailActivity.class, "2", null);
		detail.findViewById(R.id.answer_button_activity_question_detail).performClick();
		// One answer earns both eggs: the coin egg for the first answer on this question and the
		// goods egg for the fifth in all.
		publish(answer(detail), "试试这款");// the first answer here, and the fifth: both eggs
		ViewGroup root = (ViewGroup) detail.findViewById(R.id.root_layout);
		// Both eggs are children of the root layout: the coin egg second to last, the goods egg
		// last.
		EggView coins = (EggView) root.getChildAt(root.getChildCount() - 2), goods = egg(detail);
		// The eggs become visible only once the answer's reply has been handled, so the test waits
		// for both.
		waitFor(() -> coins.getVisibility() == View.VISIBLE && goods.getVisibility() == View.VISIBLE);
		goods.performClick();
		View prize = goods.findViewById(R.id.cai_dan03_layout);
		waitFor(() -> shadowOf(prize).getOnClickListener() != null);
		prize.performClick();
		// Closing the goods prize removes only that egg, which leaves the coin egg as the root's
		// last child.
		assertEquals(coins, egg(detail));
		coins.performClick();// already opened with the goods egg
		// One click is enough here; no opened layout has to be clicked before the egg goes.
		waitFor(() -> egg(detail) == null);
	}

	@Test
	public void shareAndCollectBeforeTheQuestionLoadsDoNotFail() throws Exception {
		signIn("QQ_OPENID_1003", "林医生");
		// With the network flag off, both screens are built without loading, so share and collect
		// run before any question data exists.
		MZApplictation.netWork = false;
		QuestionDetailActivity detail = open(QuestionDetailActivity.class, "1", null);
		SystemDetailActivity system = open(SystemDetailActivity.class, "90", "ok");
		MZApplictation.netWork = true;
		// Clearing the recorded dialogs lets the next check see only a dialog that the share tap
		// itself opens.
		ShadowDialog.reset();
		detail.findViewById(R.id.share_button_activity_question_detail).performClick();
		assertEquals(null, ShadowDialog.getLatestDialog());// nothing to share yet
		detail.findViewById(R.id.collect_button_activity_question_detail).performClick();
		waitForToast("收藏成功！");
		// SystemDetailActivity reuses the question screen's button ids; with nothing loaded, its
		// share panel stays hidden.
		system.findViewById(R.id.share_button_activity_question_detail).performClick();
		assertEquals(View.GONE, system.findViewById(R.id.share_option_view).getVisibility());
		// Without this reset, the earlier identical toast would satisfy the next waitForToast at
		// once.
		ShadowToast.reset();
		system.findViewById(R.id.collect_button_activity_question_detail).performClick();
		waitForToast("收藏成功！");

		// a server that answers a web page instead of the message
		System.setProperty("mzwd.server", System.getProperty("mzwd.server") + "/mobile/sharequestion?to=");
		// Against that reply the screen still opens, and its list holds no answer rows.
		assertEquals(0, answers(open(SystemDetailActivity.class, "90", "ok")));
	}

	@Test
	public void aRecycledAnswerRowKeepsNoSkinOrAgeOfTheAnswerBefore() throws Exception {
		signIn("QQ_OPENID_NEW", "新人");// no skin type or age given yet
		// This profile-less user's answers go last on question 1 and on system message 90.
		call("answer", "id", "1", "aid", "0", "content", "同问");
		call("answer", "id", "90", "aid", "0", "content", "收到");
		// The same check runs on both screens.
		for (Activity detail : new Activity[] { open(QuestionDetailActivity.class, "1", null),
				open(SystemDetailActivity.class, "90", "ok") }) {
			View recycled = row(detail, 0);// an answer of a user with her skin type and age
			assertTrue(text(recycled, R.id.detail02_age).startsWith("肌龄"));
			// Position answers+1 is the last answer row, because answers start at position 2: with
			// 4 answers they fill positions 2 to 5. Passing row 0's view as the view to reuse
			// makes the adapter refill a view that already shows an age and a skin type, which it
			// must clear for this user.
			View row = listView(detail).getAdapter().getView(answers(detail) + 1, recycled, listView(detail));// the new one
			assertEquals("", text(row, R.id.detail02_age));
			assertEquals(null, ((ImageView) row.findViewById(R.id.detail02_akin)).getDrawable());
		}
	}

	@Test
	public void replyingToAnAnswerShowsTheRepliedAnswerAndTellsItsAuthor() throws Exception {
		signIn("QQ_OPENID_1003", "林医生");
		QuestionDetailActivity detail = open(QuestionDetailActivity.class, "1", null);
		// An answer's comment button starts AnswerActivity as a reply to that answer.
		row(detail, 0).findViewById(R.id.comment_button_question_detail).performClick();
		publish(answer(detail), "一天两次");
		// Question 1 starts with three answers, so the reply makes four.
		waitFor(() -> answers(detail) == 4);
		// The reply's row quotes the replied answer, author name and text, in comment02.
		assertEquals("阿紫: T区用控油的，两颊加一层保湿精华就好，兰朵的精华我在用，挺保湿。",
				rowText(detail, 3, R.id.comment02_question_detail));

		// Account 2100001002 gets a type 2 message that carries the reply's text.
		JSONObject reply = message("2100001002", 2);
		assertEquals("一天两次", reply.getJSONObject("content").getString("reply"));
	}

	@Test
	public void voteCollectAndReportAnAnswer() throws Exception {
		signIn("QQ_OPENID_1003", "林医生");
		QuestionDetailActivity detail = open(QuestionDetailActivity.class, "1", null);
		// This account has already voted for answer 0, so the row's button takes the vote back and
		// the count drops to 1.
		row(detail, 0).findViewById(R.id.praise_button_question_detail).performClick();
		waitForToast("取消赞成功！");
		assertEquals("1", rowText(detail, 0, R.id.praise_number_question_detail));
		// Reset so that an earlier toast cannot satisfy the next wait.
		ShadowToast.reset();
		// The option dialog's praise button votes again, bringing the count back to 2 on screen
		// and on the server.
		option(detail, 0, R.id.praise_button_comment_option);
		waitForToast("赞成功！");
		assertEquals("2", rowText(detail, 0, R.id.praise_number_question_detail));
		assertEquals("2", call("question", "id", "1").getJSONArray("answerlist").getJSONObject(0).getString("votes"));

		ShadowToast.reset();
		// Collect toggles: the first tap stores collect "1", the second sets it back to "0".
		detail.findViewById(R.id.collect_button_activity_question_detail).performClick();
		waitForToast("收藏成功！");
		assertEquals("1", call("question", "id", "1").getString("collect"));
		ShadowToast.reset();
		detail.findViewById(R.id.collect_button_activity_question_detail).performClick();
		waitForToast("取消收藏！");
		assertEquals("0", call("question", "id", "1").getString("collect"));

		ShadowToast.reset();
		// The report goes to the second answer, and the server counts one report on it.
		option(detail, 1, R.id.report_button_comment_option);
		waitForToast("举报成功，受理后+5金币！");
		assertEquals(1, call("question", "id", "1").getJSONArray("answerlist").getJSONObject(1).getInt("report"));
		// A second report of the same answer is refused; the toast is read at once, without
		// waitFor, so it must appear during the tap itself.
		option(detail, 1, R.id.report_button_comment_option);
		assertEquals("该回答已经被举报过了~", ShadowToast.getTextOfLatestToast());

		// Account 2100001002 has a type 3 message after these actions.
		assertNotNull(message("2100001002", 3));
	}

	@Test
	public void theAskerSetsTheBestAnswerAndDeletesAnAnswerAndTheQuestion() throws Exception {
		// This account sees the delete button for question 1 as a whole.
		signIn("QQ_OPENID_1001", "小美");
		QuestionDetailActivity detail = open(QuestionDetailActivity.class, "1", null);
		assertTrue(detail.findViewById(R.id.delete_button_activity_question_detail).isShown());
		// Row 2 is this account's own answer, which it cannot accept.
		option(detail, 2, R.id.accept_button_comment_option);
		waitForToast("不能采纳自己的回答");
		ShadowToast.reset();
		// Accepting row 1 moves that answer to the top: row 0 then shows its author and the
		// best-answer icon.
		option(detail, 1, R.id.accept_button_comment_option);
		waitForToast("采纳成功！");
		assertEquals("林医生", rowText(detail, 0, R.id.user_name01_question_detail));
		assertTrue(row(detail, 0).findViewById(R.id.best_answer_icon_question_detail).getVisibility() == View.VISIBLE);
		ShadowToast.reset();
		// Accepting the best answer again takes the choice back.
		option(detail, 0, R.id.accept_button_comment_option);// taken back
		waitForToast("取消最佳答案成功！");

		// Row 0 is another user's answer, so its delete link is hidden; row 2, this user's own,
		// can be deleted.
		assertEquals(View.GONE, row(detail, 0).findViewById(R.id.delete_question_detail).getVisibility());
		row(detail, 2).findViewById(R.id.delete_question_detail).performClick();
		// confirm() presses the positive button of the AlertDialog that the delete tap opened.
		confirm();
		waitFor(() -> answers(detail) == 2);
		assertEquals(2, call("question", "id", "1").getInt("answers"));

		// Deleting the question finishes the screen with result code 1 and sets the question's
		// status to 1 on the server.
		detail.findViewById(R.id.delete_button_activity_question_detail).performClick();
		confirm();
		waitFor(detail::isFinishing);
		assertEquals(1, shadowOf(detail).getResultCode());
		assertEquals(1, call("question", "id", "1").getInt("status"));
		// Account 1003 then has a type 8 message that mentions 20 coins.
		assertTrue(message("QQ_OPENID_1003", 8).getJSONObject("content").getString("content").contains("20金币"));
	}

	@Test
	public void sharingAndThePictureOfAQuestion() throws Exception {
		signIn("QQ_OPENID_1001", "小美");
		QuestionDetailActivity detail = open(QuestionDetailActivity.class, "3", null);
		// The head picture opens GalleryUrlActivity with the question's image urls.
		detail.findViewById(R.id.image_view_head_view_question_detail).performClick();
		GalleryUrlActivity gallery = next(detail, GalleryUrlActivity.class);
		assertTrue(gallery.urls[0].endsWith("/img/show1.png"));

		// share() opens the share dialog, taps one target and checks that the dialog has closed.
		share(detail, R.id.weixin_share_option);
		Intent wx = shadowOf(detail).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		share(detail, R.id.sina_share_option);
		// the phone's picture store, which QQ's share takes its picture from
		ContentResolver resolver = detail.getContentResolver();
		// QQ sharing inserts the picture into MediaStore, so the resolver is prepared to answer
		// for row 1 of the external images table.
		Uri picture = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
		// The next insert returns id 1, which matches the uri registered below.
		shadowOf(resolver).setNextDatabaseIdForInserts(1);
		// Writes to that uri go into an in-memory buffer.
		shadowOf(resolver).registerOutputStream(picture, new ByteArrayOutputStream());
		// A query on the uri returns a cursor whose every column is at index 0 and holds a file
		// path, so the inserted picture's path can be read back.
		shadowOf(resolver).setCursor(picture, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return "/sdcard/Pictures/1.jpg";
			}
		});
		share(detail, R.id.qq_button_share_option);
		waitForToast("分享成功");
	}

	@Test
	public void systemMessageDetailWithItsAnswersAndActions() throws Exception {
		signIn("QQ_OPENID_1003", "林医生");
		// The type 4 message carries the system message's id in its qid field.
		String id = message("QQ_OPENID_1003", 4).getString("qid");
		SystemDetailActivity detail = open(SystemDetailActivity.class, id, "ok");
		assertEquals("系统消息", text(detail, R.id.system_detail_title));
		// The system message starts with one answer.
		assertEquals(1, answers(detail));

		// The screen's own reply button starts AnswerActivity with is_system set to "yes".
		detail.findViewById(R.id.system_huifu).performClick();
		AnswerActivity answer = answer(detail);
		assertEquals("yes", answer.getIntent().getStringExtra("is_system"));
		publish(answer, "谢谢官方");
		waitFor(() -> answers(detail) == 2);
		// An item click at position 3 picks row 1; this screen's option buttons are then found on
		// the activity rather than in a dialog.
		listView(detail).performItemClick(row(detail, 1), 3, 0);
		detail.findViewById(R.id.answer_button_comment_option).performClick();
		publish(answer(detail), "补充");
		waitFor(() -> answers(detail) == 3);
		// The reply to row 1 appears in row 2, quoting that answer in comment02.
		assertEquals("林医生: 谢谢官方", rowText(detail, 2, R.id.comment02_question_detail));

		// 林医生's fifth answer holds a goods egg
		detail.findViewById(R.id.cai_dan).performClick();
		// On this screen the egg and its prize layout are found by id on the activity.
		View prize = detail.findViewById(R.id.cai_dan03_layout);
		waitFor(() -> shadowOf(prize).getOnClickListener() != null);
		prize.performClick();
		// Here the prize starts PopActivity with a plain startActivity, not for a result.
		Intent pop = shadowOf(detail).getNextStartedActivity();
		assertEquals(PopActivity.class.getName(), pop.getComponent().getClassName());
		assertEquals(call("egg_orders").getJSONArray("list").getJSONObject(0).getString("id"),
				pop.getStringExtra("param_name_id"));

		// Position 2 picks row 0 for the option buttons.
		listView(detail).performItemClick(row(detail, 0), 2, 0);
		detail.findViewById(R.id.praise_button_comment_option).performClick();
		waitForToast("赞成功！");
		ShadowToast.reset();
		listView(detail).performItemClick(row(detail, 0), 2, 0);
		detail.findViewById(R.id.report_button_comment_option).performClick();
		// A report asks for a reason; choosing the rubbish reason sends it.
		detail.findViewById(R.id.rubbish_button_report_option).performClick();
		waitForToast("举报成功！");
		ShadowToast.reset();
		detail.findViewById(R.id.collect_button_activity_question_detail).performClick();
		waitForToast("收藏成功！");
		// The share panel's WeChat target opens WXEntryActivity.
		detail.findViewById(R.id.share_button_activity_question_detail).performClick();
		detail.findViewById(R.id.weixin_share_option).performClick();
		assertEquals(WXEntryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Row 2 is this account's own reply, so it may delete it.
		row(detail, 2).findViewById(R.id.delete_question_detail).performClick();
		confirm();
		waitFor(() -> answers(detail) == 2);

		// The server's record of the system message reflects each action taken on screen.
		JSONObject q = call("system_message", "id", id);
		assertEquals(2, q.getInt("answers"));
		assertEquals("1", q.getString("collect"));
		assertEquals("1", q.getJSONArray("answerlist").getJSONObject(0).getString("votes"));
		assertEquals(1, q.getJSONArray("answerlist").getJSONObject(0).getInt("report"));

		signIn("QQ_OPENID_4162", "美妆问答");// the official account may delete it
		SystemDetailActivity own = open(SystemDetailActivity.class, id, "ok");
		// The official account sees the delete button; deleting finishes the screen with result
		// code 1.
		own.findViewById(R.id.delete_button_activity_question_detail).performClick();
		confirm();
		waitFor(own::isFinishing);
		assertEquals(1, shadowOf(own).getResultCode());
		SystemDetailActivity gone = open(SystemDetailActivity.class, id, "ok");
		// Reopening the deleted id shows the not-found text in the head view.
		assertEquals("该消息不存在或已被删除", text(gone, R.id.question_head_view_question_detail));
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject call(String path, String... keysAndValues) throws Exception {
		// Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// at the missing value.
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// The POST goes with whatever session the last sign-in left in HttpUtil's cookies, and the
		// reply must be a JSON object or the JSONObject constructor throws.
		return new JSONObject(HttpUtil.post("http://qa.example/mobile/" + path, params, null));
	}

	/** Signs in by a QQ openid, or by a weibo uid, for the server checks that follow. */
	private static void as(String account) throws Exception {
		// QQ accounts sign in through signIn with no nickname; any other account logs in as a
		// Weibo uid and must get status 0.
		if (account.startsWith("QQ_")) {
			signIn(account, "");
		} else {
			assertEquals(0, call("login", "type", "weibo", "sina_uid", account).getInt("status"));
		}
	}

	/**
	 * Checked exceptions become AssertionError so this can run inside waitFor's BooleanSupplier.
	 */
	private static int coinsOf(String uid) {
		try {
			return call("profile", "uid", uid).getInt("coins");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The latest message of the given type that the user of the account got. */
	private static JSONObject message(String account, int type) throws Exception {
		// Moves the session to this account, so every later call runs as it.
		as(account);
		JSONArray list = call("messages").getJSONArray("list");
		// Returns the first entry of the given type in the server's list order; if there is none,
		// the test fails.
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("type") == type) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("no message of type " + type);
	}

	private static <T extends Activity> T open(Class<T> type, String id, String system) {
		// The id extra names the question or message; "system" is added only when one is given.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id);
		if (system != null) {
			intent.putExtra("system", system);
		}
		// setup() takes the activity through create, start and resume, which starts its loading.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Waits until no dialog is showing, so a progress dialog opened by loading has closed; if
		// no dialog was ever shown, the wait ends at once.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	private static XListView listView(Activity detail) {
		return (XListView) detail.findViewById(R.id.list_view_question_detail_activity);
	}

	/** Answers in the list (the two heads, the footer and the "no answer" picture left out). */
	private static int answers(Activity detail) {
		ListAdapter adapter = listView(detail).getAdapter();
		// Three items are never answers: the two head rows and the footer.
		int rows = adapter.getCount() - 3;
		// Worked: with no answers the adapter holds 4 items, so rows is 1, but position 2 is the
		// picture with no comment01 view, so 0 is returned. With one answer rows is also 1, and
		// position 2 is that answer.
		return rows == 1 && adapter.getView(2, null, listView(detail)).findViewById(R.id.comment01_question_detail) == null
				? 0 : rows;
	}

	private static View row(Activity detail, int i) {
		// Offset 2 skips the head rows; with no view to reuse, the adapter builds a new row view.
		return listView(detail).getAdapter().getView(i + 2, null, listView(detail));
	}

	private static String rowText(Activity detail, int i, int id) {
		return ((TextView) row(detail, i).findViewById(id)).getText().toString();
	}

	private static View footer(Activity detail) {
		ListAdapter adapter = listView(detail).getAdapter();
		// The footer is the adapter's last item; clicking it asks for the next page.
		return adapter.getView(adapter.getCount() - 1, null, listView(detail));
	}

	/** Taps an answer and then a button of its option dialog. */
	private static void option(Activity detail, int i, int button) {
		// The item position is again i + 2.
		listView(detail).performItemClick(row(detail, i), i + 2, 0);
		// The option dialog is the latest one, opened by this item click.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static void share(Activity detail, int button) {
		detail.findViewById(R.id.share_button_activity_question_detail).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Every share target is expected to close the dialog it was tapped in.
		assertFalse(dialog.isShowing());
	}

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static EggView egg(QuestionDetailActivity detail) {
		ViewGroup root = (ViewGroup) detail.findViewById(R.id.root_layout);
		// Eggs are appended as the root layout's last child; anything else there means no egg is
		// showing.
		View last = root.getChildAt(root.getChildCount() - 1);
		return last instanceof EggView ? (EggView) last : null;
	}

	/** The screen that started AnswerActivity, and its request. */
	private Activity asker;
	private Intent request;

	/** Builds the AnswerActivity that the detail screen started for a result. */
	private AnswerActivity answer(Activity detail) {
		// The start of AnswerActivity may only be recorded after the looper has run, so the test
		// waits for it.
		waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(AnswerActivity.class.getName(), started.intent.getComponent().getClassName());
		// Kept for publish(), which must follow this call and hands the result back to this
		// screen.
		asker = detail;
		request = started.intent;
		return Robolectric.buildActivity(AnswerActivity.class, request).setup().get();
	}

	/** Writes the text, publishes and hands the result back to the detail screen. */
	private void publish(AnswerActivity answer, String content) {
		((EditText) answer.findViewById(R.id.content_answer_activity)).setText(content);
		answer.findViewById(R.id.publish_button_activity_answer).performClick();
		// Waiting for AnswerActivity to finish ensures that its result code and intent have been
		// set.
		waitFor(answer::isFinishing);
		// Robolectric does not carry results between separately built activities, so receiveResult
		// passes this one to the detail screen's onActivityResult together with the original
		// request.
		shadowOf(asker).receiveResult(request, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
	}
}
