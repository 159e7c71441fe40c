/*
 * Shows one question, or a system message, with its answers loaded 20 at a time, and lets the user
 * answer, reply, vote, report, accept, delete, collect and share. onCreate binds the views in init
 * and calls loadData, which requests one page of JSON. handlingData parses it into question and
 * answers, fills the header, and hands the answers to QuestionDetailAdapter; onLoad then ends the
 * list's refresh state. Pull-to-refresh and load-more reuse loadData through the shared page,
 * count and isRefreshing fields, which every fetch path must keep consistent. Per-answer actions
 * send one request and, on success, change the answers list in place and notify the adapter
 * instead of reloading.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.QqUtil;

import com.obrovel.mzwd.entity.Answer;
import com.obrovel.mzwd.entity.Question;
import com.obrovel.mzwd.listener.OnEggViewClickListener;
import com.obrovel.mzwd.listener.OnQQBindCompleteListener;
import com.obrovel.mzwd.util.LevelUtil;
import com.obrovel.mzwd.util.LogUtil;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.MZQQUtil;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.ParseMsgUtil;
import com.obrovel.mzwd.util.ShareUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.CaiDanShareDialog;
import com.obrovel.mzwd.view.EggView;
import com.obrovel.mzwd.view.RoundCornerImageView;
import com.obrovel.mzwd.view.XListView;
import com.obrovel.mzwd.wxapi.WXEntryActivity;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, it is the XListView's refresh and load-more listener (routed to
 * refresh and loadMore) and the click listener passed to every EggView it creates.
 */
