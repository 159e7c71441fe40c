/*
 * Shows one system message, or question, fetched by id, with its details in a list header and its
 * answers in a paged pull-to-refresh list, and lets the user reply, vote, report, delete, collect
 * and share. onCreate reads the "id" and "system" extras, init builds the image options and views,
 * and loadData then fetches page 1. handlingData parses the JSON, fills the header on the first
 * page and appends answers, and onLoad resets the list's refresh state. page, total, answers and
 * isRefreshing are shared by refresh, loadMore and the network callbacks. Each action that changes
 * data on the server sets result to 1, and finishActivity returns it through setResult.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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
import cn.hers.android.constant.utils.UnitUtil;

import com.ant.liao.GifView;
import com.obrovel.mzwd.entity.Answer;
import com.obrovel.mzwd.entity.Question;
import com.obrovel.mzwd.listener.OnQQBindCompleteListener;
import com.obrovel.mzwd.util.LevelUtil;
import com.obrovel.mzwd.util.MZAnimationUtil;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.MZQQUtil;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.ParseMsgUtil;
import com.obrovel.mzwd.util.ShareUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.RoundCornerImageView;
import com.obrovel.mzwd.view.XListView;
import com.obrovel.mzwd.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the XListView listener routes a pull-down to onRefresh and a pull-up to onLoadMore;
 * both go through isRefreshing, so only one load runs at a time.
 */
