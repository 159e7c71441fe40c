/*
 * Shows one product's header and a paged list of user comments, both read from one JSON response
 * that is fetched 20 comments at a time for the product id passed in the launching intent.
 * onCreate runs init and then requests page 1. Pull-to-refresh and any return from the comment
 * screen go through refresh, which reloads page 1 after a one-second delay. Load-more asks for the
 * next page only when the last response held exactly 20 comments. handlingData parses each
 * response into productDetail and the shared comments list, and onLoad closes the list indicators
 * and clears the isRefreshing guard so the next load can start. The adapter renders each comment
 * with votes, a rating, collapsible text, up to eight pictures and a delete button, and the share
 * dialog sends the product to several social services.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.QqUtil;

import com.obrovel.mzwd.entity.ProductComment;
import com.obrovel.mzwd.entity.ProductDetail;
import com.obrovel.mzwd.util.LogUtil;
import com.obrovel.mzwd.util.MTimeUtils;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.MZQQUtil;
import com.obrovel.mzwd.util.MZSinaWeiBoUtil;
import com.obrovel.mzwd.util.ShareUtil;
import com.obrovel.mzwd.util.SkinUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.ProductDetailHeadView;
import com.obrovel.mzwd.view.RoundCornerImageView;
import com.obrovel.mzwd.view.XListView;
import com.obrovel.mzwd.wxapi.WXEntryActivity;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详细
 * 
 */