public class QuestionDetailActivity extends BaseActivity implements
		XListView.IXListViewListener, OnEggViewClickListener {

	/**
	 * Log tag used when handlingData hits a JSON error and when an answer's accept flag is logged.
	 */
	private final String TAG = QuestionDetailActivity.class.getSimpleName();

	/**
	 * 提问详情URL
	 */
	private final String QUESTION_DETAIL_URL = "http://qa.example/mobile/question?";

	/**
	 * 初始化控件
	 */
	private Context context;
	/**
	 * Launching intent: init reads the "id" extra, which is sent with every question request, and
	 * the "system" extra, where "ok" switches the screen to system-message mode.
	 */
	private Intent intent;
	private TextView time;
	private RelativeLayout rootLayout;
	private ImageView userIcon;
	private ImageView questionImage;
	private TextView question_tv;
	private TextView answerNumber;
	private TextView rewardNumber;
	private TextView userName;
	private TextView detail_title;
	private ImageView userLevel;
	private ImageView bestAnswerNotice;
	private Dialog shareDialog;
	private Dialog optionDialog;
	private TextView detail_age;
	private TextView detail_clicks;
	private ImageView detail_akin;

	/**
	 * 初始化视图
	 */
	private XListView listView;
	private View headView;
	View optionView;
	private QuestionDetailAdapter adapter;

	/**
	 * 初始化按钮
	 */
	private ImageButton backButton;
	private ImageButton deleteButton;
	private ImageButton answerButton;
	private ImageButton collectButton;
	private ImageButton shareButton;
	ImageButton acceptButton;

	private QuestionDetailOnClickListener onClickListener;

	/**
	 * 初始化数据源
	 */
	private List<Answer> answers;
	private Question question;
	/**
	 * Created in init on the thread running onCreate, so refresh's delayed reload runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler;

	/**
	 * 记录数据
	 */
	private int page;
	/**
	 * Question id from the intent; used for the question, collect and answer requests and passed
	 * on to AnswerActivity.
	 */
	private String id;
	/**
	 * Used both as the request code for AnswerActivity and as the result code that
	 * onActivityResult expects back before it reloads.
	 */
	public static final int ANSWER = 1;
	/**
	 * True while a pull-refresh or load-more is running; refresh and loadMore ignore new requests
	 * while it is set, and loadData skips the progress dialog. onLoad and loadData's offline
	 * branch clear it.
	 */
	private boolean isRefreshing;

	/**
	 * Built in handlingData on the first page from the question id, so it stays null until the
	 * question has loaded; the share button only opens the share dialog after that.
	 */
	private String shareUrl;
	/**
	 * The "system" extra; only the value "ok" changes anything.
	 */
	private String system;

	/**
	 * 获取蛋蛋
	 */
	private EggView caiDan;

	/**
	 * 初始化分享图片
	 */
	private static Bitmap bitmap;

	/**
	 * 初始化QQ
	 */
	Tencent mTencent;

	/**
	 * 判断用户有没有绑定
	 *
	 * if true 就是没有绑定<br>
	 * false 已经绑定.
	 *
	 */
	private boolean bind = true;

	/**
	 * rootLayout and detail_title are looked up before init because init's system-message branch
	 * sets the title, and init must run before loadData because it reads id and sets page to 1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_question_detail);

		context = this;
		intent = getIntent();

		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

		detail_title = (TextView) findViewById(R.id.detail_title);

		init();
		loadData();
	}
	/**
	 * Thin wrapper used both for sharing the question and for the egg share dialog; type selects
	 * the share kind inside MZSinaWeiBoUtil.
	 */
	public void shareOnSina(String content, Bitmap bm, int type) {
		MZSinaWeiBoUtil.getInstance().shareOnSina(context, content, bm, type);
	}

	/**
	 * Runs once from onCreate: reads the intent extras, decodes the shared bitmap, wires the
	 * toolbar buttons, and attaches the header, adapter and listeners to the list.
	 */
	private void init() {

		// Only when the logged-in account's user name contains a fixed test name: each tap on the
		// title bar shows a test egg, alternating between showType 1 and 2 with a different second
		// image, through testEggShowType.
		if (Login.mZAccount != null
				&& Login.mZAccount.getUserName().contains("李四")) {
			this.findViewById(R.id.title_bar_activity_question_detail)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (testEggShowType == 1) {
								showCaiDan(
										"http://qa.example/uploadfile/system/egg/p5.gif",
										"http://qa.example/uploadfile/system/egg/p5z.png",
										"100", testEggShowType, null, "彩蛋测试，骚年！！");
								testEggShowType = 2;
							} else {
								showCaiDan(
										"http://qa.example/uploadfile/system/egg/p5.gif",
										"http://qa.example/uploadfile/system/egg/re1.png",
										"100", testEggShowType, null, "彩蛋测试，骚年！！");
								testEggShowType = 1;
							}

						}
					});
		}

		// Decoded on every create into a static field; it is the image sent with QQ weibo, Sina
		// and the WeChat shares of questions that have a picture. onDestroy drops the reference.
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.share_pic);

		handler = new Handler();
		// page starts at 1 so the first loadData fetches the first page and handlingData treats it
		// as a fresh question.
		id = intent.getStringExtra("id");
		page = 1;
		answers = new ArrayList<Answer>();
		backButton = (ImageButton) findViewById(R.id.back_button_activity_question_detail);
		answerButton = (ImageButton) findViewById(R.id.answer_button_activity_question_detail);
		collectButton = (ImageButton) findViewById(R.id.collect_button_activity_question_detail);
		shareButton = (ImageButton) findViewById(R.id.share_button_activity_question_detail);
		onClickListener = new QuestionDetailOnClickListener();
		backButton.setOnClickListener(onClickListener);
		answerButton.setOnClickListener(onClickListener);
		collectButton.setOnClickListener(onClickListener);
		shareButton.setOnClickListener(onClickListener);

		listView = (XListView) findViewById(R.id.list_view_question_detail_activity);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headView = layoutInflater.inflate(R.layout.head_view_question_detail,
				null);

		// In system-message mode the bottom action bar is hidden and a reply panel in the header
		// is shown instead; its button opens AnswerActivity with aid "0", the same as answering
		// the question itself.
		system = intent.getStringExtra("system");
		if (null != system && system.equals("ok")) {
			detail_title.setText("系统消息");
			((RelativeLayout) findViewById(R.id.bottom_bar_activity_question_detail))
					.setVisibility(View.GONE);
			LinearLayout system_show_view = (LinearLayout) headView
					.findViewById(R.id.system_show_view);
			system_show_view.setVisibility(View.VISIBLE);

			headView.findViewById(R.id.system_huifu).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							answerActivity(id, "0");
						}
					});

		}
		// The header is added before setAdapter because ListView, on older platform versions, only
		// accepts header views before an adapter is set.
		listView.addHeaderView(headView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// Kept invisible until the first onLoad, so the empty header is not shown while the first
		// page is loading.
		listView.setVisibility(View.INVISIBLE);
		adapter = new QuestionDetailAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new QuestionDetailOnItemClickListener());
		// The footer starts hidden; handlingData shows it on the first page only when that page
		// has answers.
		listView.hideFootView();
		listView.setFooterDividersEnabled(false);

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// When offline, a page that loadMore already advanced is rolled back; for example page 3
		// drops back to 2, so the next attempt asks for the same page again.
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			if (page > 1) page--;
			isRefreshing = false;
		} else {
			// A pull-refresh already shows the list's own header animation, so the modal progress
			// dialog is shown only for the first load.
			if (!isRefreshing) {
				showDialog();
			}
			// The page size of 20 is the same number loadMore and onLoad compare count with to
			// decide whether more pages exist.
			String url = QUESTION_DETAIL_URL + "id=" + id + "&page=" + page
					+ "&pagesize=20";
			JsonDataAsyncTask.getInstance().get(
					new JsonDataAsyncTaskCallback() {

						@Override
						public void jsonDataAsyncTaskFinish(String content,
								String tag) {
							// A null or empty reply is treated as a failure: the page is rolled
							// back and the list is taken out of its loading state without touching
							// the data.
							if (content == null || "".equals(content)) {
								if (page > 1) page--;
								hideDialog();
								onLoad();
							} else {
								Log.e("QuestionDetailActivityloadData_content_",
										content);
								handlingData(content);
							}
						}
					}, url, null, UUID.randomUUID().toString());
		}
	}

	/**
	 * 本次加载的条目数，用于判断是否加载更多（未加载时为-1）
	 */
	private int count = -1;
	/**
	 * showType for the next test egg in init's title-bar handler; it toggles between 1 and 2 on
	 * each tap.
	 */
	int testEggShowType = 1;

	/**
	 * 处理数据
	 *
	 * @param content
	 *            json字符串
	 */
	private void handlingData(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			// A non-zero status shows the deleted-question image and view, hides the question
			// text, and returns early, so neither the adapter refresh nor onLoad below runs for
			// that reply.
			if (jsonObject.optInt("status") != 0) {
				// 该贴子被删除
				hideDialog();
				ImageView question_head_view_delete_detail = (ImageView) headView
						.findViewById(R.id.question_head_view_delete_detail);
				question_head_view_delete_detail.setVisibility(View.VISIBLE);
				headView.findViewById(R.id.question_head_view_question_detail)
						.setVisibility(View.GONE);
				this.findViewById(R.id.deleted_question_detail).setVisibility(
						View.VISIBLE);
				return;
			} else {
				this.findViewById(R.id.deleted_question_detail).setVisibility(
						View.GONE);
			}

			// A type of 1 or 2 gets the post-detail title; any other value, including a missing
			// field (optInt gives 0), gets the question-detail title.
			int type = jsonObject.optInt("type");
			if (type == 2 || type == 1) {
				detail_title.setText("帖子详情");
			} else {
				detail_title.setText("提问详情");
			}
			JSONArray jsonArray = jsonObject.getJSONArray("answerlist");
			// count is the size of this page only, not the total. For example, with 45 answers,
			// pages 1 to 3 give 20, 20 and 5, and the 5 tells loadMore and onLoad that nothing is
			// left.
			count = jsonArray.length();
			// The first page replaces the question and clears the answers, so a refresh does not
			// append duplicates; later pages only append to the existing list.
			if (page == 1) {
				question = new Question(jsonObject);
				shareUrl = "http://qa.example/mobile/sharequestion?id="
						+ question.getId();
				answers.clear();
				if (count == 0) {
					listView.hideFootView();
					listView.setFooterDividersEnabled(false);
				} else {
					listView.showFootView();
					listView.setFooterDividersEnabled(true);
				}
			}
			for (int i = 0; i < count; i++) {
				jsonObject = jsonArray.getJSONObject(i);
				answers.add(new Answer(jsonObject));

			}
		} catch (JSONException e) {
			// On a parse error a load-more page is rolled back; execution still falls through to
			// the header code and to hideDialog and onLoad below.
			Log.e(TAG + "_dataHandling_doInBackground", e.toString());
			e.printStackTrace();
			if (page > 1) page--;
		}

		if (page == 1 && question != null) {
			// userIcon being null marks the first header fill: views are looked up and every field
			// is bound only once. Later first-page loads, such as the reload after answering,
			// update only the time and the answer count.
			if (userIcon == null) {
				userIcon = (ImageView) headView
						.findViewById(R.id.user_icon_head_view_question_detail);
				userName = (TextView) headView
						.findViewById(R.id.user_name_head_view_question_detail);
				userLevel = (ImageView) headView
						.findViewById(R.id.user_level_head_view_question_detail);
				time = (TextView) headView
						.findViewById(R.id.time_head_view_question_detail);
				questionImage = (ImageView) headView
						.findViewById(R.id.image_view_head_view_question_detail);
				question_tv = (TextView) headView
						.findViewById(R.id.question_head_view_question_detail);
				answerNumber = (TextView) headView
						.findViewById(R.id.comment_number_head_view_question_detail);
				bestAnswerNotice = (ImageView) headView
						.findViewById(R.id.best_answer_notice);
				rewardNumber = (TextView) headView
						.findViewById(R.id.reward_number_head_view_question_detail);
				detail_age = (TextView) headView.findViewById(R.id.detail_age);
				detail_akin = (ImageView) headView
						.findViewById(R.id.detail_akin);
				detail_clicks = (TextView) headView
						.findViewById(R.id.detail_clicks);

				// Each skin keyword is tested on its own and later matches overwrite earlier ones,
				// so a skin string holding both the first and the last keyword ends up with the
				// last keyword's icon.
				if (null != question && null != question.getSkin()) {
					if (question.getSkin().contains("干性")) {
						detail_akin.setImageResource(R.drawable.gan);
					}
					if (question.getSkin().contains("中性")) {
						detail_akin.setImageResource(R.drawable.zhong);
					}
					if (question.getSkin().contains("油性")) {
						detail_akin.setImageResource(R.drawable.you);
					}
					if (question.getSkin().contains("混合")) {
						detail_akin.setImageResource(R.drawable.hun);
					}
					if (question.getSkin().contains("敏感")) {
						detail_akin.setImageResource(R.drawable.min);
					}
				}

				// The age line is set only for a non-empty age; otherwise the layout's own text
				// stays.
				if (null != question && null != question.getAge()
						&& !question.getAge().equals("")) {
					detail_age.setText("肌龄" + question.getAge());
				}
				detail_clicks.setText(question.getClicks() + "浏览");

				// Only the string "1" counts as collected; any other value, including null, shows
				// the uncollected button.
				if ("1".equals(question.getCollected())) {
					collectButton
							.setBackgroundResource(R.drawable.collect_button02);
				} else {
					collectButton
							.setBackgroundResource(R.drawable.collect_button01);
				}
				MZApplictation.imageLoader.displayImage(
						question.getAvatarUrl(), userIcon,
						MZApplictation.userIconOption,
						MZApplictation.animateFirstListener);
				userIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Util.gotoHomeActivity(question.getUid(),
								question.getUserName(), context);
					}
				});
				// An empty picture URL hides the image. Otherwise the tag holds the large-picture
				// URL, and a tap opens the gallery with that single URL at index 0, while the
				// smaller picture is what gets displayed here.
				if (!"".equals(question.getPicUrl())) {
					questionImage.setVisibility(View.VISIBLE);
					questionImage.setTag(question.getBigPic());
					questionImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = (String) v.getTag();
							String[] urls = { url };
							showImageView(urls, 0);
						}
					});
					MZApplictation.imageLoader.displayImage(
							question.getPicUrl(), questionImage,
							MZApplictation.picOption,
							MZApplictation.animateFirstListener);
				} else {
					questionImage.setVisibility(View.GONE);
				}

				// The question's author, or the account whose uid is the literal "4162", gets the
				// delete button; on a question with a reward they also see the best-answer notice.
				if (Login.user != null
						&& (Login.user.getUid().equals(question.getUid()) || Login.user
								.getUid().equals("4162"))) {
					deleteButton = (ImageButton) findViewById(R.id.delete_button_activity_question_detail);
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(onClickListener);
					if (question.getReward() > 0) {
						bestAnswerNotice.setVisibility(View.VISIBLE);
					}
				}
				// The reward amount is shown to everyone whenever it is positive; a zero or
				// negative reward leaves the view as the layout has it.
				if (question.getReward() > 0) {
					rewardNumber.setVisibility(View.VISIBLE);
					rewardNumber.setText("" + question.getReward());
				}
				// LinkMovementMethod is needed for any ClickableSpan in this TextView, both the
				// URL spans and the tag spans below, to receive taps.
				question_tv.setText(question.getContent());
				question_tv.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = question_tv.getText();
				// Each URLSpan is replaced by a MyURLSpan over the same range. The copy's spans
				// are cleared first so the original URLSpans do not stay underneath, and links
				// then open in the app's Browser activity.
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) question_tv.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					style.clearSpans();// should clear old spans
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}

					question_tv.setText(style);
				}

				// spStr2 swaps every '#' for a space, so its length equals spStr's and the match
				// offsets line up. For "hi #abc# ok" the match runs from 3 to 8, substring(4, 7)
				// gives "abc", and the span covers " abc " in the displayed text.
				SpannableString spStr = new SpannableString(
						question_tv.getText());
				SpannableString spStr2 = new SpannableString(question_tv
						.getText().toString().replace("#", " "));
				Matcher m = Pattern.compile("#(.*?)#").matcher(spStr);
				while (m.find()) {
					int start = m.start();
					int end = m.end();
					spStr2.setSpan(new NoLineClickSpan(spStr2.toString()
							.substring(start + 1, end - 1)), start, end,
							SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
					question_tv.setText(spStr2);
				}

				// One fixed account name is drawn in a highlight color; this header is filled only
				// once, so the color is never reset.
				if (question.getUserName().equals("美妆问答")) {
					userName.setTextColor(Color.rgb(255, 114, 114));
				}
				userName.setText(ParseMsgUtil.convetToHtml(
						question.getUserName(), context));
				LevelUtil.showLevel(userLevel, question.getUserLevel());
				time.setText("" + question.getTime());
				answerNumber.setText("全部回答(" + question.getAnswerNumber() + ")");
			} else {
				time.setText("" + question.getTime());
				answerNumber.setText("全部回答(" + question.getAnswerNumber() + ")");
			}
		}
		// Reached on success and after a JSON error alike, so the dialog is always hidden and
		// isRefreshing is always cleared through onLoad.
		hideDialog();
		adapter.notifyDataSetChanged();
		onLoad();

	}

	/**
	 * Pull-down from XListView; all work and guarding happens in refresh.
	 */
	@Override
	public void onRefresh() {
		refresh();

	}

	/**
	 * Footer pull from XListView; loadMore decides whether a request is needed.
	 */
	@Override
	public void onLoadMore() {
		loadMore();
	}

	/**
	 * Ignored while another load is running. Otherwise the page is reset to 1 after a one-second
	 * delay; isRefreshing is already true by then, so loadData skips the progress dialog.
	 */
	private void refresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					page = 1;
					loadData();
				}
			}, 1000);
		}
	}

	/**
	 * A request is made only when the last page was full. For example, a count of 13 means the end
	 * was reached, so onLoad just stops the footer animation and marks it as fully loaded.
	 */
	private void loadMore() {
		if (!isRefreshing) {
			isRefreshing = true;
			if (count == 20) {
				page++;
				loadData();
			} else {
				onLoad();
			}
		}
	}

	/**
	 * Ends every load: it makes the list visible on first use, stops both pull animations, sets
	 * the footer state from count, and releases the isRefreshing guard.
	 */
	private void onLoad() {
		listView.setVisibility(View.VISIBLE);
		listView.stopRefresh();
		listView.stopLoadMore();
		// 0: 可继续加载, 3: 已全部加载
		if (count == 20) {
			listView.setFootViewState(0);
		} else {
			listView.setFootViewState(3);
		}
		isRefreshing = false;
	}

	/**
	 * Opens the full-screen gallery at index item of urls with a fade transition; it is used for
	 * the single question picture.
	 */
	private void showImageView(String[] urls, int item) {
		Intent intent = new Intent(this, GalleryUrlActivity.class);
		intent.putExtra("urls", urls);
		intent.putExtra("item", item);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Asks for confirmation first. A reply with status "0" sets result to 1 and finishes, so the
	 * starting screen gets result code 1; any other status shows a failure toast; a null reply
	 * only hides the dialog.
	 */
	@SuppressLint("NewApi")
	private void deleteQuestion() {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(context, "detail_delete_my_questions");
			new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT).setPositiveButton(
					"确认",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showDialog();
							JsonDataAsyncTask.getInstance().get(
									new JsonDataAsyncTaskCallback() {

										@Override
										public void jsonDataAsyncTaskFinish(
												String content, String tag) {
											if (content != null) {
												try {
													JSONObject jsonObject = new JSONObject(
															content);
													if ("0".equals(jsonObject
															.optString("status"))) {
														Toast.makeText(context,
																"删除成功！",
																Toast.LENGTH_SHORT)
																.show();
														result = 1;
														finishActivity();
													} else {
														Toast.makeText(context,
																"删除失败了,等会儿再删吧！",
																Toast.LENGTH_SHORT)
																.show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											hideDialog();
										}
									},
									"http://qa.example/mobile/questiondel?id="
											+ question.getId(), null, UUID
											.randomUUID().toString());
						}
					}).setNegativeButton("取消", null)
					.setMessage("是否确认删除").show();
		}
	}

	/**
	 * position is captured when the dialog opens, and the answer id is read from it when confirm
	 * is pressed. On success that same index is removed from answers and the list redrawn, with no
	 * reload.
	 */
	@SuppressLint("NewApi")
	private void deleteAnswer(final int position) {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(context, "detail_delete_my_answers");
			new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT).setMessage("是否确认删除")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showDialog();
							JsonDataAsyncTask.getInstance().get(
									new JsonDataAsyncTaskCallback() {

										@Override
										public void jsonDataAsyncTaskFinish(
												String content, String tag) {
											if (content != null) {
												try {
													JSONObject jsonObject = new JSONObject(
															content);
													if ("0".equals(jsonObject
															.optString("status"))) {
														Toast.makeText(context,
																"删除成功！",
																Toast.LENGTH_SHORT)
																.show();
														answers.remove(position);
														adapter.notifyDataSetChanged();
													} else {
														Toast.makeText(context,
																"删除失败了,等会儿再删吧！",
																Toast.LENGTH_SHORT)
																.show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											hideDialog();
										}
									}, "http://qa.example/mobile/answerdel?id="
											+ answers.get(position).getId(),
									null, UUID.randomUUID().toString());

						}
					}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * The server toggles the vote, and on status "0" the client mirrors it by flipping voted and
	 * adjusting the count string. For example, votes "12" with voted "1" becomes "11" with voted
	 * "0". The synchronized block covers only building the URL and submitting; the callback runs
	 * later, outside it.
	 */
	private void votedOrUnvoted(final int position) {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			// Two separate analytics events are logged for every vote tap, whichever way it goes.
			MobclickAgent.onEvent(context, "detail_approval_count");
			MobclickAgent.onEvent(context, "detail_favour_count");
			showDialog();
			synchronized (this) {
				String url = "http://qa.example/mobile/vote?id="
						+ answers.get(position).getId();
				JsonDataAsyncTask.getInstance().get(
						new JsonDataAsyncTaskCallback() {

							@Override
							public void jsonDataAsyncTaskFinish(String content,
									String tag) {
								try {
									if (content != null) {
										JSONObject jsonObject = new JSONObject(
												content);
										if ("0".equals(jsonObject
												.optString("status"))) {
											Answer answer = answers
													.get(position);
											if ("1".equals(answer.getVoted())) {
												answer.setVoted("0");
												answer.setVotes(""
														+ (Integer.parseInt(answer
																.getVotes()) - 1));
												Toast.makeText(context,
														"取消赞成功！",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												answer.setVoted("1");
												answer.setVotes(""
														+ (Integer.parseInt(answer
																.getVotes()) + 1));
												Toast.makeText(context,
														"赞成功！",
														Toast.LENGTH_SHORT)
														.show();
											}
											adapter.notifyDataSetChanged();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								hideDialog();
							}
						}, url, null, UUID.randomUUID().toString());
			}
		}
	}

	/**
	 * Result code handed to setResult in finishActivity; it stays 0 unless deleteQuestion
	 * succeeded and set it to 1.
	 */
	private int result = 0;

	/**
	 * A report flag of 1 on the answer blocks a second request. On success the flag is set locally
	 * so the reported icon appears; on failure the server's non-empty "error" string is shown,
	 * else a generic message. The option dialog always passes a type of 0.
	 */
	private void report(final int position, int type) {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(context, "detail_report_count");
			if (answers.get(position).getReport() == 1) {
				Toast.makeText(context, "该回答已经被举报过了~", Toast.LENGTH_SHORT)
						.show();
			} else {
				showDialog();
				String url = "http://qa.example/mobile/report?id="
						+ answers.get(position).getId() + "&type=" + type;
				JsonDataAsyncTask.getInstance().get(
						new JsonDataAsyncTaskCallback() {
							@Override
							public void jsonDataAsyncTaskFinish(
									String content, String tag) {
								if (content != null) {
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										if ("0".equals(jsonObject
												.optString("status"))) {
											Toast.makeText(context,
													"举报成功，受理后+5金币！",
													Toast.LENGTH_SHORT).show();
											answers.get(position).setReport(1);
											adapter.notifyDataSetChanged();
										} else if (TextUtils.isEmpty(jsonObject
												.optString("error"))) {
											Toast.makeText(context,
													"举报失败了...,有黑幕?!反馈给我们,让正义得到伸张！",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													context,
													jsonObject
															.optString("error"),
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										Toast.makeText(
												context,
												"举报失败了...,有黑幕?!反馈给我们,让正义得到伸张！",
												Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								} else {
									Toast.makeText(context,
											"举报失败了...,有黑幕?!反馈给我们,让正义得到伸张！",
											Toast.LENGTH_SHORT).show();
								}
								hideDialog();
							}
						}, url, null, UUID.randomUUID().toString());
			}
		}
	}

	/**
	 * setResult must run before finish for the code to reach the caller; the back button, the back
	 * key and a successful delete all leave through here.
	 */
	private void finishActivity() {
		this.setResult(this.result);
		this.finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	/**
	 * The new state is taken from the reply's "collect" field (1 means collected) rather than by
	 * flipping the local one, so the button and question.collected follow the server even if they
	 * were out of step.
	 */
	private void collectOrUncollectQuestion() {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			showDialog();
			String url = "http://qa.example/mobile/collect?id=" + id;
			JsonDataAsyncTask.getInstance().get(
					new JsonDataAsyncTaskCallback() {

						@Override
						public void jsonDataAsyncTaskFinish(String content,
								String tag) {
							if (content != null) {
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									if ("0".equals(jsonObject
											.optString("status"))) {
										if (jsonObject.optInt("collect") == 1) {
											Toast.makeText(context, "收藏成功！",
													Toast.LENGTH_SHORT).show();
											collectButton
													.setBackgroundResource(R.drawable.collect_button02);
											if (question != null) question.setCollected("1");
										} else {
											Toast.makeText(context, "取消收藏！",
													Toast.LENGTH_SHORT).show();
											collectButton
													.setBackgroundResource(R.drawable.collect_button01);
											if (question != null) question.setCollected("0");
										}
									} else {
										error("");
									}
								} catch (JSONException e) {
									error(e.toString());
									e.printStackTrace();
								}
							} else {
								error("");
							}
							hideDialog();
						}

						// Runs before the collected flag changes, so the message matches what the
						// user tried: a currently collected question means the uncollect attempt
						// failed.
						private void error(String error) {
							if (question != null
									&& "1".equals(question.getCollected())) {
								Toast.makeText(context,
										"取消收藏失败了,反馈给我们吧~" + error,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "收藏失败了,反馈给我们吧~" + error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}, url, null, UUID.randomUUID().toString());
		}

	}

	/**
	 * aid "0" means answering the question itself; an answer id means replying to that answer. The
	 * result comes back to onActivityResult under request code ANSWER.
	 */
	private void answerActivity(String id, String aid) {
		Intent intent = new Intent(context, AnswerActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("aid", aid);
		startActivityForResult(intent, ANSWER);
		overridePendingTransition(R.anim.bottom_in, R.anim.activity_hide);
	}

	/**
	 * Handles the return from AnswerActivity (request ANSWER) and request code 1000; other request
	 * codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ANSWER:

			int reward = 0;

			// When a new answer was posted, the list header is put into its refreshing state and
			// refresh reloads page 1 so the new answer appears.
			if (resultCode == ANSWER) {
				// 2: 头部进入刷新状态
				listView.mHeaderView.setState(XListView.XListViewHeader.STATE_REFRESHING);
				refresh();
				// A coin reward adds an egg with showType 1 and a goods reward adds one with
				// showType 2; both can be added for one answer, and the goods egg, added last,
				// sits on top.
				if (data != null) {
					reward = data.getIntExtra("reward", 0);
					String image = data.getStringExtra("image");
					String zimage = data.getStringExtra("zimage");

					String title = data.getStringExtra("tip");
					if (reward > 0) {
						showCaiDan(image, zimage, reward + "", 1, null, title);
					}

					int goodsReward = 0;
					goodsReward = data.getIntExtra("goodsReward", 0);
					String goodsPic = data.getStringExtra("goodsPic");

					String goodsTitle = data.getStringExtra("goodsTitle");
					if (goodsReward > 0) {
						showCaiDan(image, zimage, goodsReward + "", 2,
								goodsPic, goodsTitle);
					}
				}
			}
			break;
		// A result of 1 for request code 1000 opens the egg share dialog with the title and
		// message from string resources.
		case 1000:
			if (resultCode == 1) {
				showCaiDanDialog(
						this.getResources()
								.getString(R.string.title_cai_dan_share),
						this.getResources().getString(
								R.string.message_cai_dan_share));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The back key also goes through finishActivity so the result code is set; the event is still
	 * passed to super afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One instance serves the toolbar, the delete link in each row, the option dialog and the
	 * share dialog. Row delete reads the answer index from the clicked view's tag; option buttons
	 * read it from optionView's tag, which showCommentOptionView sets before showing.
	 */
	private class QuestionDetailOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button_activity_question_detail:
				finishActivity();
				break;
			case R.id.delete_button_activity_question_detail:
				deleteQuestion();
				break;
			case R.id.answer_button_activity_question_detail:
				MobclickAgent.onEvent(context, "detail_answer_count");
				answerActivity(id, "0");
				break;
			case R.id.collect_button_activity_question_detail:
				MobclickAgent.onEvent(context, "detail_collect_count");
				collectOrUncollectQuestion();
				break;
			case R.id.share_button_activity_question_detail:
				MobclickAgent.onEvent(context, "detail_share_count");
				if (question != null) {// nothing to share before the question loads
					showShareView();
				}
				break;
			case R.id.delete_question_detail:
				// The row's delete view carries the answer index set in getView.
				deleteAnswer(Integer.parseInt(v.getTag().toString()));
				break;
			// Replying passes the chosen answer's id as aid so AnswerActivity opens in reply mode.
			case R.id.answer_button_comment_option:
				answerActivity(id, answers.get(
						(Integer) optionView.getTag()).getId());
				optionDialog.dismiss();
				break;
			case R.id.praise_button_comment_option:
				votedOrUnvoted((Integer) optionView.getTag());
				optionDialog.dismiss();
				break;
			case R.id.report_button_comment_option:
				report((Integer) optionView.getTag(), 0);
				optionDialog.dismiss();
				break;
			case R.id.cancle_button_comment_option:
				optionDialog.dismiss();
				break;
			// Each share option checks the network, logs its own event, shares and closes the
			// dialog. They rely on question and shareUrl, which are set before the share dialog
			// can be opened.
			case R.id.qq_button_share_option:
				if (!MZApplictation.netWork) {
					Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(context, "detai_qq_friend_count");
					onClickShareToQQ();
					shareDialog.dismiss();
				}
				break;
			case R.id.qq_weibo_share_option:
				if (!MZApplictation.netWork) {
					Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent
							.onEvent(context, "detai_tencent_microblog_count");
					shareOnQQWeibo(bitmap, shareUrl + question.getContent());
					shareDialog.dismiss();
				}
				break;
			case R.id.weixin_share_option:
				if (!MZApplictation.netWork) {
					Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(context, "detai_weixin_friend_count");
					// With no question picture the WeChat thumbnail is the launcher icon;
					// otherwise the static share bitmap is sent.
					if ("".equals(question.getPicUrl())) {
						ShareUtil.shareOnWeiXin(
								context, shareUrl, BitmapFactory
										.decodeResource(QuestionDetailActivity.this.getResources(),
												R.drawable.ic_launcher), "美人帮",
								question.getContent(),
								WXEntryActivity.SHARE_QUESTION);
					} else {
						ShareUtil.shareOnWeiXin(context, shareUrl, bitmap,
								"美人帮", question.getContent(),
								WXEntryActivity.SHARE_QUESTION);
					}
					shareDialog.dismiss();
				}
				break;
			case R.id.sina_share_option:
				if (!MZApplictation.netWork) {
					Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(context, "detai_sina_microblog_count");
					// Sina gets one text built as question content, then the share link, then a
					// fixed suffix.
					shareOnSina(question.getContent() + shareUrl + "（分享自@美妆问答）", bitmap, MZSinaWeiBoUtil.SHARE_QUESTION);
					shareDialog.dismiss();
				}
				break;
			case R.id.pengyouquan_share_option:
				if (!MZApplictation.netWork) {
					Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(context,
							"detai_weixin_friend_circle_count");
					if ("".equals(question.getPicUrl())) {
						ShareUtil.shareOnPengYouQuan(
								context,
								shareUrl,
								BitmapFactory
										.decodeResource(QuestionDetailActivity.this.getResources(),
												R.drawable.ic_launcher),
								question.getContent(),
								question.getContent(),
								WXEntryActivity.SHARE_QUESTION);
					} else {
						ShareUtil.shareOnPengYouQuan(context, shareUrl, bitmap,
								question.getContent(), question.getContent(),
								WXEntryActivity.SHARE_QUESTION);
					}
					shareDialog.dismiss();
				}
				break;
			case R.id.cancle_button_share_option:
				shareDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The share picture is written into the media store and the new row is queried back, so the
	 * "imageUrl" entry can hold a file path. Every tap inserts another copy of the image.
	 */
	private void onClickShareToQQ() {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_pic);
		Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
				getContentResolver(), bmp, null, null));
		String[] proj = { MediaStore.Images.Media.DATA };
		// 查询刚插入媒体库的图片
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		// 图片路径所在列的索引
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		// 最后根据索引值获取图片路径
		String path = cursor.getString(column_index);

		// The QQ share bundle holds a fixed title, the local image path, the shareUrl as target
		// and the question content as summary.
		Bundle bundle = new Bundle();
		bundle.putString("title", "美人帮");
		bundle.putString("imageUrl", path);
		bundle.putString("targetUrl", shareUrl);
		bundle.putString("summary", question.getContent()
				+ "");

		doShareToQQ(bundle);
	}

	/**
	 * The Tencent instance is created on first use and kept for later shares. Only a "ret" of 0 in
	 * the response shows the success toast.
	 */
	private void doShareToQQ(Bundle params) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(QqUtil.QQ_APP_KEY, this);
		}
		mTencent.shareToQQ(this, params, new BaseUiListener() {

			@Override
			public void onComplete(JSONObject response) {
				if (response.optInt("ret") == 0) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				}
				super.onComplete(response);
			}
		});
	}

	/**
	 * Every callback is empty; onComplete forwards to doComplete, which also does nothing here, so
	 * callers override onComplete to react.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(Object values) {
		}

		@Override
		public void onError(UiError e) {
		}

	}

	/**
	 * With an open id whose expiry check passes, it shares at once. Otherwise doLogin runs, with
	 * bind set to false when an open id exists but the check failed, and it shares once binding
	 * completes. bind is never set back to true.
	 */
	private void shareOnQQWeibo(final Bitmap map, final String content) {
		if (!TextUtils.isEmpty(Login.mZAccount.getOpenId())) {
			if (MZQQUtil.getInstance().CheckExpries(
					Login.mZAccount.getExpired())) {
				MZQQUtil.getInstance().shareOnQQWeibo(
						QuestionDetailActivity.this, map, content, "分享");
				return;
			} else {
				bind = false;
			}
		}
		MZQQUtil.getInstance().doLogin(bind, QuestionDetailActivity.this,
				new OnQQBindCompleteListener() {

					@Override
					public void onComplete() {
						MZQQUtil.getInstance().shareOnQQWeibo(
								QuestionDetailActivity.this, map, content,
								"分享");
					}

				});
	}

	/**
	 * Shows one row per loaded answer, or a single placeholder image once a page has loaded with
	 * no answers.
	 */
	private class QuestionDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before the first load, count is -1, so the list has no rows; after an empty first
			// page (count 0) it has exactly one placeholder row.
			return (answers.size() == 0 && count == 0) ? 1 : answers.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are unused; item clicks work from list positions and the answers list
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			// The placeholder is a fresh ImageView with no tag, so it is never reused as a row
			// holder by the branch below.
			if (answers.size() == 0 && count == 0) {
				ImageView noCommentView = new ImageView(context);
				view = noCommentView;
				noCommentView.setBackgroundResource(R.drawable.item_background);
				noCommentView.setImageResource(R.drawable.no_comment_image);
				noCommentView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				noCommentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				ViewHolder holder;
				// A recycled placeholder has no tag, so it is replaced by a newly inflated row
				// instead of being cast to ViewHolder.
				if (convertView == null || convertView.getTag() == null) {
					holder = new ViewHolder();
					convertView = View
							.inflate(
									context,
									R.layout.list_item_activity_question_detail,
									null);
					holder.userIcom01 = (RoundCornerImageView) convertView
							.findViewById(R.id.user_icon01_question_detail);
					holder.userName01 = (TextView) convertView
							.findViewById(R.id.user_name01_question_detail);
					holder.userLevel01 = (ImageView) convertView
							.findViewById(R.id.user01_level_question_detail);
					holder.commentContent01 = (TextView) convertView
							.findViewById(R.id.comment01_question_detail);
					holder.commentContent02 = (TextView) convertView
							.findViewById(R.id.comment02_question_detail);
					holder.time = (TextView) convertView
							.findViewById(R.id.time_question_detail);
					holder.delete = (TextView) convertView
							.findViewById(R.id.delete_question_detail);
					holder.reported = (ImageView) convertView
							.findViewById(R.id.reported_icon_question_detail);
					holder.praise = (ImageView) convertView
							.findViewById(R.id.praise_button_question_detail);
					holder.praiseNumber = (TextView) convertView
							.findViewById(R.id.praise_number_question_detail);

					holder.detail02_akin = (ImageView) convertView
							.findViewById(R.id.detail02_akin);
					holder.detail02_age = (TextView) convertView
							.findViewById(R.id.detail02_age);
					holder.comment = (ImageView) convertView
							.findViewById(R.id.comment_button_question_detail);

					holder.bestAnswerIcon = (ImageView) convertView
							.findViewById(R.id.best_answer_icon_question_detail);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Answer answer = answers.get(position);
				MZApplictation.imageLoader.displayImage(
						answer.getAvatarUrl(), holder.userIcom01,
						MZApplictation.userIconOption,
						MZApplictation.animateFirstListener);
				// Positions are stored in the view tags on every bind, so listeners on recycled
				// rows read the row's current position, not the one it had when its listener was
				// first set.
				holder.userIcom01.setTag(position);
				holder.userIcom01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int position = (Integer) view.getTag();
						Answer answer = answers.get(position);
						Util.gotoHomeActivity(answer.getUid(),
								answer.getUserName(), context);
					}
				});
				// Both branches set the color because rows are recycled and would otherwise keep
				// the last row's color.
				if (answer.getUserName().equals("美妆问答")) {
					holder.userName01.setTextColor(Color.rgb(255, 114, 114));
				} else {
					holder.userName01.setTextColor(Color.GRAY);
				}
				holder.userName01.setText(ParseMsgUtil.convetToHtml(
						answer.getUserName(), context));
				LevelUtil.showLevel(holder.userLevel01, answer.getUserLevel());
				holder.commentContent01.setText(ParseMsgUtil.convetToHtml(
						answer.getContent(), context));

				// With no aid the quoted-reply line is hidden. Otherwise the quoted user's name,
				// colored, and the quoted content are HTML-escaped by htmlText before
				// Html.fromHtml, so their own markup shows as text.
				if (answer.getAid() == null) {
					holder.commentContent02.setVisibility(View.GONE);
				} else {
					holder.commentContent02.setVisibility(View.VISIBLE);
					holder.commentContent02.setText(Html
							.fromHtml("<font color='#74D1BB'>"
									+ htmlText(answer.getAuserName()) + ": </font>"
									+ htmlText(answer.getAcontent())));
				}
				// Delete shows only on the user's own answers or for the account with uid "4162";
				// this needs Login.user to be set whenever answers are shown.
				if (!answer.getUid().equals(Login.user.getUid())
						&& !Login.user.getUid().equals("4162")) {
					holder.delete.setVisibility(View.GONE);
				} else {
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete.setTag(position);
					holder.delete.setOnClickListener(onClickListener);
				}

				if (answer.getReport() == 1) {
					holder.reported.setVisibility(View.VISIBLE);
				} else {
					holder.reported.setVisibility(View.GONE);
				}

				// The skin icon and age are cleared first because a recycled row would otherwise
				// keep the previous answer's values when this one has none.
				holder.detail02_akin.setImageDrawable(null);
				holder.detail02_age.setText("");
				if (answer.getSkin() != null) {
					if (answer.getSkin().contains("干性")) {
						holder.detail02_akin.setImageResource(R.drawable.gan);
					}
					if (answer.getSkin().contains("中性")) {
						holder.detail02_akin.setImageResource(R.drawable.zhong);
					}
					if (answer.getSkin().contains("油性")) {
						holder.detail02_akin.setImageResource(R.drawable.you);
					}
					if (answer.getSkin().contains("混合")) {
						holder.detail02_akin.setImageResource(R.drawable.hun);
					}
					if (answer.getSkin().contains("敏感")) {
						holder.detail02_akin.setImageResource(R.drawable.min);
					}
				}

				// Age is shown unless it is "0", empty, or ends in the digit 1. For example, "25"
				// is shown, while "21" and "31" are left blank.
				if (!answer.getAge().equals("0")
						&& !answer.getAge().endsWith("1")
						&& !answer.getAge().equals("")
						&& answer.getAge() != null) {
					holder.detail02_age.setText("肌龄" + answer.getAge());
				}

				holder.time.setText(answer.getTime());
				holder.praiseNumber.setText("" + (answer.getVotes()));
				// Only the string "1" draws the voted icon; the count text is shown exactly as the
				// server sent it.
				if ("1".equals(answer.getVoted())) {
					holder.praise
							.setImageResource(R.drawable.praise_button02);
				} else {
					holder.praise
							.setImageResource(R.drawable.praise_button01);
				}
				holder.praise.setTag(position);
				holder.praise.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						votedOrUnvoted((Integer) v.getTag());
					}
				});

				/**
				 * comment图标 点击进入回复动态的评论界面
				 */
				holder.comment.setTag(position);
				holder.comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						MobclickAgent.onEvent(context, "detail_reply_count");
						answerActivity(id, answers.get(position).getId());
					}
				});

				// An accept flag of 1 shows the best-answer badge; acceptAnswer changes this flag
				// locally after a successful request.
				if (answer.getAccept() == 1) {
					holder.bestAnswerIcon.setVisibility(View.VISIBLE);
				} else {
					holder.bestAnswerIcon.setVisibility(View.GONE);
				}
				view = convertView;
			}
			return view;
		}
	}

	/**
	 * Escapes the text for HTML; a null value becomes the literal word "null" rather than failing.
	 */
	private static String htmlText(String text) {
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}

	/**
	 * Holds one row's child views so a recycled row is rebound without findViewById calls; it is
	 * stored as the row's tag.
	 */
	private static class ViewHolder {
		RoundCornerImageView userIcom01;
		TextView userName01;
		ImageView userLevel01;
		TextView commentContent01;
		TextView commentContent02;
		TextView time;
		TextView delete;
		ImageView reported;
		ImageView praise;
		TextView praiseNumber;
		public TextView detail02_age;
		public ImageView detail02_akin;
		ImageView comment;
		ImageView bestAnswerIcon;
	}

	/**
	 * Positions 0 and 1 come before the first answer, so the answer index is position - 2; for
	 * example, position 4 opens options for answers.get(2). Taps on the first two positions, or on
	 * position 2 or 3 when there are no answers, do nothing.
	 */
	private class QuestionDetailOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!(position == 1 || position == 0)) {
				if ((position == 2 ? answers.size() == 0 : answers.size() == 0
						&& position == 3)) {

				} else {
					showCommentOptionView(position - 2);
				}
			}

		}
	}

	/**
	 * The dialog is built once and reused; the answer index is stored in optionView's tag on every
	 * call for the shared click listener. The accept button shows only on a rewarded question for
	 * its author or uid "4162", and its listener is replaced each time to capture the current
	 * position.
	 */
	private void showCommentOptionView(int position) {
		if (optionDialog == null) {
			optionView = View.inflate(context,
					R.layout.question_detail_option_dialog, null);
			optionDialog = new Dialog(context, R.style.ShareDialog);
			optionDialog.setContentView(optionView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = optionDialog.getWindow();
			window.setWindowAnimations(R.style.ShareDialogAnimation);
			WindowManager.LayoutParams params = window.getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setGravity(Gravity.BOTTOM);
			optionDialog.setCanceledOnTouchOutside(true);
			optionView.findViewById(R.id.answer_button_comment_option)
					.setOnClickListener(onClickListener);
			optionView.findViewById(R.id.praise_button_comment_option)
					.setOnClickListener(onClickListener);
			optionView.findViewById(R.id.report_button_comment_option)
					.setOnClickListener(onClickListener);
			optionView.findViewById(R.id.cancle_button_comment_option)
					.setOnClickListener(onClickListener);
			acceptButton = (ImageButton) optionView
					.findViewById(R.id.accept_button_comment_option);
		}
		optionView.setTag(position);
		if ((question.getUid().equals(Login.user.getUid()) || Login.user
				.getUid().equals("4162")) && question.getReward() > 0) {
			LogUtil.log(TAG,
					answers.get((Integer) optionView.getTag()).getAccept() + "");
			if (answers.get(position).getAccept() == 1) {
				acceptButton
						.setBackgroundResource(R.drawable.cancle_best_button_comment_option);
			} else {
				acceptButton
						.setBackgroundResource(R.drawable.best_button_comment_option);
			}

			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptAnswer(position);
					optionDialog.dismiss();
				}
			});
			acceptButton.setVisibility(View.VISIBLE);
		} else {
			acceptButton.setVisibility(View.GONE);
		}
		optionDialog.show();
	}

	/**
	 * A "set" of 0 means the server removed the best mark, so only the flag is cleared. Otherwise
	 * the answer is marked and moved to the top: for [A, B, C] with position 2, add gives [C, A,
	 * B, C] and removing index 3 leaves [C, A, B].
	 */
	private void acceptAnswer(final Integer position) {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			showDialog();
			String url = "http://qa.example/mobile/setbest?id="
					+ answers.get(position).getId();
			JsonDataAsyncTask.getInstance().get(
					new JsonDataAsyncTaskCallback() {

						@Override
						public void jsonDataAsyncTaskFinish(String content,
								String tag) {
							if (content != null) {
								LogUtil.log(TAG + "Accept_content", content);
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									if (jsonObject.optInt("status") == 0) {
										if (jsonObject.optInt("set") == 0) {
											Toast.makeText(context, "取消最佳答案成功！",
													Toast.LENGTH_SHORT).show();
											answers.get(position).setAccept(0);
											adapter.notifyDataSetChanged();
										} else {
											Toast.makeText(context, "采纳成功！",
													Toast.LENGTH_SHORT).show();
											answers.get(position).setAccept(1);

											answers.add(
													0,
													answers.get(position
															.intValue()));
											answers.remove(position
													.intValue() + 1);

											adapter.notifyDataSetChanged();
										}
									} else {
										if (TextUtils.isEmpty(jsonObject
												.optString("error"))) {
											Toast.makeText(context, "操作失败,稍后再试试吧！",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													context,
													jsonObject
															.optString("error"),
													Toast.LENGTH_SHORT).show();
										}
									}
								} catch (JSONException e) {
									Toast.makeText(context, "操作失败,稍后再试试吧！",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context, "操作失败,稍后再试试吧！",
										Toast.LENGTH_SHORT).show();
							}
							hideDialog();
						}
					}, url, null, UUID.randomUUID().toString());
		}
	}

	/**
	 * Built once on first use as a full-width dialog anchored at the bottom; every option goes to
	 * the shared click listener.
	 */
	private void showShareView() {
		if (shareDialog == null) {
			View shareOptionView = View.inflate(context,
					R.layout.question_detail_share_dialog, null);
			shareDialog = new Dialog(context, R.style.ShareDialog);
			shareDialog.setContentView(shareOptionView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = shareDialog.getWindow();
			window.setWindowAnimations(R.style.ShareDialogAnimation);
			WindowManager.LayoutParams params = window.getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setGravity(Gravity.BOTTOM);
			shareDialog.setCanceledOnTouchOutside(true);
			shareOptionView.findViewById(R.id.qq_button_share_option)
					.setOnClickListener(onClickListener);
			shareOptionView.findViewById(R.id.qq_weibo_share_option)
					.setOnClickListener(onClickListener);
			shareOptionView.findViewById(R.id.weixin_share_option)
					.setOnClickListener(onClickListener);
			shareOptionView.findViewById(R.id.sina_share_option)
					.setOnClickListener(onClickListener);
			shareOptionView.findViewById(R.id.pengyouquan_share_option)
					.setOnClickListener(onClickListener);
			shareOptionView.findViewById(R.id.cancle_button_share_option)
					.setOnClickListener(onClickListener);
		}
		shareDialog.show();
	}

	/**
	 * Thin wrapper over Util's progress dialog; each request shows it before sending and hides it
	 * in its callback.
	 */
	private void showDialog() {
		Util.showProgressDialog(context, null, "请稍等...");
	}

	/**
	 * Closes whatever progress dialog Util currently holds; it is called from every request
	 * callback, including the failure paths.
	 */
	private void hideDialog() {
		Util.dismissDialog();
	}

	/**
	 * Each call stacks a new full-screen EggView on the root layout, starting GONE, and caiDan
	 * points to the newest. The egg reports its click back through onEggViewClick.
	 */
	private void showCaiDan(String image, String zimage, String coins,
			int showType, String goodsPic, String title) {
		caiDan = new EggView(context, image, zimage, coins, showType, goodsPic,
				title, "http://qa.example/mobile/hitegg", this);
		caiDan.setVisibility(View.GONE);
		caiDan.setGravity(Gravity.CENTER);
		rootLayout.addView(caiDan, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Removes the current egg, then takes the root's new last child as current if it is another
	 * EggView. For example, after a coin egg and a goods egg, the first click removes the goods
	 * egg and the coin egg becomes current.
	 */
	public void RemoveCaiDan() {
		if (rootLayout != null) {
			if (caiDan != null) {
				rootLayout.removeView(caiDan);
			}
			// An egg still shown under it (one answer may win a coin and a goods egg) is the next one.
			View last = rootLayout.getChildAt(rootLayout.getChildCount() - 1);
			caiDan = last instanceof EggView ? (EggView) last : null;
		} else {
			caiDan = null;
		}
	}

	/**
	 * Any click on an egg removes it, whatever eggContent holds.
	 */
	@Override
	public void onEggViewClick(String eggContent) {
		RemoveCaiDan();
	}

	/**
	 * Sets the three share flags to true before showing the dialog; OnQQShareComplete clears the
	 * QQ weibo flag after its first successful share and requests coins then. Each button shares
	 * fixed resource text and image.
	 */
	private void showCaiDanDialog(String title, String message) {
		MZApplictation.isSinaShare = true;
		MZApplictation.isQqWeiBoShare = true;
		MZApplictation.isPengYouQuanShare = true;
		CaiDanShareDialog dialog = new CaiDanShareDialog(context,
				R.style.CaiDanShareDialog);
		dialog.show();
		dialog.setPengYouQuanButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// WXEntryActivity.type is set to the goods kind before sharing, alongside the same
				// kind passed to ShareUtil.
				WXEntryActivity.type = WXEntryActivity.SHARE_GOODS;
				ShareUtil
						.shareOnPengYouQuan(
								context,
								getResources().getString(
										R.string.weixin_share_url),
								BitmapFactory.decodeResource(getResources(),
										R.drawable.caidan_share_pic),
								getResources().getString(
										R.string.pengyouquan_title_cai_dan_share),
								getResources().getString(
										R.string.pengyouquan_content_cai_dan_share),
								WXEntryActivity.SHARE_GOODS);
			}
		});
		dialog.setQqWeiBoButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MZQQUtil.getInstance().shareOnQQWeibo(
						(Activity) context,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.caidan_share_pic),
						getResources().getString(
								R.string.qq_weibo_content_cai_dan_share), "分享",
						new OnQQShareComplete());
			}
		});
		dialog.setSinaButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareOnSina(getResources().getString(
						R.string.sina_content_cai_dan_share), BitmapFactory
						.decodeResource(getResources(),
								R.drawable.caidan_share_pic),
						MZSinaWeiBoUtil.SHARE_CAIDAN);
			}
		});
		dialog.setTitle(title);
		dialog.setMessage(message);
	}

	/**
	 * Callback for the egg share to QQ weibo; every error callback is empty, so failures there
	 * show nothing.
	 */
	public class OnQQShareComplete implements IRequestListener {

		@Override
		public void onMalformedURLException(MalformedURLException arg0,
				Object arg1) {

		}

		@Override
		public void onJSONException(JSONException arg0, Object arg1) {

		}

		@Override
		public void onIOException(IOException arg0, Object arg1) {

		}

		@Override
		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {

		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0,
				Object arg1) {

		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException arg0, Object arg1) {

		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0,
				Object arg1) {

		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {

		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			// A ret of 0 is success: the first success after the dialog opened requests the share
			// coins and clears the flag, and later ones only toast. A ret of 6 means the account
			// has no weibo opened; any other value is a plain failure.
			if (response.optInt("ret") == 0) {
				if (MZApplictation.isQqWeiBoShare) {
					Util.getSharedCoinsNumber(context);
					MZApplictation.isQqWeiBoShare = false;
				} else {
					Toast.makeText(context, "腾讯微博分享成功~", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (response.optInt("ret") == 6) {
				Toast.makeText(context, "您还没有开通腾讯微博\n开通微博后才能分享到腾讯微博~",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "腾讯微博分享失败~", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * The static bitmap reference is dropped so it is not kept past this activity; init decodes it
	 * again on the next create.
	 */
	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Replaces each URLSpan in the question text so a tapped link opens the app's Browser activity
	 * with the URL in "param_name_url".
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// The widget's background is set to fully transparent before leaving.
			widget.setBackgroundColor(Color.parseColor("#00000000"));

			Intent intent = new Intent(context, Browser.class);
			intent.putExtra("param_name_url", mUrl);
			context.startActivity(intent);

		}
	}

	/**
	 * Span over a #tag# in the question text: it draws the text green and underlined, and a tap
	 * opens ExpandTabViewActivity with the tag text as "name".
	 */
	private class NoLineClickSpan extends ClickableSpan {
		private String text;

		public NoLineClickSpan(String text) {
			super();
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.green));// 设置文字颜色
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			// The tag text is logged at error level on every tap before the activity starts.
			Log.e("onClick", text + "");
			Intent intent = new Intent(context, ExpandTabViewActivity.class);
			intent.putExtra("name", text + "");
			context.startActivity(intent);
		}

	}

}