public class SystemDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private final String TAG = SystemDetailActivity.class.getSimpleName();
	private String system;
	/**
	 * Ends with a query separator so loadData can append the id, page and pagesize parameters
	 * directly.
	 */
	private final String QUESTION_DETAIL_URL = "http://qa.example/mobile/system_message?";
	/**
	 * Serves both as the request code for AnswerActivity and as the result code onActivityResult
	 * expects back from it.
	 */
	public final static int ANSWER = 1;
	/**
	 * SHOWCOINS and SHOWGOODS choose which reward layout showCaiDan fills and reveals.
	 */
	private final static int SHOWCOINS = 1;
	private final static int SHOWGOODS = 2;
	// 返回码,默认为0,刷新,1为存在需要更新后台的操作.
	private int result = 0;
	/**
	 * One-based page number sent to the server. loadMore increments it before loading, and every
	 * failure path decrements it again, so the next load-more asks for the same page.
	 */
	private int page;
	/**
	 * Answer count from the response's "answers" field. loadMore and onLoad compare answers.size()
	 * against it to decide whether another page exists.
	 */
	private int total;
	private ImageButton backButton;
	private ImageButton answerButton;
	private ImageButton collectButton;
	private ImageButton shareButton;
	private ImageButton deleteButton;
	private QuestionDetailOnClickListener onClickListener;
	private Question question;
	private List<Answer> answers;
	private View headView;
	private TextView time;
	private TextView question_tv;
	private TextView answerNumber;
	private ImageView questionImage;
	private ImageView userIcon;
	private TextView userName;
	private ImageView userLevel;
	/**
	 * True while a pull-to-refresh or load-more is pending. It blocks overlapping loads and also
	 * suppresses the progress dialog in loadData, because the list shows its own progress. onLoad
	 * clears it.
	 */
	private boolean isRefreshing;
	private XListView listView;
	private Handler handler;
	private QuestionDetailAdapter adapter;
	private View shareOptionView;
	private ImageView alphaBackGround;
	private View commentOptionView;
	private View reportOptionView;
	private String id;
	private String shareUrl = "http://promo.example/app.php";
	int i = 1;
	// 移动微博绑定控制
	private boolean bind = true;
	private RelativeLayout caiDan02Layout,caiDan03Layout;
	private TextView coinsTV,coinsTV2;
	private ImageView goodsImageView;
	private TextView goodsNameView;
	/**
	 * Static so the static AnimateFirstDisplayListener can replace it. init loads the default
	 * share picture; once the header's question picture loads it takes that image instead;
	 * onDestroy drops the reference.
	 */
	private static Bitmap bitmap;
	private Context context;
	private GifView caiDan;
	private ImageLoader imageLoader;
	private DisplayImageOptions userIconOption;
	private DisplayImageOptions picOption;
	private ImageLoadingListener animateFirstListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_detail);
		context = this;
		Intent intent = getIntent();
		// Both extras may be absent. A null or empty id only produces a toast in init, and
		// loadData still runs with it in the URL.
		id = intent.getStringExtra("id");
		system = intent.getStringExtra("system");
		// init must run first: loadData and its callback use listView, adapter, headView and the
		// image loader it sets up.
		init();
		loadData();
	}

	private void init() {
		// Loaded on every create, so each new instance resets the shared bitmap to the default
		// picture.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_pic);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		userIconOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_pic) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.user_pic) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.user_pic) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.build(); // 创建配置过的DisplayImageOption对象
		picOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.goods_view_bg) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.goods_view_bg) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.goods_view_bg) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build(); // 创建配置过的DisplayImageOption对象

		handler = new Handler();
		// Only a warning; nothing stops the request that follows.
		if (id == null || id.equals("")) {
			Toast.makeText(context, "ID为空", Toast.LENGTH_SHORT).show();
		}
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
		headView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.head_view_question_detail, null);
		// Only the exact value "ok" shows the system reply row. Its button opens AnswerActivity
		// with aid "0", which answers the message itself rather than an answer.
		if (system != null && system.equals("ok")) {
			((TextView) findViewById(R.id.system_detail_title)).setText("系统消息");
			LinearLayout system_show_view = (LinearLayout) headView.findViewById(R.id.system_show_view);
			system_show_view.setVisibility(View.VISIBLE);
			headView.findViewById(R.id.system_huifu).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					answerActivity(id, "0");
				}
			});

		}
		// Adding the header before setAdapter keeps it valid on older ListView versions. It also
		// shifts row positions: the item click listener treats positions 0 and 1 as non-answer
		// rows and subtracts 2 to get an answer index.
		listView.addHeaderView(headView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new QuestionDetailAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new QuestionDetailOnItemClickListener());
		// The footer stays hidden until handlingData sees a non-empty first page.
		listView.hideFootView();
	}

	private void loadData() {
		// When offline, the page increment made by loadMore is undone, and onLoad stops any
		// refresh or load-more spinner so the list does not stay stuck.
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			isRefreshing = false;
			if (page > 1) page--;
			onLoad();
		} else {
			// refresh and loadMore set isRefreshing before calling here, so only the first load
			// from onCreate shows the blocking dialog.
			if (!isRefreshing) {
				showDialog();
			}
			// For page 2 the query becomes id=<id>&page=2&pagesize=20. The size 20 must match the
			// "fewer than 20" last-page test in handlingData.
			String url = QUESTION_DETAIL_URL + "id="+id+"&page=" + page + "&pagesize=20";
			Log.e("SystemDetailActivity--url:", url + "");
			// Each request gets a fresh random key. A null content means the request failed, and
			// the callback must then undo the page increment itself.
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					if (content != null) {
						Log.e("SystemDetailActivity--content", content );
						handlingData(content);
					} else {
						Log.e("SystemDetailActivity--content空空空", "asjdjasd");
						if (page > 1) page--;
						hideDialog();
						onLoad();
					}
				}

			}, url, null, UUID.randomUUID().toString());
		}

	}

	/**
	 * A non-zero status shows the server's "content" text as a toast and in the header, then
	 * returns early. Otherwise a parse error rolls back page. In every non-early case, the header
	 * binding, dialog dismissal, adapter refresh and onLoad at the end all run.
	 */
	private void handlingData(String content) {

		try {
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.optInt("status") != 0) {
				hideDialog();
				Toast.makeText(context, jsonObject.optString("content"), Toast.LENGTH_SHORT).show();
				((TextView) headView.findViewById(R.id.question_head_view_question_detail)).setText(jsonObject.optString("content") + "");
				return;
			}
			// optInt yields 0 when "answers" is missing, which makes onLoad treat the list as
			// complete.
			total = jsonObject.optInt("answers");
			// getJSONArray throws when "answerlist" is absent. The catch below then rolls back
			// page, and the tail of the method still runs with the previous data.
			JSONArray jsonArray = jsonObject.getJSONArray("answerlist");
			Log.e("answerlist", jsonArray.toString() + "");
			// Page 1 replaces the question and clears answers, so a pull-to-refresh rebuilds the
			// list instead of appending duplicates.
			if (page == 1) {
				question = new Question(jsonObject);
				answers.clear();
				if (jsonArray.length() == 0) {
					listView.hideFootView();
					listView.setFooterDividersEnabled(false);
				} else {
					listView.showFootView();
					listView.setFooterDividersEnabled(true);
				}
			}
			// A short page marks the end. For example, with 35 answers, page 1 returns 20 and page
			// 2 returns 15, and 15 < 20 sets footer state 3. onLoad then sets the state again from
			// total.
			if (jsonArray.length() < 20) {
				listView.setFootViewState(3);
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				answers.add(new Answer(jsonArray.getJSONObject(i)));
			}

		} catch (JSONException e1) {
			Log.e(TAG + "--JSONException", e1.toString());
			e1.printStackTrace();
			// Page 1 is never decremented, so a failed first load still requests page 1 next time.
			if (page > 1) page--;
		}

		Log.e(TAG + "_dataHandling_onPostExecute", "page=" + page);
		// userIcon is null until the header views are first looked up. The first successful page 1
		// binds the whole header; later page-1 reloads take the else branch and only update the
		// time and answer count.
		if (page == 1 && question != null) {
			if (userIcon == null) {
				userIcon = (ImageView) headView.findViewById(R.id.user_icon_head_view_question_detail);
				userName = (TextView) headView.findViewById(R.id.user_name_head_view_question_detail);
				userLevel = (ImageView) headView.findViewById(R.id.user_level_head_view_question_detail);
				time = (TextView) headView.findViewById(R.id.time_head_view_question_detail);
				questionImage = (ImageView) headView.findViewById(R.id.image_view_head_view_question_detail);
				question_tv = (TextView) headView.findViewById(R.id.question_head_view_question_detail);
				answerNumber = (TextView) headView.findViewById(R.id.comment_number_head_view_question_detail);
				// 年龄显示
				 TextView detail_age = (TextView) headView.findViewById(R.id.detail_age);
				ImageView detail_akin = (ImageView) headView.findViewById(R.id.detail_akin);
				// The checks run in sequence and a later match overrides an earlier one. A skin
				// string containing both "混合" and "敏感" ends with the min image.
				if (question != null && question.getSkin() != null) {
					Log.e("skin", "" + question.getSkin() + "-");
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
				// The age shows unless it is "0" or ends in "1". For example, "25" is shown while
				// "0" and "31" are not.
				if (question!=null &&!question.getAge().equals("0") && !question.getAge().endsWith("1")) {
					detail_age.setText("肌龄" + question.getAge());
				}
				imageLoader.displayImage(question.getAvatarUrl(), userIcon, userIconOption, animateFirstListener);
				userIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到用户的主页
						Util.gotoHomeActivity(question.getUid(), question.getUserName(), context);
					}
				});
				// An empty picture URL hides the image view; any other value, including an
				// unreachable one, shows it with the goods_view_bg placeholder.
				if (!"".equals(question.getPicUrl())) {
					questionImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(question.getPicUrl(), questionImage, picOption, animateFirstListener);
				} else {
					questionImage.setVisibility(View.GONE);
				}
				// The delete button appears for the question's author, or when the logged-in uid
				// is the literal "4162". It shares the activity's click listener, which dispatches
				// on view id.
				if (Login.user.getUid().equals(question.getUid()) || Login.user.getUid().equals("4162")) {
					deleteButton = (ImageButton) findViewById(R.id.delete_button_activity_question_detail);
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(onClickListener);
				}
				// Setting LinkMovementMethod makes the spans clickable. The block below then swaps
				// each URLSpan for a MyURLSpan so taps open the in-app Browser activity.
				question_tv.setText(ParseMsgUtil.convetToHtml(question.getContent() + "", context));
				question_tv.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = question_tv.getText();
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) question_tv.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					// The builder copies the text and clearSpans removes every span, formatting
					// included. Only the link ranges, taken from the original Spannable, get a
					// MyURLSpan again.
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					style.clearSpans();
					// Iterate over underlying URLSpans
					for (URLSpan url : urls) {
						// Create a new MyURLSpan for each
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						// Attach a new MyURLSpan to replace the
						// span
						style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					question_tv.setText(style);
				}
				userName.setText(ParseMsgUtil.convetToHtml(question.getUserName(), context));
				//用户等级的绘制
				LevelUtil.showLevel(userLevel, question.getUserLevel());
				time.setText(question.getTime() + "");
				// The second setText overwrites the first, so this branch shows answers.size(),
				// for example "全部回答(20)" after a full first page.
				answerNumber.setText("全部回答(" + question.getAnswerNumber() + ")");
				answerNumber.setText("全部回答(" + answers.size() + ")");
			} else {
				// This branch runs on later page-1 reloads and shows the server's answer count
				// instead.
				time.setText(question.getTime() + "");
				answerNumber.setText("全部回答(" + question.getAnswerNumber() + ")");
			}
		}
		// Runs after both success and parse failure, so the dialog closes and isRefreshing is
		// cleared either way.
		hideDialog();
		adapter.notifyDataSetChanged();
		onLoad();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	/**
	 * isRefreshing is set at once, so extra pulls during the one-second delay are ignored.
	 * Resetting page to 1 makes handlingData clear and rebuild the list.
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
	 * Only asks for the next page while fewer answers are loaded than total. For example, total 35
	 * with 20 loaded requests page 2; with 35 loaded it just calls onLoad to stop the footer
	 * spinner.
	 */
	private void loadMore() {
		if (!isRefreshing) {
			isRefreshing = true;
			if (answers.size() < total) {
				page++;
				loadData();
			} else {
				onLoad();
			}
		}
	}

	/**
	 * Footer state 0 lets the user pull for more and state 3 marks the end, following the same
	 * total comparison as loadMore. Clearing isRefreshing here is what re-enables refresh and
	 * load-more.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (answers.size() < total) {
			listView.setFootViewState(0);
		} else {
			listView.setFootViewState(3);
		}
		isRefreshing = false;
	}

	@SuppressLint("NewApi")
	private void deleteQuestion() {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(context, "detail_delete_my_questions");
			new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog();
					JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
						@Override
						public void jsonDataAsyncTaskFinish(String content, String key) {
							if (content != null) {
								Log.e(TAG + "System----deleteQuestion_content", content);
								try {
									JSONObject json = new JSONObject(content);
									// status is compared as the string "0" here, while
									// handlingData reads it with optInt.
									if ("0".equals(json.optString("status"))) {
										Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
										result = 1;
										finishActivity();
									} else
										Toast.makeText(context, "删除失败了,等会儿再删吧！", Toast.LENGTH_SHORT).show();
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							hideDialog();
						}
					}, "http://qa.example/mobile/questiondel?id=" + question.getId(), null, UUID.randomUUID().toString());
				}
			}).setNegativeButton("取消", null).setMessage("是否确认删除").show();
		}
	}

	@SuppressLint("NewApi")
	private void deleteAnswer(final int position) {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(context, "detail_delete_my_answers");
			new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setMessage("是否确认删除").setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog();
					JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
						@Override
						public void jsonDataAsyncTaskFinish(String content, String key) {
							if (content != null) {
								try {
									JSONObject json = new JSONObject(content);
									if ("0".equals(json.optString("status"))) {
										Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
										answers.remove(position);
										result = 1;
										adapter.notifyDataSetChanged();
									} else
										Toast.makeText(context, "删除失败了,等会儿再删吧！", Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							hideDialog();
						}
					}, "http://qa.example/mobile/answerdel?id=" + answers.get(position).getId(), null, UUID.randomUUID().toString());
				}
			}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Each successful call toggles the vote locally: with voted "1" and votes "5", the item
	 * becomes voted "0" with votes "4", and the reverse adds one. A non-"0" status changes nothing
	 * and shows no message.
	 */
	private void votedOrUnvoted(final int position) {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(context, "detail_approval_count");
			MobclickAgent.onEvent(context, "detail_favour_count");
			showDialog();
			// The lock only covers building the URL and queuing the request; the callback runs
			// later, outside it.
			synchronized (this) {
				String url = "http://qa.example/mobile/vote?id=" + answers.get(position).getId();
				JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						JSONObject json = null;
						try {
							if (content != null) {
								json = new JSONObject(content);
								if ("0".equals(json.optString("status"))) {
									Answer item = answers.get(position);
									if ("1".equals(item.getVoted())) {
										item.setVoted("0");
										// Integer.parseInt throws NumberFormatException, not
										// JSONException, if votes is not numeric, so the catch
										// below would not handle it.
										item.setVotes(Integer.parseInt(item.getVotes()) - 1 + "");
										Toast.makeText(context, "取消赞成功！", Toast.LENGTH_SHORT).show();
									} else {
										item.setVoted("1");
										item.setVotes(Integer.parseInt(item.getVotes()) + 1 + "");
										Toast.makeText(context, "赞成功！", Toast.LENGTH_SHORT).show();
									}
									result = 1;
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
	 * type is 0 from the "wrong" report button and 1 from the "rubbish" button. A server "error"
	 * text is shown when present; otherwise a fixed failure message appears, as it does for null
	 * content and bad JSON.
	 */
	private void report(final int position, int type) {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(context, "detail_report_count");
			showDialog();
			String url = "http://qa.example/mobile/report?id=" + answers.get(position).getId() + "&type=" + type;
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					if (content != null) {
						try {
							JSONObject json = new JSONObject(content);
							if ("0".equals(json.optString("status"))) {
								Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
							} else {
								if (TextUtils.isEmpty(json.optString("error"))) {
									Toast.makeText(context, "举报失败了...,有黑幕?!反馈给我们,让正义得到伸张！", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, json.optString("error"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							Toast.makeText(context, "举报失败了...,有黑幕?!反馈给我们,让正义得到伸张！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, "举报失败了...,有黑幕?!反馈给我们,让正义得到伸张！", Toast.LENGTH_SHORT).show();
					}
					hideDialog();
				}
			}, url, null, UUID.randomUUID().toString());
		}
	}

	/**
	 * Hands back result (0 unless some action changed data) as the result code, then plays the
	 * slide-out transition.
	 */
	private void finishActivity() {
		setResult(result);
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	/**
	 * The server decides the new state: "collect" 1 means now collected and 0 means uncollected.
	 * The button image and question's collected flag follow it, and result becomes 1 either way.
	 */
	private void collectOrUncollectQuestion() {
		if (!MZApplictation.netWork) {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			showDialog();
			String url = "http://qa.example/mobile/collect?id=" + id;
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					if (content != null) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							if ("0".equals(jsonObject.optString("status"))) {
								if (jsonObject.optInt("collect") == 1) {
									Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
									collectButton.setBackgroundResource(R.drawable.collect_button02);
									if (question != null) question.setCollected("1");
								} else {
									Toast.makeText(context, "取消收藏！", Toast.LENGTH_SHORT).show();
									collectButton.setBackgroundResource(R.drawable.collect_button01);
									if (question != null) question.setCollected("0");
								}
								result = 1;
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

				// Picks the failure wording from the collected state before the attempt, since
				// failures leave question unchanged.
				private void error(String error) {
					if (question != null && "1".equals(question.getCollected())) {
						Toast.makeText(context, "取消收藏失败了,反馈给我们吧~" + error, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "收藏失败了,反馈给我们吧~" + error, Toast.LENGTH_SHORT).show();
					}
				}

			}, url, null, UUID.randomUUID().toString());
		}
	}

	/**
	 * 打开回答界面
	 *
	 * @param targetId 问题ID
	 * @param id 被回复的回答ID,"0"表示直接回答问题
	 */
	private void answerActivity(String targetId, String id) {
		// The "is_system" extra marks replies started from this screen; targetId is the message id
		// and the aid argument names the answer replied to.
		Intent intent = new Intent(context, AnswerActivity.class);
		intent.putExtra("id", targetId);
		intent.putExtra("aid", id);
		// 作为系统消息的标志
		intent.putExtra("is_system", "yes");
		// The request code ANSWER routes the outcome to onActivityResult, which refreshes the list
		// and may show a reward.
		startActivityForResult(intent, ANSWER);
		overridePendingTransition(R.anim.bottom_in, R.anim.activity_hide);
	}

	private void showShareView() {

		// The buttons are looked up and wired only on first use; later calls just replay the
		// animation.
		if (shareOptionView == null) {
			if (alphaBackGround == null)
				initAlphaBackGround();
			shareOptionView = findViewById(R.id.share_option_view);
			// Setting even a null click listener makes the panel clickable, so taps on it are
			// consumed and do not reach the dimmed background behind it.
			shareOptionView.setOnClickListener(null);
			ImageButton qqShareButton = (ImageButton) findViewById(R.id.qq_button_share_option);
			ImageButton qqWeiboShareButton = (ImageButton) findViewById(R.id.qq_weibo_share_option);
			ImageButton weiXinShareButton = (ImageButton) findViewById(R.id.weixin_share_option);
			ImageButton sinaShareButton = (ImageButton) findViewById(R.id.sina_share_option);
			ImageButton pengyouquanShareButton = (ImageButton) findViewById(R.id.pengyouquan_share_option);
			ImageButton cancleShareButton = (ImageButton) findViewById(R.id.cancle_button_share_option);

			qqShareButton.setOnClickListener(onClickListener);
			qqWeiboShareButton.setOnClickListener(onClickListener);
			weiXinShareButton.setOnClickListener(onClickListener);
			sinaShareButton.setOnClickListener(onClickListener);
			pengyouquanShareButton.setOnClickListener(onClickListener);
			cancleShareButton.setOnClickListener(onClickListener);
		}
		MZAnimationUtil.showAlphaBackGround(context, alphaBackGround);
		// Slides the panel in from 279dp below its resting place. The hide methods use the same
		// distance in reverse and must stay in step with it.
		MZAnimationUtil.showUpDown(this.getApplicationContext(), shareOptionView, UnitUtil.dpToPx(getApplicationContext(), 279), 0);
	}

	private void hideShareView() {
		MZAnimationUtil.hideUpDown(this.getApplicationContext(), shareOptionView, 0, UnitUtil.dpToPx(getApplicationContext(), 279));
		MZAnimationUtil.hideAlphaBackGround(context, alphaBackGround);
	}

	private void showCommentOptionView(final int position) {
		if (commentOptionView == null) {
			if (alphaBackGround == null)
				initAlphaBackGround();
			commentOptionView = findViewById(R.id.comment_option_view);
			ImageButton answerButton = (ImageButton) commentOptionView.findViewById(R.id.answer_button_comment_option);
			ImageButton praiseButton = (ImageButton) commentOptionView.findViewById(R.id.praise_button_comment_option);
			ImageButton reportButton = (ImageButton) commentOptionView.findViewById(R.id.report_button_comment_option);
			ImageButton cancleButton = (ImageButton) commentOptionView.findViewById(R.id.cancle_button_comment_option);
			answerButton.setOnClickListener(onClickListener);
			praiseButton.setOnClickListener(onClickListener);
			reportButton.setOnClickListener(onClickListener);
			cancleButton.setOnClickListener(onClickListener);
		}
		// The tag stores the answer index for the answer, praise and report actions, which read it
		// back when their buttons are clicked.
		commentOptionView.setTag(position);
		MZAnimationUtil.showAlphaBackGround(context, alphaBackGround);
		MZAnimationUtil.showUpDown(this.getApplicationContext(), commentOptionView, UnitUtil.dpToPx(getApplicationContext(), 279), 0);
	}

	private void hideCommentOptionView() {
		MZAnimationUtil.hideUpDown(this.getApplicationContext(), commentOptionView, 0, UnitUtil.dpToPx(getApplicationContext(), 279));
		MZAnimationUtil.hideAlphaBackGround(context, alphaBackGround);
	}

	private void showReportOptionView() {
		// Only the comment panel slides away; the dimmed background stays because the report panel
		// continues the same flow and still reads its position from commentOptionView's tag.
		MZAnimationUtil.hideUpDown(context, commentOptionView, 0, UnitUtil.dpToPx(getApplicationContext(), 279));
		if (reportOptionView == null) {
			reportOptionView = findViewById(R.id.report_option_view);
			ImageButton wrongButton = (ImageButton) reportOptionView.findViewById(R.id.wrong_button_report_option);
			ImageButton rubbishButton = (ImageButton) reportOptionView.findViewById(R.id.rubbish_button_report_option);
			ImageButton cancleButton = (ImageButton) reportOptionView.findViewById(R.id.cancle_button_report_option);
			wrongButton.setOnClickListener(onClickListener);
			rubbishButton.setOnClickListener(onClickListener);
			cancleButton.setOnClickListener(onClickListener);
		}
		MZAnimationUtil.showUpDown(this.getApplicationContext(), reportOptionView, UnitUtil.dpToPx(getApplicationContext(), 279), 0);
	}

	private void hideReportOptionView() {
		MZAnimationUtil.hideUpDown(this.getApplicationContext(), reportOptionView, 0, UnitUtil.dpToPx(getApplicationContext(), 279));
		MZAnimationUtil.hideAlphaBackGround(context, alphaBackGround);
	}

	private void showDialog() {
		// Util holds the dialog, so hideDialog can dismiss it without a reference here.
		Util.showProgressDialog(context, null, "请稍等...");
	}

	private void hideDialog() {
		Util.dismissDialog();
	}

	/**
	 * Tapping the dimmed background closes the first visible panel, checked in the order share,
	 * comment, report, matching the back-key handling in onKeyDown.
	 */
	private void initAlphaBackGround() {
		alphaBackGround = (ImageView) findViewById(R.id.subtransparent_view);
		alphaBackGround.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareOptionView != null && shareOptionView.getVisibility() == View.VISIBLE) {
					hideShareView();
				} else if (commentOptionView != null && commentOptionView.getVisibility() == View.VISIBLE) {
					hideCommentOptionView();
				} else if (reportOptionView != null && reportOptionView.getVisibility() == View.VISIBLE) {
					hideReportOptionView();
				}
			}
		});
	}

	/**
	 * The animated egg shows first. Tapping it reveals the coins or goods layout and calls the
	 * hit-egg endpoint. The coins layout hides itself after two seconds. The goods layout stays
	 * unclickable until the response arrives: a positive returned id makes a tap open PopActivity
	 * with that id and type 2, and any other id shows a miss toast and fades it out.
	 */
	private void showCaiDan(final String coins,final int showType, final String goodsPic,final String goodsTitle) {
		if (alphaBackGround == null)
			initAlphaBackGround();
		if (caiDan == null) {
			caiDan = (GifView) findViewById(R.id.cai_dan);
			caiDan.setGifImage(R.drawable.caidan01);
		}
		caiDan.setVisibility(View.VISIBLE);
		caiDan.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
		if (showType == SHOWCOINS) {
			if (caiDan02Layout == null) {
				caiDan02Layout = (RelativeLayout) findViewById(R.id.cai_dan02_layout);
				coinsTV = (TextView) caiDan02Layout.findViewById(R.id.cai_dan_coins);
				coinsTV2 = (TextView) caiDan02Layout.findViewById(R.id.cai_dan_coins2);
			}
			coinsTV.setText(coins);
			coinsTV2.setText(coins);
		} else if (showType == SHOWGOODS) {
			if (caiDan03Layout == null) {
				caiDan03Layout = (RelativeLayout) findViewById(R.id.cai_dan03_layout);
				goodsImageView = (ImageView) caiDan03Layout.findViewById(R.id.goods);
				goodsNameView = (TextView) caiDan03Layout.findViewById(R.id.goods_name);
			}
			imageLoader.displayImage(goodsPic,goodsImageView, animateFirstListener);
			goodsNameView.setText(goodsTitle);
		}
		caiDan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				caiDan.setVisibility(View.GONE);
				if (showType == SHOWCOINS) {
					caiDan02Layout.setVisibility(View.VISIBLE);
					caiDan02Layout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
					caiDan02Layout.startLayoutAnimation();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							caiDan02Layout.setVisibility(View.GONE);
							caiDan02Layout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
							caiDan02Layout.startLayoutAnimation();
						}
					}, 2000);
				} else if (showType == SHOWGOODS) {
					caiDan03Layout.setVisibility(View.VISIBLE);
					caiDan03Layout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
					caiDan03Layout.startLayoutAnimation();
					caiDan03Layout.setOnClickListener(null);
				}
				JsonDataAsyncTask.getInstance().get( new JsonDataAsyncTaskCallback() {
					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						try {
							if (content != null) {
								JSONObject  jsonObject = new JSONObject(content);
								final int reward = jsonObject.optInt("reward");
								// This local id shadows the activity's id field; it is the prize
								// id returned by the server, not the message id.
								final int id = jsonObject.optInt("id");
								Log.e("SystemDetailActivity——砸金蛋", "content=" + content);
								if (showType == SHOWGOODS) {
									if (id > 0) {
										caiDan03Layout.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
											caiDan03Layout.setVisibility(View.GONE);
											caiDan03Layout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
											caiDan03Layout.startLayoutAnimation();
											Intent intent = new Intent(context, PopActivity.class);
											intent.putExtra("param_name_id",id+"");
											intent.putExtra("param_name_type",2);
											startActivity(intent);
											overridePendingTransition(R.anim.push_right_in,R.anim.activity_hide);
											}
										});
									}else{
										Toast.makeText(context,"您与金蛋失之交臂咯~",Toast.LENGTH_SHORT).show();
										caiDan03Layout.setVisibility(View.GONE);
										caiDan03Layout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
										caiDan03Layout.startLayoutAnimation();
									}
								}else{
									// For coins, the response only matters when reward is 0, which
									// shows the miss toast; the coins text was already set from
									// the value passed in.
									if (reward == 0) {
										Toast.makeText(context,"您与金蛋失之交臂咯~",Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, "http://qa.example/mobile/hitegg", null, UUID.randomUUID().toString());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ANSWER:
				if (resultCode == SystemDetailActivity.ANSWER) {
					result = requestCode;
					listView.mHeaderView.setState(XListView.XListViewHeader.STATE_REFRESHING);
					refresh();
					if (data != null) {
						int reward = data.getIntExtra("reward", 0);
						if (reward > 0) {
							showCaiDan("" + reward, SHOWCOINS, null, null);
						}
						int goodsReward =data.getIntExtra("goodsReward", 0);
						String goodsPic = data.getStringExtra("goodsPic");
						String goodsTitle = data.getStringExtra("goodsTitle");
						if (goodsReward > 0) {
							showCaiDan("" + goodsReward, SHOWGOODS, goodsPic, goodsTitle);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * getItem and getItemId are unused placeholders; rows are built straight from answers by
	 * position.
	 */
	private class QuestionDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports one row when empty, so the list shows a "no comment" placeholder image
			// instead of nothing.
			return answers.size() == 0 ? 1 : answers.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// The placeholder ImageView has no tag, so when answers arrive the null-tag check
			// forces a fresh inflate instead of reusing it.
			if (answers.size() == 0) {
				ImageView imageView = new ImageView(context);
				view = imageView;
				imageView.setBackgroundResource(R.drawable.item_background);
				imageView.setImageResource(R.drawable.no_comment_image);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				ViewHolder viewHolder = null;
				if (view == null || view.getTag() == null) {
					viewHolder = new ViewHolder();
					view = View.inflate(context, R.layout.list_item_activity_question_detail, null);
					LinearLayout system_item = (LinearLayout) view.findViewById(R.id.system_item);

					// Any non-null system extra hides the row's system section, unlike the header,
					// which checks for "ok".
					if(system!=null){
						system_item.setVisibility(View.GONE);
					}
					viewHolder.userIcom01 = (RoundCornerImageView) view.findViewById(R.id.user_icon01_question_detail);
					viewHolder.userName01 = (TextView) view.findViewById(R.id.user_name01_question_detail);
					viewHolder.userLevel01 = (ImageView) view.findViewById(R.id.user01_level_question_detail);
					viewHolder.commentContent01 = (TextView) view.findViewById(R.id.comment01_question_detail);
					viewHolder.commentContent02 = (TextView) view.findViewById(R.id.comment02_question_detail);
					viewHolder.time = (TextView) view.findViewById(R.id.time_question_detail);
					viewHolder.delete = (TextView) view.findViewById(R.id.delete_question_detail);
					viewHolder.praise = (ImageView) view.findViewById(R.id.praise_button_question_detail);
					viewHolder.praiseNumber = (TextView) view.findViewById(R.id.praise_number_question_detail);
					viewHolder.detail02_akin = (ImageView) view.findViewById(R.id.detail02_akin);
					viewHolder.detail02_age = (TextView) view.findViewById(R.id.detail02_age);
					viewHolder.comment = (ImageView) view.findViewById(R.id.comment_button_question_detail);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}
				Answer answer = answers.get(position);
				imageLoader.displayImage(answer.getAvatarUrl(), viewHolder.userIcom01, userIconOption, animateFirstListener);
				// Listeners read the position from the tag at click time, so a recycled row acts
				// on the answer it currently shows.
				viewHolder.userIcom01.setTag(position);
				viewHolder.userIcom01.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						Answer answer = answers.get(position);
						Util.gotoHomeActivity(answer.getUid(), answer.getUserName(), context);
					}
				});
				//用户名
				viewHolder.userName01.setText(ParseMsgUtil.convetToHtml(answer.getUserName(), context));
				//用户等级的绘制
				LevelUtil.showLevel(viewHolder.userLevel01, answer.getUserLevel());
				viewHolder.commentContent01.setText(ParseMsgUtil.convetToHtml(answer.getContent(), context));
				// The quoted reply shows only when aid is non-null. The replied-to user name is
				// HTML-encoded inside a colored font tag, and the reply content is appended after
				// it.
				if (answer.getAid() == null) {
					viewHolder.commentContent02.setVisibility(View.GONE);
				} else {
					viewHolder.commentContent02.setVisibility(View.VISIBLE);
					viewHolder.commentContent02.setText(Html.fromHtml("<font color='#74D1BB'>" + TextUtils.htmlEncode(String.valueOf(answer.getAuserName())) + ": </font>" + answer.getAcontent()));
				}
				// Same ownership rule as the question delete button: the answer's author or the
				// uid "4162". Other rows hide the button so a recycled row does not keep it.
				if (answer.getUid().equals(Login.user.getUid()) || Login.user.getUid().equals("4162")) {
					viewHolder.delete.setVisibility(View.VISIBLE);
					viewHolder.delete.setTag(position);
					viewHolder.delete.setOnClickListener(onClickListener);
				} else {
					viewHolder.delete.setVisibility(View.GONE);
				}
				// 肤质和肌龄的显示
				viewHolder.detail02_akin.setImageDrawable(null);
				// The skin image and age are reset before binding because the row may be recycled
				// from another answer; otherwise its values would remain when this answer has
				// none.
				viewHolder.detail02_age.setText("");
				if (answer.getSkin() != null) {
					Log.e("skin", "" + answer.getSkin() + "-");
					if (answer.getSkin().contains("干性")) {
						viewHolder.detail02_akin.setImageResource(R.drawable.gan);
					}
					if (answer.getSkin().contains("中性")) {
						viewHolder.detail02_akin.setImageResource(R.drawable.zhong);
					}
					if (answer.getSkin().contains("油性")) {
						viewHolder.detail02_akin.setImageResource(R.drawable.you);
					}
					if (answer.getSkin().contains("混合")) {
						viewHolder.detail02_akin.setImageResource(R.drawable.hun);
					}
					if (answer.getSkin().contains("敏感")) {
						viewHolder.detail02_akin.setImageResource(R.drawable.min);
					}

				}
				//年龄显示
				Log.e("===============age==", answer.getAge() + "");
				// The age is shown unless it is "0", ends in "1", or is empty.
				if (!answer.getAge().equals("0") && !answer.getAge().endsWith("1") && !answer.getAge().equals("") && answer.getAge() != null) {
					viewHolder.detail02_age.setText("肌龄" + answer.getAge());
				}

				viewHolder.time.setText(answer.getTime());
				viewHolder.praiseNumber.setText(answer.getVotes()+"");
				// Only the string "1" counts as voted, matching the toggle in votedOrUnvoted.
				if ("1".equals(answer.getVoted())) {
					viewHolder.praise.setImageResource(R.drawable.praise_button02);
				} else {
					viewHolder.praise.setImageResource(R.drawable.praise_button01);
				}
				viewHolder.praise.setTag(position);
				viewHolder.praise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						votedOrUnvoted((Integer) v.getTag());
					}
				});
				viewHolder.comment.setTag(position);
				viewHolder.comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int position = (Integer) view.getTag();
						MobclickAgent.onEvent(context, "detail_reply_count");
						answerActivity(id, answers.get(position).getId());
					}
				});
			}
			return view;
		}
	}

	/**
	 * Positions 0 and 1 are not answer rows. With no answers, position 2 is the placeholder, and
	 * tapping it opens a reply to the message, while position 3 is ignored. Otherwise the answer
	 * index is position minus 2; for example, position 4 opens options for answers[2].
	 */
	private class QuestionDetailOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position != 1 && position != 0) {
				if (position == 2) {
					if (answers.size() == 0) {
						answerActivity(SystemDetailActivity.this.id, "0");
						return;
					}
				} else if (answers.size() == 0 && position == 3) {
					return;
				}
				showCommentOptionView(position - 2);
			}
		}
	}

	/**
	 * One listener serves the toolbar, the row delete buttons and every popup panel, dispatching
	 * on view id.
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
					// The delete view's tag holds the row position set in getView.
					deleteAnswer(Integer.parseInt(v.getTag().toString()));
					break;
				case R.id.answer_button_comment_option:
					// The comment panel's tag, set by showCommentOptionView, holds the answer
					// index.
					answerActivity(id, answers.get((Integer) commentOptionView.getTag()).getId());
					hideCommentOptionView();
					break;
				case R.id.praise_button_comment_option:
					votedOrUnvoted((Integer) commentOptionView.getTag());
					hideCommentOptionView();
					break;
				case R.id.report_button_comment_option:
					showReportOptionView();
					break;
				case R.id.cancle_button_comment_option:
					hideCommentOptionView();
					break;
				case R.id.qq_button_share_option:
					if (!MZApplictation.netWork) {
						Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
					} else {
						MobclickAgent.onEvent(context, "detai_qq_friend_count");
						onClickShareToQQ();
						hideShareView();
					}
					break;
				case R.id.qq_weibo_share_option:
					if (!MZApplictation.netWork) {
						Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
					} else {
						MobclickAgent.onEvent(context, "detai_tencent_microblog_count");
						// The share button only opens this panel once question is loaded, so
						// question is non-null here. The text is shareUrl followed by the question
						// content.
						shareOnQQWeibo(bitmap, shareUrl+question.getContent());
						hideShareView();
					}
					break;
				case R.id.weixin_share_option:
					if (!MZApplictation.netWork) {
						Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
					} else {
						MobclickAgent.onEvent(context, "detai_weixin_friend_count");
						// With no question picture, the launcher icon is shared; otherwise the
						// shared bitmap, which holds the loaded question picture once the header
						// image has been displayed.
						if ("".equals(question.getPicUrl())) {
							ShareUtil.shareOnWeiXin(context,MZApplictation.weiXinShareUrl,BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_launcher),"美妆问答",question.getContent(),WXEntryActivity.SHARE_QUESTION);
						}else{
							ShareUtil.shareOnWeiXin(context,MZApplictation.weiXinShareUrl,bitmap,"美妆问答",question.getContent(),WXEntryActivity.SHARE_QUESTION);
						}
						hideShareView();
					}
					break;
				case R.id.sina_share_option:
					if (!MZApplictation.netWork) {
						Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
					} else {
						MobclickAgent.onEvent(context, "detai_sina_microblog_count");
						// The content comes first, followed by shareUrl and a fixed attribution.
						shareOnSina(question.getContent() + shareUrl + "（分享自@美妆问答）", bitmap, MZSinaWeiBoUtil.SHARE_QUESTION);
						hideShareView();
					}
					break;
				case R.id.pengyouquan_share_option:
					if (!MZApplictation.netWork) {
						Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
					} else {
						MobclickAgent.onEvent(context, "detai_weixin_friend_circle_count");
						if ("".equals(question.getPicUrl())) {
							ShareUtil.shareOnPengYouQuan(context,MZApplictation.weiXinShareUrl,BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher),question.getContent(),question.getContent(),WXEntryActivity.SHARE_QUESTION);
						}else{
							ShareUtil.shareOnPengYouQuan(context,MZApplictation.weiXinShareUrl,bitmap,question.getContent(),question.getContent(),WXEntryActivity.SHARE_QUESTION);

						}
						hideShareView();
					}
					break;
				case R.id.cancle_button_share_option:
					hideShareView();
					break;
				case R.id.wrong_button_report_option:
					// The report type is 0 here and 1 for the rubbish button; the answer position
					// comes from the comment panel's tag.
					report((Integer) commentOptionView.getTag(), 0);
					hideReportOptionView();
					break;
				case R.id.rubbish_button_report_option:
					report((Integer) commentOptionView.getTag(), 1);
					hideReportOptionView();
					break;
				case R.id.cancle_button_report_option:
					hideReportOptionView();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Holds one inflated answer row's views so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		RoundCornerImageView userIcom01;
		TextView userName01;
		ImageView userLevel01;
		TextView commentContent01;
		TextView commentContent02;
		TextView time;
		TextView delete;
		ImageView comment;
		ImageView praise;
		TextView praiseNumber;
		public ImageView detail02_akin;
		public TextView detail02_age;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the topmost visible panel and consumes the key. With no panel open,
		// finishActivity sets the result and finishes, and the key still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shareOptionView != null && shareOptionView.getVisibility() == View.VISIBLE) {
				hideShareView();
				return true;
			} else if (commentOptionView != null && commentOptionView.getVisibility() == View.VISIBLE) {
				hideCommentOptionView();
				return true;
			} else if (reportOptionView != null && reportOptionView.getVisibility() == View.VISIBLE) {
				hideReportOptionView();
				return true;
			}
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The share picture is written into MediaStore and queried back for its file path, because the
	 * share bundle passes the image as a path. Each share inserts a new image.
	 */
	private void onClickShareToQQ() {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_pic);
		Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, null, null));
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		Bundle bundle = new Bundle();
		bundle.putString("title", "美妆问答");
		bundle.putString("imageUrl", path);
		bundle.putString("targetUrl", shareUrl);
		bundle.putString("summary", question.getContent()+"");
		doShareToQQ(bundle);
	}

	/**
	 * Created lazily on the first QQ share and reused afterwards.
	 */
	Tencent mTencent;
	private void doShareToQQ(Bundle params) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(QqUtil.QQ_APP_KEY, this);
		}
		mTencent.shareToQQ((Activity) context, params, new BaseUiListener() {
			@Override
			public void onComplete(JSONObject response) {
				// Only a "ret" of 0 shows the success toast. The super call reaches doComplete,
				// which is empty, and errors and cancels are silently ignored.
				if (response.optInt("ret") == 0) {
					Toast.makeText(context, "分享成功",Toast.LENGTH_SHORT).show();
				}
				super.onComplete(response);
			}

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onCancel() {
			}

		});
	}

	/******************************************************************* 微博登录的回调部分 *******************************************************************************************/
	private void shareOnQQWeibo(final Bitmap map, final String content) {
		// With a stored open id that CheckExpries accepts, the share goes out at once. Otherwise
		// bind becomes false when an account exists, and doLogin runs first, then shares from its
		// completion callback.
		if (!TextUtils.isEmpty(Login.mZAccount.getOpenId())) {
			if (MZQQUtil.getInstance().CheckExpries(Login.mZAccount.getExpired())) {
				MZQQUtil.getInstance().shareOnQQWeibo((Activity) context, map, content, "分享");
				return;
			} else {
				bind = false;
			}
		}
		MZQQUtil.getInstance().doLogin(bind,(Activity) context, new OnQQBindCompleteListener() {
			@Override
			public void onComplete() {
				MZQQUtil.getInstance().shareOnQQWeibo((Activity) context, map, content, "分享");
			}
		});
	}

	/**
	 * A no-op base for Tencent SDK callbacks; doShareToQQ overrides what it needs.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError error) {
		}

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(Object values) {
		}
	}
	@Override
	protected void onDestroy() {
		// Dropping the static bitmap keeps the class from holding the image after this activity is
		// gone; a new instance reloads it in init.
		if (bitmap != null) {
			bitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Delegates to the shared Weibo helper with this activity as context.
	 */
	public void shareOnSina(String content, Bitmap bitmap, int shareType) {
		MZSinaWeiBoUtil.getInstance().shareOnSina(context, content, bitmap, shareType);
	}

	/**
	 * Replaces the default URLSpan so links open the in-app Browser activity with the URL under
	 * "param_name_url". The widget's background is set to fully transparent on each click.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			widget.setBackgroundColor(Color.parseColor("#00000000"));
			Intent intent = new Intent(context, Browser.class);
			intent.putExtra("param_name_url",mUrl);
			context.startActivity(intent);
		}
	}
	/**
	 * The static, synchronized list remembers which URIs have already faded in, across all
	 * instances, so only the first display of each image animates for 500 ms. When the header's
	 * question picture loads, it also becomes the shared bitmap used for sharing.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				if (view.getId() == R.id.image_view_head_view_question_detail) {
					bitmap = loadedImage;
				}
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