public class ProductDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Caches the views of one inflated comment row and is stored as that row's tag, so a recycled
	 * row skips the findViewById calls. pic01 to pic04 sit in picLayout and pic05 to pic08 sit in
	 * picLayout02.
	 */
	private static class ViewHolder {
		private ImageView highLight;
		private RoundCornerImageView userIcon;
		private TextView userName;
		private ImageView userSkin;
		private TextView userAge;
		private TextView voteNumber;
		private RatingBar ratingBar;
		private TextView rate;
		private TextView comment;
		private CheckBox moreCheckBox;
		private LinearLayout picLayout;
		private ImageView pic01;
		private ImageView pic02;
		private ImageView pic03;
		private ImageView pic04;
		private LinearLayout picLayout02;
		private ImageView pic05;
		private ImageView pic06;
		private ImageView pic07;
		private ImageView pic08;
		private TextView deleteButton;
	}

	private String TAG = "===ProductDetailActivity===";
	private Context context;
	private ProductDetailHeadView headView;
	private XListView listView;
	private Handler handler;
	/**
	 * 1-based page number written into every list URL. Each failure path decrements it when it is
	 * above 1, so the next load-more asks for the same page again instead of skipping one.
	 */
	private int page;
	/**
	 * Number of comments in the most recent parsed response, and -1 until one is parsed. A value
	 * of 20 means a further page may exist, and 0 while page is 1 makes the adapter show its
	 * single placeholder row.
	 */
	private int count = -1;
	private ProductDetailAdapter adapter;
	/**
	 * Comments of every page loaded so far, in arrival order. It is cleared only when a page-1
	 * response is parsed, so a failed refresh leaves the old list on screen.
	 */
	private List<ProductComment> comments;
	/**
	 * Replaced on each parsed response and null until the first one arrives. The share buttons and
	 * goDianPingActivity read it when they are clicked.
	 */
	private ProductDetail productDetail;
	private String id;
	private TextView productDetailText;
	/**
	 * Created lazily by shareOnQQ and reused for later QQ shares.
	 */
	Tencent mTencent;
	/**
	 * Read from the launching intent and passed through unchanged to DianPingActivity.
	 */
	private String tid;

	/**
	 * Set by refresh and onLoadMore before they start a load, and cleared by onLoad or by the
	 * offline branch of loadData. While it is set, further refresh and load-more calls are
	 * ignored, and loadData skips the blocking progress dialog because the list's own indicator is
	 * already showing.
	 */
	private boolean isRefreshing;// 是否正在刷新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init must run before the first load, because it sets page to 1 and reads id.
		// isRefreshing is still false here, so this first load shows the progress dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		init();
		loadData("http://api.qa-app.example/mobile/brand_product?id=" + id
				+ "&page=" + page + "&pagesize=20");
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// The flag is set before the branch so that onLoad clears it on both paths. For example,
		// if page 2 returned 20 comments, page 3 is requested. If page 2 returned 13, no request
		// is made and onLoad only stops the footer spinner.
		if (!isRefreshing) {
			isRefreshing = true;
			if (count == 20) {
				++page;
				loadData("http://api.qa-app.example/mobile/brand_product?id="
						+ id + "&page=" + page + "&pagesize=20");
			} else {
				onLoad();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// After finishing the activity, the key still goes to super.onKeyDown, so the default
			// back handling runs as well.
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads page 1 for any request code and any result, so a comment posted in
		// DianPingActivity shows up on return.
		refresh();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			// The runnable is posted to the main-thread handler created in init. page is reset
			// only when it runs, one second later. Because isRefreshing is already true, loadData
			// will not open the progress dialog for this load.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					page = 1;
					loadData("http://api.qa-app.example/mobile/brand_product?id="
							+ id + "&page=" + page + "&pagesize=20");
				}
			}, 1000L);
		}
	}

	/**
	 * Order matters: context, handler, page and the intent extras are set before any view is
	 * wired, and the header is added to the list before the adapter is attached. The footer starts
	 * hidden and is shown only once page 1 returns comments.
	 */
	private void init() {
		context = this;
		handler = new Handler();
		page = 1;
		id = getIntent().getStringExtra("id");
		tid = getIntent().getStringExtra("tid");
		comments = new ArrayList<ProductComment>();
		findViewById(R.id.back_button_activity_product_detail)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						back();
					}
				});
		findViewById(R.id.share_button_activity_product_detail)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showShareDialog();
					}
				});
		headView = new ProductDetailHeadView(context);
		listView = (XListView) findViewById(R.id.list_view_product_detail);
		listView.addHeaderView(headView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new ProductDetailAdapter();
		listView.setAdapter(adapter);
		listView.hideFootView();
		listView.setFooterDividersEnabled(false);
	}

	/**
	 * 加载数据
	 */
	private void loadData(String url) {
		LogUtil.log(TAG, url);
		if (!MZApplictation.netWork) {
			Toast.makeText(context,
					"网络不给力！",
					Toast.LENGTH_SHORT).show();
			isRefreshing = false;
			if (page > 1) page--;
		} else {
			if (!isRefreshing) {
				showDialog();
			}
			JsonDataAsyncTask.getInstance().get(
					new JsonDataAsyncTaskCallback() {

						@Override
						public void jsonDataAsyncTaskFinish(String content,
								String key) {
							LogUtil.log(TAG, "loadData_content_" + content);
							// Empty or null content counts as a failure: the page increment is
							// undone and the dialog and list indicators are closed here, because
							// handlingData will not run.
							if (!TextUtils.isEmpty(content)) {
								handlingData(content);
							} else {
								if (page > 1) page--;
								hideDialog();
								onLoad();
							}
						}
					}, url, null, UUID.randomUUID().toString());
		}
	}

	/**
	 * 解析追加数据
	 * 
	 * @param content
	 */
	private void handlingData(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			productDetail = new ProductDetail(jsonObject);
			headView.setContent(productDetail);
			JSONArray jsonArray = jsonObject.getJSONArray("comments");
			count = jsonArray.length();
			if (page == 1) {
				comments.clear();
				if (count == 0) {
					listView.hideFootView();
					listView.setFooterDividersEnabled(false);
				} else {
					listView.showFootView();
					listView.setFooterDividersEnabled(true);
				}
			}
			// optJSONObject is used instead of getJSONObject, so a non-object entry does not throw
			// here and is passed to ProductComment as null.
			for (int i = 0; i < count; ++i) {
				comments.add(new ProductComment(jsonArray.optJSONObject(i)));
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			if (page > 1) page--;
			e.printStackTrace();
		} finally {
			hideDialog();
			onLoad();
		}
	}

	/**
	 * Public, so other views can call it. The text view is looked up once and cached in
	 * productDetailText. Each call shows the introduction with a fade-in and installs a click
	 * listener that hides it again with a fade-out.
	 */
	public void showProcutDetailText(String introduction) {
		if (productDetailText == null) {
			productDetailText = (TextView) findViewById(R.id.product_detail_text);
		}
		productDetailText.setText(introduction);
		productDetailText.setVisibility(View.VISIBLE);
		productDetailText.startAnimation(AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in));
		productDetailText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				productDetailText.setVisibility(View.GONE);
				productDetailText.startAnimation(AnimationUtils.loadAnimation(
						context, android.R.anim.fade_out));
			}
		});
	}

	/**
	 * The 100 ms delay lets the TextView lay out its text first, since getLineCount is only
	 * meaningful after layout. Text longer than four lines is collapsed to four and the checkbox
	 * toggles between 4 and 100 lines. setChecked(false) runs before the new listener is attached,
	 * so on a recycled row any earlier listener reacts first and collapses the same TextView.
	 */
	private void showOrHideMoreButton(final TextView comment,
			final CheckBox moreRadioButton) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (comment.getLineCount() > 4) {
					moreRadioButton.setVisibility(View.VISIBLE);
					comment.setMaxLines(4);
					moreRadioButton.setChecked(false);
					moreRadioButton
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										comment.setMaxLines(100);
									} else {
										comment.setMaxLines(4);
									}
								}
							});
				} else {
					moreRadioButton.setVisibility(View.GONE);
				}
			}
		}, 100L);
	}

	@SuppressLint("NewApi")
	private void showImageView(String[] urls, int item) {
		// Passes every picture URL of the comment plus the index that was tapped, so the gallery
		// opens at that picture.
		Intent intent = new Intent(this, GalleryUrlActivity.class);
		intent.putExtra("urls", urls);
		intent.putExtra("item", item);
		startActivity(intent);
		// 跳转动画
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * 点赞
	 */
	private void voteComment(int position) {
		// The comment object is captured when the request starts, so the callback updates that
		// same object. The same endpoint handles both voting and unvoting, and the response field
		// vote tells which happened. For example, with votes at 5, vote=1 sets voted to 1 and
		// votes to 6, and any other value sets voted to 0 and votes to 4. A non-zero status or a
		// parse error leaves the comment unchanged, and the dialog is hidden in every case.
		showDialog();
		final ProductComment comment = comments.get(position);
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				LogUtil.log(TAG, "voteComment_content" + content);
				if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.optInt("status") == 0) {
							int vote = jsonObject.optInt("vote");
							if (vote == 1) {
								comment.setVoted(1);
								comment.setVotes(comment.getVotes() + 1);
							} else {
								comment.setVoted(0);
								comment.setVotes(comment.getVotes() - 1);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				hideDialog();
			}
		}, "http://api.qa-app.example/mobile/comment_vote?id="
				+ comment.getId(), null, UUID.randomUUID().toString());

	}

	/**
	 * 删除评论
	 * 
	 * @param position
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void deleteComment(final int position) {
		// Asks for confirmation first. On success the entry at the given position is removed
		// locally and the list redraws without a reload. The progress dialog is dismissed before
		// the response is parsed, so it also closes on a null response or a parse error.
		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setMessage("是否确认删除")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.showProgressDialog(context, "正在删除", null);
						JsonDataAsyncTask.getInstance().get(
								new JsonDataAsyncTaskCallback() {

									@Override
									public void jsonDataAsyncTaskFinish(
											String content, String key) {
										Util.dismissDialog();
										if (content != null) {
											JSONObject jsonObject;
											try {
												jsonObject = new JSONObject(
														content);
												LogUtil.log(TAG,
														"deleteComment_content==="
																+ content);
												if (jsonObject.optInt("status") == 0) {
													comments.remove(position);
													adapter.notifyDataSetChanged();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								},
								"http://api.qa-app.example/mobile/commentdel?id="
										+ comments.get(position).getId(), null,
								UUID.randomUUID().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 显示分享对话框
	 */
	private void showShareDialog() {
		// Opens a bottom-anchored, full-width dialog. Each share button builds its text from
		// productDetail and the header's image at click time and then dismisses the dialog. The
		// comment button opens the comment screen instead, and the cancel button only dismisses.
		View view = View.inflate(context, R.layout.share_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.ShareDialog);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// 获取对话框所在的窗体
		Window dialogWindow = dialog.getWindow();
		// 设置Dialog的弹出动画
		dialogWindow.setWindowAnimations(R.style.ShareDialogAnimation);
		// 获得窗体的属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 窗口高度为包裹内容
		lp.height = LayoutParams.WRAP_CONTENT;
		// 窗口的宽度为与屏幕宽度一致
		lp.width = LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		view.findViewById(R.id.qq_button_share_dialog).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareOnQQ(
								productDetail.getName(),
								"我刚刚发布了最新的妆品使用点评，来给我点赞吧~免费下载链接 http://www.qa-app.example/app.php",
								headView.getUri(), getResources().getString(
										R.string.share_url_product_detail));
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.qq_weibo_share_dialog).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareOnQQWeiBo(
								"我在玩#美人帮#应用，刚刚发表了"
										+ productDetail.getName()
										+ "的使用心得点评，快来给我点赞吧~免费下载链接 http://www.qa-app.example/app.php",
								headView.getProductBitmap());
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.weixin_share_dialog).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareOnWeiXin(
								headView.getProductBitmap(),
								getResources().getString(
										R.string.weixin_share_url),
								"我刚刚发布了最新的妆品使用点评，来给我点赞吧~~",productDetail.getName());
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.sina_share_dialog).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareOnSina(
								"我在玩#美人帮#应用，刚刚发表了"
										+ productDetail.getName()
										+ "的使用心得点评，快来给我点赞吧~免费下载链接 http://www.qa-app.example/app.php @示例账号",
								headView.getProductBitmap());
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.pengyouquan_share_dialog).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareOnPengYouQuan(
								getResources().getString(
										R.string.weixin_share_url),
								"我发布了篇化妆品使用心得点评，快来给我点赞吧",
								null, headView.getProductBitmap());
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.comment_button_share_dialog).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						goDianPingActivity();
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.cancle_button_share_dialog).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Passes the product id, tid and product name to the comment screen.
	 */
	public void goDianPingActivity() {
		Intent intent = new Intent(this, DianPingActivity.class);
		intent.putExtra("pid", productDetail.getId());
		intent.putExtra("tid", tid);
		intent.putExtra("title", productDetail.getName());
		// Request code 1. onActivityResult reloads on any return.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.bottom_in, R.anim.activity_hide);
	}

	/**
	 * 分享到QQ
	 * 
	 * @param title
	 *            : 分享标题
	 * @param content
	 *            : 分享内容
	 * @param iamgePath
	 *            : 缩略图URL地址
	 * @param shareUrl
	 *            : 点击分享获取跳转的URL
	 */
	private void shareOnQQ(String title, String content,
			String iamgePath, String shareUrl) {
		// The bundle keys title, imageUrl, targetUrl and summary are the ones the QQ share call
		// reads. A ret of 0 in the response shows a success toast. The overridden onError and
		// onCancel do nothing, so a failed or cancelled share is silent.
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("imageUrl", iamgePath);
		bundle.putString("targetUrl", shareUrl);
		bundle.putString("summary", content + "");
		if(mTencent == null){
			mTencent = Tencent.createInstance(QqUtil.QQ_APP_KEY, this);
		}
		mTencent.shareToQQ((Activity) context, bundle,
				new BaseUiListener() {
					@Override
					public void onComplete(JSONObject response) {
						if (response.optInt("ret") == 0) {
							Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT)
									.show();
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

	/**
	 * No-op IUiListener. onComplete forwards to doComplete, which is empty, so only a subclass
	 * that overrides a callback reacts to the share result.
	 */
	private class BaseUiListener implements IUiListener {

		protected void doComplete(Object values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}
	}

	/**
	 * 分享到腾讯微博
	 * 
	 * @param content
	 * @param bitmap
	 */
	private void shareOnQQWeiBo(String content, Bitmap bitmap) {
		// The result is reported to OnQQShareComplete, which handles the toasts and the coin
		// reward.
		MZQQUtil.getInstance().shareOnQQWeibo((Activity) context, bitmap, content, "分享",
				new OnQQShareComplete());
	}

	/**
	 * 分享到新浪微博
	 * 
	 * @param content
	 * @param bitmap
	 */
	private void shareOnSina(String content, Bitmap bitmap) {
		// Delegates to the Sina helper with its SHARE_QUESTION type. No result is handled here.
		MZSinaWeiBoUtil.getInstance().shareOnSina(context, content, bitmap,MZSinaWeiBoUtil.SHARE_QUESTION);
	}

	/**
	 * 分享到朋友圈
	 * 
	 * @param url
	 *            链接
	 * @param title
	 *            显示的题目
	 * @param content
	 *            内容
	 * @param bitmap
	 *            显示的图标
	 */
	private void shareOnPengYouQuan(String url, String title, String content,
			Bitmap bitmap) {
		// Reorders the arguments into the helper's url, bitmap, title, content order. The share
		// dialog passes null as content for this target.
		ShareUtil.shareOnPengYouQuan(context, url, bitmap, title, content,WXEntryActivity.SHARE_QUESTION);
	}

	/**
	 * 分享给微信好友
	 * 
	 * @param bitmap
	 * @param shareUrl
	 * @param content
	 * @param title
	 */
	private void shareOnWeiXin(Bitmap bitmap, String shareUrl, String content,
			String title) {
		// Reorders the arguments into the same helper order as the moments share above: url,
		// bitmap, title, content.
		ShareUtil.shareOnWeiXin(context, shareUrl, bitmap, title, content,WXEntryActivity.SHARE_QUESTION);
	}

	/**
	 * The common end point of every load except the offline branch. It stops both the refresh and
	 * load-more indicators and stamps the refresh time. The footer is put in state 0 only when the
	 * last page held exactly 20 comments, and in state 3 otherwise, including the initial -1.
	 * Clearing isRefreshing here is what lets the next refresh or load-more start.
	 */
	private void onLoad() {
		listView.setVisibility(View.VISIBLE);
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(MTimeUtils.getCurrentTime());
		if (count == 20) {
			listView.setFootViewState(0);
		} else {
			listView.setFootViewState(3);
		}
		isRefreshing = false;
	}

	/**
	 * Reads the activity's comments, page and count directly. getItem and getItemId are not used
	 * for lookups: the click handlers read the row position from view tags instead.
	 */
	private class ProductDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// When page 1 came back empty, one row is reported so the placeholder image can be
			// shown.
			if(page==1&&count==0){
				return 1;
			}else{
				return comments.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The placeholder ImageView has no tag. That is why the branch below also checks
			// getTag() for null, so a recycled placeholder is never cast to ViewHolder and a real
			// row is inflated instead.
			if(page==1&&count==0){
				ImageView imageView = new ImageView(context);
				view = imageView;
				imageView.setBackgroundResource(R.drawable.item_background);
				imageView.setImageResource(R.drawable.no_comment);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}else{
				ViewHolder holder = null;
				if (convertView == null || convertView.getTag() == null) {
					holder = new ViewHolder();
					convertView = View.inflate(context,
							R.layout.list_item_activity_product_detail, null);
					holder.highLight = ((ImageView) convertView
							.findViewById(R.id.high_light_product_detail));
					holder.userIcon = ((RoundCornerImageView) convertView
							.findViewById(R.id.user_icon_product_detail));
					holder.userName = ((TextView) convertView
							.findViewById(R.id.user_name_product_detail));
					holder.userSkin = ((ImageView) convertView
							.findViewById(R.id.user_skin_product_detail));
					holder.userAge = ((TextView) convertView
							.findViewById(R.id.user_age_product_detail));
					holder.voteNumber = ((TextView) convertView
							.findViewById(R.id.vote_product_detail));
					holder.ratingBar = ((RatingBar) convertView
							.findViewById(R.id.ratingbar_item_product_detail));
					holder.rate = ((TextView) convertView
							.findViewById(R.id.rate_text_item_product_detail));
					holder.comment = ((TextView) convertView
							.findViewById(R.id.comment_product_detail));
					holder.moreCheckBox = ((CheckBox) convertView
							.findViewById(R.id.more_radio_button));
					holder.picLayout = ((LinearLayout) convertView
							.findViewById(R.id.pic_layout_item_product_detail));
					holder.pic01 = ((ImageView) convertView
							.findViewById(R.id.pic01_item_product_detail));
					holder.pic02 = ((ImageView) convertView
							.findViewById(R.id.pic02_item_product_detail));
					holder.pic03 = ((ImageView) convertView
							.findViewById(R.id.pic03_item_product_detail));
					holder.pic04 = ((ImageView) convertView
							.findViewById(R.id.pic04_item_product_detail));
					holder.picLayout02 = ((LinearLayout) convertView
							.findViewById(R.id.pic_layout02_item_product_detail));
					holder.pic05 = ((ImageView) convertView
							.findViewById(R.id.pic05_item_product_detail));
					holder.pic06 = ((ImageView) convertView
							.findViewById(R.id.pic06_item_product_detail));
					holder.pic07 = ((ImageView) convertView
							.findViewById(R.id.pic07_item_product_detail));
					holder.pic08 = ((ImageView) convertView
							.findViewById(R.id.pic08_item_product_detail));
					holder.deleteButton = ((TextView) convertView
							.findViewById(R.id.delete_button));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				ProductComment comment = comments.get(position);
				if (comment.getHighLight() == 0) {
					holder.highLight.setVisibility(View.GONE);
				} else {
					holder.highLight.setVisibility(View.VISIBLE);
				}
				holder.userName.setText(comment.getUserName());
				MZApplictation.imageLoader.displayImage(null, holder.userIcon,
						MZApplictation.userIconOption);
				SkinUtil.showSkin(holder.userSkin, comment.getSkin());
				if (comment.getAge() != null) {
					holder.userAge.setText(comment.getAge());
				}
				holder.voteNumber.setText(comment.getVotes() + "");
				if (comment.getVoted() == 1) {
					holder.voteNumber
							.setBackgroundResource(R.drawable.vote_product_detail02);
				} else {
					holder.voteNumber
							.setBackgroundResource(R.drawable.vote_product_detail01);
				}
				// The position is stored on the view, and the listener reads it back on click, so
				// a recycled row votes on the comment it currently shows.
				holder.voteNumber.setTag(position);
				holder.voteNumber.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						voteComment(position);
					}
				});
				// The server score is parsed as a float and halved to fit the 0 to 5 star scale,
				// and a non-numeric score throws NumberFormatException. For example, "7" gives 3.5
				// stars, which falls in the 3 to 4 band and shows 不错. A score of "2" gives 1.0 and
				// shows 失望.
				float score = Float.parseFloat(comment.getScore()) / 2;
				holder.ratingBar.setRating(score);

				if (score <= 1) {
					holder.rate.setText("失望");
				} else if (score <= 2) {
					holder.rate.setText("打折");
				} else if (score <= 3) {
					holder.rate.setText("一般");
				} else if (score <= 4) {
					holder.rate.setText("不错");
				} else {
					holder.rate.setText("超级推荐");
				}
				holder.comment.setText(comment.getContent());
				holder.moreCheckBox.setTag(holder.comment);
				showOrHideMoreButton(holder.comment, holder.moreCheckBox);

				// The first picture decides whether the whole first row is GONE. Pictures 2 to 4
				// become INVISIBLE when absent, so they keep their space in the row, and their
				// click listeners are cleared. For example, with 6 pictures both rows show: pic01
				// to pic06 are visible, and pic07 and pic08 are invisible.
				if (comment.getPics().length > 0) {
					MZApplictation.imageLoader.displayImage(
							comment.getPics()[0], holder.pic01,
							MZApplictation.animateFirstListener);
					holder.picLayout.setVisibility(View.VISIBLE);
					holder.pic01.setTag(position);
					holder.pic01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							showImageView(comments.get(p).getPics(), 0);
						}
					});
				} else {
					holder.picLayout.setVisibility(View.GONE);
				}
				if (comment.getPics().length > 1) {
					MZApplictation.imageLoader.displayImage(
							comment.getPics()[1], holder.pic02,
							MZApplictation.animateFirstListener);
					holder.pic02.setVisibility(View.VISIBLE);
					holder.pic02.setTag(position);
					holder.pic02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							showImageView(comments.get(p).getPics(), 1);
						}
					});
				} else {
					holder.pic02.setVisibility(View.INVISIBLE);
					holder.pic02.setOnClickListener(null);
				}
				if (comment.getPics().length > 2) {
					MZApplictation.imageLoader.displayImage(
							comment.getPics()[2], holder.pic03,
							MZApplictation.animateFirstListener);
					holder.pic03.setVisibility(View.VISIBLE);
					holder.pic03.setTag(position);
					holder.pic03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							showImageView(comments.get(p).getPics(), 2);
						}
					});
				} else {
					
					holder.pic03.setVisibility(View.INVISIBLE);
					holder.pic03.setOnClickListener(null);
				}
				if (comment.getPics().length > 3) {
					
					MZApplictation.imageLoader.displayImage(
							comment.getPics()[3], holder.pic04,
							MZApplictation.animateFirstListener);
					holder.pic04.setVisibility(View.VISIBLE);
					holder.pic04.setTag(position);
					holder.pic04.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							showImageView(comments.get(p).getPics(), 3);
						}
					});
				} else {
					holder.pic04.setVisibility(View.INVISIBLE);
					holder.pic04.setOnClickListener(null);
				}
				// The fifth picture decides whether the second row is shown at all, in the same
				// way pic01 does for the first row.
				if (comment.getPics().length > 4) {
					
					MZApplictation.imageLoader.displayImage(
							comment.getPics()[4], holder.pic05,
							MZApplictation.animateFirstListener);
					holder.picLayout02.setVisibility(View.VISIBLE);
					holder.pic05.setTag(position);
					holder.pic05.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							showImageView(comments.get(p).getPics(), 4);
						}
					});
				} else {
					holder.picLayout02.setVisibility(View.GONE);
				}
				if (comment.getPics().length > 5) {
					
					MZApplictation.imageLoader.displayImage(
							comment.getPics()[5], holder.pic06,
							MZApplictation.animateFirstListener);
					holder.pic06.setVisibility(View.VISIBLE);
					holder.pic06.setTag(position);
					holder.pic06.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							showImageView(comments.get(p).getPics(), 5);
						}
					});
				} else {
					holder.pic06.setVisibility(View.INVISIBLE);
					holder.pic06.setOnClickListener(null);
				}
				if (comment.getPics().length > 6) {
					
					MZApplictation.imageLoader.displayImage(
							comment.getPics()[6], holder.pic07,
							MZApplictation.animateFirstListener);
					holder.pic07.setVisibility(View.VISIBLE);
					holder.pic07.setTag(position);
					holder.pic07.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							showImageView(comments.get(p).getPics(), 6);
						}
					});
				} else {
					holder.pic07.setVisibility(View.INVISIBLE);
					holder.pic07.setOnClickListener(null);
				}
				if (comment.getPics().length > 7) {
					
					MZApplictation.imageLoader.displayImage(
							comment.getPics()[7], holder.pic08,
							MZApplictation.animateFirstListener);
					holder.pic08.setVisibility(View.VISIBLE);
					holder.pic08.setTag(position);
					holder.pic08.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							showImageView(comments.get(p).getPics(), 7);
						}
					});
				} else {
					holder.pic08.setVisibility(View.INVISIBLE);
					holder.pic08.setOnClickListener(null);
				}
				// The delete button appears when the logged-in user wrote this comment or when the
				// logged-in uid equals one hard-coded value. When no user is logged in, it stays
				// hidden.
				if (Login.user != null
						&& (Login.user.getUid().equals(comment.getUid()) || "4162"
								.equals(Login.user.getUid()))) {
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setTag(position);
					holder.deleteButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteComment((Integer) v.getTag());
						}
					});
				} else {holder.deleteButton.setVisibility(View.GONE);
				
				}
				// Returns the recycled or newly inflated row, which now carries its ViewHolder
				// tag.
				view = convertView;
			}


			return view;
		}
	}

	/**
	 * Receives the result of the Tencent Weibo share. The exception callbacks are empty, so
	 * network and parse failures show nothing. In onComplete, ret 0 either grants shared coins and
	 * clears the isQqWeiBoShare flag or shows a success toast. ret 6 tells the user to open a
	 * Weibo account first, and any other value shows a failure toast.
	 */
	public class OnQQShareComplete implements IRequestListener {
		@Override
		public void onIOException(IOException e, Object state) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {

		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {

		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {

		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {

		}

		@Override
		public void onUnknowException(Exception e, Object state) {

		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			LogUtil.log(TAG, "OnQQShareComplete" + response);
			if (response.optInt("ret") == 0) {
				if (MZApplictation.isQqWeiBoShare) {
					Util.getSharedCoinsNumber(context);
					MZApplictation.isQqWeiBoShare = false;
				} else {
					Toast.makeText(context, "腾讯微博分享成功~", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (response.optInt("ret") == 6) {
				Toast.makeText(context,
						"您还没有开通腾讯微博\n开通微博后才能分享到腾讯微博~", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "腾讯微博分享失败~", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 显示加载框
	 */
	private void showDialog() {
		// Used by the first load and by voteComment. deleteComment opens its own progress dialog
		// with a message through Util directly.
		Util.showProgressDialog(context, null, null);
	}

	/**
	 * 消除加载框
	 */
	private void hideDialog() {
		// Closes the dialog opened through Util, whichever method opened it.
		Util.dismissDialog();
	}

	/**
	 * 返回
	 */
	private void back() {
		// Ends the activity without setting a result.
		finish();
	}
}
