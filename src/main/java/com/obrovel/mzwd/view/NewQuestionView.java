/*
 * A scrolling list of questions whose rows come from a paged JSON request, with the query chosen
 * by the type code given to the constructor. init inflates the layout, shows one of three filter
 * tab bars for types "2", "6" and "7", and wires the adapter and the pull listeners. The tab bars
 * change ntype, category or essence and reload page 1. loadData fetches the page and fills
 * datalist, which the adapter draws. Every load ends in onLoad, which stops the list's spinners
 * and clears isRefreshing. For type "0", the largest id on the first page is saved as the static
 * lastid and sent to a new-count request that updates a badge in MenuFragment, and a static Timer
 * polls for an egg-winner banner.
 */
package com.obrovel.mzwd.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.Browser;
import com.obrovel.mzwd.QuestionDetailActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.CommonEntity;
import com.obrovel.mzwd.frame.MenuFragment;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.PollingService;
import com.obrovel.mzwd.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-down gestures on the list arrive in onRefresh and pull-up gestures in onLoadMore, through
 * the IXListViewListener registered in init.
 */
public class NewQuestionView extends LinearLayout implements XListView.IXListViewListener {
	private ProgressDialog dialog;
	LinearLayout hide_view;
	private final String TAG = "====NewQuestionView====";
	/**
	 * Static, so every instance shares it. It is read from the "lastId" preference when a view is
	 * built and replaced after a type "0" first page arrives. It is sent as the lastid parameter
	 * of the new-count request.
	 */
	public static int lastid = 0;
    private Handler handler;
	private String ntype;
	private String resouce;
	/**
	 * Blocks overlapping refresh and load-more requests. It is set in onRefresh and onLoadMore and
	 * cleared in onLoad, which every load path reaches.
	 */
	private boolean isRefreshing;
	private TextView refresh_count_newquestion;
	/**
	 * One timer for all instances. Only a type "0" view starts or cancels it, so a second start is
	 * ignored while one is running.
	 */
	private static Timer timer;
	private XListView list;
	private RelativeLayout eggWinnerLayout;
	private CircleImageView winnerIcon;
	private TextView winnerName;
	private TextView winnerContent;
	/**
	 * Rows drawn by the adapter. A response for page 1 replaces them, and later pages are
	 * appended.
	 */
	private List<CommonEntity> datalist = new ArrayList<CommonEntity>();
	private List<Integer> lastIds = new ArrayList<Integer>();
	private BaseAdapter baseAdapter;
	/**
	 * True after the first loadData call. Only that first call shows the progress dialog by
	 * itself; the hot-range tabs show it explicitly.
	 */
	public boolean isLoaded = false;
	/**
	 * The value from the last response is sent back on the next request. refresh resets it to "0".
	 */
	private String maxid = "0";
	private String category = "0";
	private String essence = "0";
	/**
	 * Filter tabs of the type "6" and type "7" bars, walked by setTextColor and setTextColor2 to
	 * mark the selected one.
	 */
	private List<TextView> tvlist1 = new ArrayList<TextView>();
	private List<TextView> tvlist2 = new ArrayList<TextView>();
	/**
	 * Filled only for type "6", from the response's "tops", and passed to every row view.
	 */
	private JSONArray topsArray;
	private int page = 1;
	private int pagesize = 20;
	/**
	 * Stays -1 until a response arrives. The empty placeholder needs count == 0, so it stays
	 * hidden before the first reply. onLoad and onLoadMore compare -1 with 20 and treat it as no
	 * further page.
	 */
	private int count = -1;
	/**
	 * Static name of the last winner shown. The banner appears again only when a different
	 * username comes back, across all instances.
	 */
	private static String preWinnerName;
	/**
	 * Only calls super. No layout is inflated and none of the fields that init assigns are set on
	 * this path.
	 */
	public NewQuestionView(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Reads the channel meta-data, builds the view, restores lastid and creates the dialog. Only
	 * type "6" starts loading here; other types wait for a caller to invoke loadData or refresh.
	 */
	public NewQuestionView(final Context context, String type) {
		super(context);
		try {
			// If the meta-data has no such key, Bundle.getString yields null, and the new-count
			// URL then carries "from=null".
			resouce = context.getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		ntype = type;
		Log.e("Type", ntype + "");
		init();
		lastid = SharePreferenceUtil.getPrefInt(getContext(), "lastId", 0);
		// The dialog is created after init. This works because the tab handlers read the dialog
		// field only when they are clicked.
		dialog =new ProgressDialog(getContext());
		dialog.setMessage("加载中...");
		if(ntype.equals("6")){
			loadData();
		}
	}

	/**
	 * Starts from the first element, so negative values still compare correctly. For [5, 12, 9] it
	 * returns 12. An empty list throws IndexOutOfBoundsException at get(0); loadData calls it only
	 * when datalist is non-empty.
	 */
	public static int getMax(List<Integer> arr) {
		int max = arr.get(0);
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i) > max) {
				max = arr.get(i);
			}
		}
		return max;
	}
	/**
	 * Asks the server how many questions are newer than lastid, stores the answer in
	 * PollingService.count, and updates MenuFragment's badge. For example, 150 shows "99+", 7
	 * shows "7", and 0 makes the badge invisible while it keeps its space.
	 */
	private void getNewCount() {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// optInt gives 0 when "count" is missing, which takes the hidden-badge
						// branch.
						PollingService.count = jsonObject.optInt("count", 0);
						if (PollingService.count > 0) {
							if(PollingService.count>99){
								MenuFragment.new_message_count.setText("99+");
							}else{
								MenuFragment.new_message_count.setText(PollingService.count+"");
							}
							MenuFragment.new_message_count.setVisibility(View.VISIBLE);
						} else {
							MenuFragment.new_message_count.setText(PollingService.count+"");
							MenuFragment.new_message_count.setVisibility(View.INVISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, "http://qa.example/mobile/newcount?lastid=" + lastid + "&from=" + resouce,
				null, UUID.randomUUID().toString());
	}

	/**
	 * Which tab bar is wired depends on ntype at construction time only. The hot-range tabs later
	 * change ntype without rebuilding the layout.
	 */
	private final void init() {
		handler = new Handler();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.newquestion,null);
		hide_view = (LinearLayout) view.findViewById(R.id.hide_view);
		// Each of the four range buttons shows its "_2" drawable, resets the other three, sets
		// ntype to its code (2, 4, 5 or 1), returns to page 1 and reloads. Because the adapter
		// reads ntype, choosing code "1" also switches the empty-list image to the one for type
		// "1".
		if(ntype.equals("2")){
			hide_view.setVisibility(VISIBLE);
			final LinearLayout hot_view = (LinearLayout) view.findViewById(R.id.hot_view);
			// An empty listener makes the bar clickable, so taps on its blank area stop at the
			// bar.
			hot_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			hot_view.setVisibility(VISIBLE);
			final ImageView hot_24 = (ImageView) view.findViewById(R.id.hot_24);
			final ImageView hot_week = (ImageView) view.findViewById(R.id.hot_week);
			final ImageView hot_months = (ImageView) view.findViewById(R.id.hot_months);
			final ImageView hot_attent = (ImageView) view.findViewById(R.id.hot_attent);
			hot_24.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getContext(),"hottest_24h_count");
					hot_24.setImageResource(R.drawable.hot_24_2);
					hot_week.setImageResource(R.drawable.hot_week);
					hot_months.setImageResource(R.drawable.hot_months);
					hot_attent.setImageResource(R.drawable.hot_attent);
					ntype = "2";
					page = 1;
					// Shown here because loadData shows the dialog only on its first call.
					dialog.show();
					loadData();
				}
			});
			hot_week.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getContext(),"hottest_week_count");
					hot_week.setImageResource(R.drawable.hot_week_2);
					hot_24.setImageResource(R.drawable.hot_24);
					hot_months.setImageResource(R.drawable.hot_months);
					hot_attent.setImageResource(R.drawable.hot_attent);
					ntype = "4";
					page = 1;
					dialog.show();
					loadData();
				}
			});
			hot_months.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getContext(),"hottest_month_count");
					hot_months.setImageResource(R.drawable.hot_months_2);
					hot_week.setImageResource(R.drawable.hot_week);
					hot_24.setImageResource(R.drawable.hot_24);
					hot_attent.setImageResource(R.drawable.hot_attent);
					ntype = "5";
					page = 1;
					dialog.show();
					loadData();
				}
			});
			hot_attent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getContext(),"hottest_attention_count");
					hot_attent.setImageResource(R.drawable.hot_attent_2);
					hot_months.setImageResource(R.drawable.hot_months);
					hot_week.setImageResource(R.drawable.hot_week);
					hot_24.setImageResource(R.drawable.hot_24);
					ntype = "1";
					page = 1;
					dialog.show();
					loadData();
				}
			});
		}
		// Nine category tabs. Each one highlights itself, clears the others' backgrounds, sets
		// category and essence, returns to page 1 and reloads without showing the dialog.
		if(ntype.equals("6")){
			hide_view.setVisibility(VISIBLE);
			final HorizontalScrollView show_view = (HorizontalScrollView) view.findViewById(R.id.show_view);
			show_view.setVisibility(VISIBLE);
			show_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			final TextView show_new = (TextView) view.findViewById(R.id.show_new);
			final TextView show_jinghua = (TextView) view.findViewById(R.id.show_jinghua);
			final TextView show_meizhuang = (TextView) view.findViewById(R.id.show_meizhuang);
			final TextView show_chuanda = (TextView) view.findViewById(R.id.show_chuanda);
			final TextView show_senhuo = (TextView) view.findViewById(R.id.show_senhuo);
			final TextView show_jianfei = (TextView) view.findViewById(R.id.show_jianfei);
			final TextView show_baobao = (TextView) view.findViewById(R.id.show_baobao);
			final TextView show_meishi = (TextView) view.findViewById(R.id.show_meishi);
			final TextView show_xinhun = (TextView) view.findViewById(R.id.show_xinhun);
			tvlist1.add(show_new);
			tvlist1.add(show_jinghua);
			tvlist1.add(show_meizhuang);
			tvlist1.add(show_chuanda);
			tvlist1.add(show_senhuo);
			tvlist1.add(show_jianfei);
			tvlist1.add(show_baobao);
			tvlist1.add(show_meishi);
			tvlist1.add(show_xinhun);
			show_new.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					// Only the tapped view gets the white text; every other tab in tvlist1 goes
					// black.
					setTextColor(show_new);
					show_new.setBackgroundResource(R.drawable.show_bg);
					show_jinghua.setBackgroundDrawable(null);
					show_meizhuang.setBackgroundDrawable(null);
					show_chuanda.setBackgroundDrawable(null);
					show_senhuo.setBackgroundDrawable(null);
					show_jianfei.setBackgroundDrawable(null);
					show_baobao.setBackgroundDrawable(null);
					show_meishi.setBackgroundDrawable(null);
					show_xinhun.setBackgroundDrawable(null);
					category = "0";
					essence = "0";
					page = 1;
					loadData();
				}
			});
			
			show_jinghua.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor(show_jinghua);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					show_jinghua.setBackgroundResource(R.drawable.show_bg);
					show_new.setBackgroundDrawable(null);
					show_meizhuang.setBackgroundDrawable(null);
					show_chuanda.setBackgroundDrawable(null);
					show_senhuo.setBackgroundDrawable(null);
					show_jianfei.setBackgroundDrawable(null);
					show_baobao.setBackgroundDrawable(null);
					show_meishi.setBackgroundDrawable(null);
					show_xinhun.setBackgroundDrawable(null);
					// category is left as it was, so this tab keeps the earlier category and adds
					// essence "1". Every other tab resets essence to "0".
					essence = "1";
					page = 1;
					loadData();
				}
			});
			
			show_meizhuang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor(show_meizhuang);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					show_meizhuang.setBackgroundResource(R.drawable.show_bg);
					show_new.setBackgroundDrawable(null);
					show_jinghua.setBackgroundDrawable(null);
					show_chuanda.setBackgroundDrawable(null);
					show_senhuo.setBackgroundDrawable(null);
					show_jianfei.setBackgroundDrawable(null);
					show_baobao.setBackgroundDrawable(null);
					show_meishi.setBackgroundDrawable(null);
					show_xinhun.setBackgroundDrawable(null);
					category = "1";
					essence = "0";
					page = 1;
					loadData();
				}
			});
			
			show_chuanda.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor(show_chuanda);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					show_new.setBackgroundDrawable(null);
					show_jinghua.setBackgroundDrawable(null);
					show_meizhuang.setBackgroundDrawable(null);
					show_chuanda.setBackgroundResource(R.drawable.show_bg);
					show_senhuo.setBackgroundDrawable(null);
					show_jianfei.setBackgroundDrawable(null);
					show_baobao.setBackgroundDrawable(null);
					show_meishi.setBackgroundDrawable(null);
					show_xinhun.setBackgroundDrawable(null);
					category = "2";
					essence = "0";
					page = 1;
					loadData();
				}
			});
			show_senhuo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {			
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					 setTextColor(show_senhuo);
					 show_new.setBackgroundDrawable(null);
					 show_jinghua.setBackgroundDrawable(null);
					 show_meizhuang.setBackgroundDrawable(null);
					 show_chuanda.setBackgroundDrawable(null);
					 show_senhuo.setBackgroundResource(R.drawable.show_bg);
					 show_jianfei.setBackgroundDrawable(null);
					 show_baobao.setBackgroundDrawable(null);
					 show_meishi.setBackgroundDrawable(null);
					 show_xinhun.setBackgroundDrawable(null);
					 category = "3";
					 essence = "0";
					 page = 1;
					 loadData();
				}
			});
			show_jianfei.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor(show_jianfei);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					show_new.setBackgroundDrawable(null);
					show_jinghua.setBackgroundDrawable(null);
					show_meizhuang.setBackgroundDrawable(null);
					show_chuanda.setBackgroundDrawable(null);
					show_jianfei.setBackgroundResource(R.drawable.show_bg);
					show_senhuo.setBackgroundDrawable(null);
					show_baobao.setBackgroundDrawable(null);
					show_meishi.setBackgroundDrawable(null);
					show_xinhun.setBackgroundDrawable(null);
					category = "4";
					essence = "0";
					page = 1;
					loadData();
				}
			});
			show_baobao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor(show_baobao);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					show_new.setBackgroundDrawable(null);
					show_jinghua.setBackgroundDrawable(null);
					show_meizhuang.setBackgroundDrawable(null);
					show_chuanda.setBackgroundDrawable(null);
					show_baobao.setBackgroundResource(R.drawable.show_bg);
					show_jianfei.setBackgroundDrawable(null);
					show_senhuo.setBackgroundDrawable(null);
					show_meishi.setBackgroundDrawable(null);
					show_xinhun.setBackgroundDrawable(null);
					category = "5";
					essence = "0";
					page = 1;
					loadData();
				}
			});
			show_meishi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor(show_meishi);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					show_new.setBackgroundDrawable(null);
					show_jinghua.setBackgroundDrawable(null);
					show_meizhuang.setBackgroundDrawable(null);
					show_chuanda.setBackgroundDrawable(null);
					show_meishi.setBackgroundResource(R.drawable.show_bg);
					show_jianfei.setBackgroundDrawable(null);
					show_baobao.setBackgroundDrawable(null);
					show_senhuo.setBackgroundDrawable(null);
					show_xinhun.setBackgroundDrawable(null);
					category = "6";
					essence = "0";
					page = 1;
					loadData();
				}
			});
			show_xinhun.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor(show_xinhun);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					show_new.setBackgroundDrawable(null);
					show_jinghua.setBackgroundDrawable(null);
					show_meizhuang.setBackgroundDrawable(null);
					show_chuanda.setBackgroundDrawable(null);
					show_xinhun.setBackgroundResource(R.drawable.show_bg);
					show_jianfei.setBackgroundDrawable(null);
					show_baobao.setBackgroundDrawable(null);
					show_meishi.setBackgroundDrawable(null);
					show_senhuo.setBackgroundDrawable(null);
					category = "7";
					essence = "0";
					page = 1;
					loadData();
				}
			});
		}
		// Six tabs that work like the type "6" bar, using tvlist2 and setTextColor2. The codes are
		// not consecutive: the last tab sends category "5".
		if(ntype.equals("7")){
			hide_view.setVisibility(VISIBLE);
			final HorizontalScrollView sifanghua_view = (HorizontalScrollView) view.findViewById(R.id.sifanghua_view);
			sifanghua_view.setVisibility(VISIBLE);
			sifanghua_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});
			final TextView sifanghua_new = (TextView) view.findViewById(R.id.sifanghua_new);
			final TextView sifanghua_jinghua = (TextView) view.findViewById(R.id.sifanghua_jinghua);
			final TextView sifanghua_jindan = (TextView) view.findViewById(R.id.sifanghua_jindan);
			final TextView sifanghua_sex = (TextView) view.findViewById(R.id.sifanghua_sex);
			final TextView sifanghua_qinggan = (TextView) view.findViewById(R.id.sifanghua_qinggan);
			final TextView sifanghua_xianliao = (TextView) view.findViewById(R.id.sifanghua_xianliao);
			tvlist2.add(sifanghua_new);
			tvlist2.add(sifanghua_jinghua);
			tvlist2.add(sifanghua_jindan);
			tvlist2.add(sifanghua_sex);
			tvlist2.add(sifanghua_qinggan);
			tvlist2.add(sifanghua_xianliao);
			
			sifanghua_new.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor2(sifanghua_new);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					sifanghua_new.setBackgroundResource(R.drawable.show_bg);
					sifanghua_jinghua.setBackgroundDrawable(null);
					sifanghua_jindan.setBackgroundDrawable(null);
					sifanghua_sex.setBackgroundDrawable(null);
					sifanghua_qinggan.setBackgroundDrawable(null);
					sifanghua_xianliao.setBackgroundDrawable(null);
					category = "0";
					essence = "0";
					page = 1;
					loadData();
				}
			});
			
			sifanghua_jinghua.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor2(sifanghua_jinghua);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					sifanghua_jinghua.setBackgroundResource(R.drawable.show_bg);
					sifanghua_new.setBackgroundDrawable(null);
					sifanghua_jindan.setBackgroundDrawable(null);
					sifanghua_sex.setBackgroundDrawable(null);
					sifanghua_qinggan.setBackgroundDrawable(null);
					sifanghua_xianliao.setBackgroundDrawable(null);
					// As in the type "6" bar, category is kept and only essence becomes "1".
					essence = "1";
					page = 1;
					loadData();
				}
			});
			
			sifanghua_jindan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor2(sifanghua_jindan);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					sifanghua_jindan.setBackgroundResource(R.drawable.show_bg);
					sifanghua_new.setBackgroundDrawable(null);
					sifanghua_jinghua.setBackgroundDrawable(null);
					sifanghua_sex.setBackgroundDrawable(null);
					sifanghua_qinggan.setBackgroundDrawable(null);
					sifanghua_xianliao.setBackgroundDrawable(null);
					category = "1";
					essence = "0";
					page = 1;
					loadData();
				}
			});
			sifanghua_sex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor2(sifanghua_sex);
					 MobclickAgent.onEvent(getContext(),"second_navigation_count");
					 sifanghua_sex.setBackgroundResource(R.drawable.show_bg);
					 sifanghua_new.setBackgroundDrawable(null);
					 sifanghua_jindan.setBackgroundDrawable(null);
					 sifanghua_jinghua.setBackgroundDrawable(null);
					 sifanghua_qinggan.setBackgroundDrawable(null);
					 sifanghua_xianliao.setBackgroundDrawable(null);
					 category = "2";
					 essence = "0";
					 page = 1;
					 loadData();
				}
			});
			sifanghua_qinggan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor2(sifanghua_qinggan);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					sifanghua_qinggan.setBackgroundResource(R.drawable.show_bg);
					sifanghua_new.setBackgroundDrawable(null);
					sifanghua_jindan.setBackgroundDrawable(null);
					sifanghua_jinghua.setBackgroundDrawable(null);
					sifanghua_sex.setBackgroundDrawable(null);
					sifanghua_xianliao.setBackgroundDrawable(null);
					category = "3";
					essence = "0";
					page = 1;
					loadData();
				}
			});
			sifanghua_xianliao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTextColor2(sifanghua_xianliao);
					MobclickAgent.onEvent(getContext(),"second_navigation_count");
					sifanghua_xianliao.setBackgroundResource(R.drawable.show_bg);
					sifanghua_new.setBackgroundDrawable(null);
					sifanghua_jindan.setBackgroundDrawable(null);
					sifanghua_jinghua.setBackgroundDrawable(null);
					sifanghua_sex.setBackgroundDrawable(null);
					sifanghua_qinggan.setBackgroundDrawable(null);
					// Category "4" is not used in this bar.
					category = "5";
					essence = "0";
					page = 1;
					loadData();
				}
			});
		}
		// The list and the type "0" banner views are looked up after the tab bars. The
		// refresh-count and egg-winner views exist as fields only for type "0"; the code that uses
		// them checks for that type or runs only from the type "0" timer.
		list = (XListView) view.findViewById(R.id.al_list);
		if ("0".equals(ntype)) {
			refresh_count_newquestion = (TextView) view.findViewById(R.id.refresh_count_newquestion);
			eggWinnerLayout = (RelativeLayout) view.findViewById(R.id.egg_winner_layout);
			winnerIcon = (CircleImageView) eggWinnerLayout.findViewById(R.id.winner_icon);
			winnerName = (TextView) eggWinnerLayout.findViewById(R.id.winner_name);
			winnerContent = (TextView) eggWinnerLayout.findViewById(R.id.winner_content);
		}
		list.setPullLoadEnable(true);
		// Rows are built fresh on each getView, so convertView is never reused.
		baseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Returns one placeholder row when page 1 came back with count 0 and nothing is
				// loaded. Otherwise it returns the number of rows in datalist.
				if (datalist.size() == 0 && page == 1 && count == 0) {
					return 1;
				}
				return datalist.size();
			}

			@Override
			public Object getItem(int position) {
				return datalist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Types other than "0" to "3" get an ImageView with no image as the placeholder.
				if (datalist.size() == 0 && page == 1 && count == 0) {
					ImageView view = new ImageView(getContext());
					if ("0".equals(ntype)) {
						view.setImageResource(R.drawable.no_new_question);
					} else if ("1".equals(ntype)) {
						view.setImageResource(R.drawable.no_watch_question);
					} else if ("2".equals(ntype)) {
						view.setImageResource(R.drawable.no_hot_quetion);  //暂无热门
					} else if ("3".equals(ntype)) {
						view.setImageResource(R.drawable.no_qiang_da);
					}
					view.setScaleType(ImageView.ScaleType.FIT_CENTER);
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT);
					view.setLayoutParams(layoutParams);
					return view;
				}
				// Only position 0 is flagged. The flag and topsArray go to the row view together.
				boolean flag = false;
				if(position==0){
					flag = true;
				}
				NewQuestionItem questionItem = null;
				if(topsArray!=null){
					Log.e("topsArray---", topsArray.length()+"-");
				}
				// ntype always holds a numeric string in the code shown, so parseInt succeeds.
				questionItem = new NewQuestionItem(getContext(), Integer.parseInt(ntype), topsArray, flag);
				questionItem.setContent(datalist.get(position));
				return questionItem;
			}
		};
		list.setAdapter(baseAdapter);
		list.setXListViewListener(this);
		// Positions 1 to datalist.size() map to datalist index position - 1, and position 0 and
		// position size + 1 are ignored. With 20 rows, position 1 opens datalist[0] and position
		// 21 does nothing. The detail screen is started with request code 5.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(arg2!=datalist.size()+1&&arg2!=0){
					MobclickAgent.onEvent(getContext(), "question_detail_count");
					Intent intent = new Intent(getContext(),QuestionDetailActivity.class);
					intent.putExtra("id",datalist.get(arg2 - 1).getId() + "");
					((Activity) getContext()).startActivityForResult(intent, 5);
					((Activity) getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				}
			}
		});
		// The footer stays hidden until a first page with rows arrives.
		list.hideFootView();
		list.setFooterDividersEnabled(false);
		// The layout was inflated without a parent, so it is attached here as the only child.
		this.addView(view);
	}
	/**
	 * Tabs are matched by reference. The selected one turns opaque white and the rest opaque
	 * black.
	 */
	private void setTextColor(TextView tv){
		for(int i = 0;i<tvlist1.size();i++){
			TextView tv_temp = tvlist1.get(i);
			if(tv_temp==tv){
				tv.setTextColor(0xffffffff);
			}else{
				tv_temp.setTextColor(0xff000000);
			}
		}
	}
	private void setTextColor2(TextView tv){
		for(int i = 0;i<tvlist2.size();i++){
			TextView tv_temp = tvlist2.get(i);
			if(tv_temp==tv){
				tv.setTextColor(0xffffffff);
			}else{
				tv_temp.setTextColor(0xff000000);
			}
		}
	}
	/**
	 * Builds the query from ntype, category, essence, pagesize, page and maxid, then fetches it.
	 * It replaces or appends rows, updates count and maxid, and always ends in onLoad. On failure
	 * it undoes the page increment made by onLoadMore.
	 */
	public void loadData() {
		if(!isLoaded){
			isLoaded = true;
			dialog.show();
		}
		// Offline: the page number is rolled back so the next load-more asks for the same page
		// again. For example, page 3 becomes 2, while page 1 is left alone.
		if (!MZApplictation.netWork) {
			Toast.makeText(getContext(), "网络不给力！", Toast.LENGTH_SHORT).show();
			if (page > 1) page--;
			dialog.dismiss();
			onLoad();
			isRefreshing = false;
		} else {
			String url = "http://qa.example/mobile/questions?type=" + ntype +"&category="+category+"&essence="+essence+"&pagesize="+pagesize+"&page=" + page + "&maxid=" + maxid;
			Log.e("ntype::"+ntype,"url:--"+url );
			JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					if (content != null) {
						Log.e(ntype+":NewQuestionView",content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// onLoad and onLoadMore compare this value with 20 to decide whether
							// another page may follow. If the key is missing, optInt gives 0.
							count = jsonObject.optInt("count");
							// Stored even when absent, as the empty string, and sent back on the
							// next request.
							maxid = jsonObject.optString("maxid");
							JSONArray jsonArray = jsonObject.optJSONArray("list");
							// Only type "6" reads "tops". Other types keep topsArray as null.
							if(ntype.equals("6")){
								topsArray = jsonObject.optJSONArray("tops");
								Log.e(ntype+":topsArray",String.valueOf(topsArray));
							}
							if (jsonArray != null) {
								// A page-1 response replaces the rows. The footer is shown only if
								// that page has rows.
								if (page == 1) {
									showRefreshCountView();
									datalist.clear();
									if (jsonArray.length() != 0) {
										list.showFootView();
										list.setFooterDividersEnabled(true);
									} else {
										list.hideFootView();
										list.setFooterDividersEnabled(false);
									}
								}
								for(int i=0;i<jsonArray.length();i++){
									datalist.add(new CommonEntity(
											jsonArray.optJSONObject(i))); 
								}
								// After page 1 of up to 20 rows the test holds. Once page 2 is
								// appended, the size is over 20 and lastid is not recomputed. For
								// a first page with ids 40, 52 and 47, lastid becomes 52, is
								// saved, and the new-count request is sent.
								if(datalist.size()>0 && datalist.size()<=20){
									if(ntype.equals("0")){
										lastIds.clear();
										for (CommonEntity commentEntity : datalist) {
											lastIds.add(Integer.valueOf(commentEntity.getId()));
										}
										lastid = getMax(lastIds);
										SharePreferenceUtil.setPrefInt(getContext(), "lastId", lastid);
										getNewCount();
									}
								}
							}
							// The adapter is notified only on success. A parse failure leaves the
							// previous rows on screen.
							if(dialog!=null)
								dialog.dismiss();
							baseAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							if (page > 1) page--;
							dialog.dismiss();
							e.printStackTrace();
						}
					} else {
						// A null content means the request produced nothing, and page is rolled
						// back in the same way.
						if (page > 1) page--;
						dialog.dismiss();
					}
					// Runs on every path, so the spinners stop and isRefreshing clears even after
					// a failure.
					onLoad();
				}
			}, url, null, UUID.randomUUID().toString());

		}
	}

	@Override
	public void onRefresh() {
		if (!MZApplictation.netWork) {
			Toast.makeText(getContext(), "网络不给力！", Toast.LENGTH_SHORT).show();
			onLoad();
		} else {
			if (!isRefreshing) {
				isRefreshing = true;
				refresh();
			}
		}
	}

	/**
	 * The new-count request goes out first, and the page-1 reload follows 1000 ms later.
	 * isRefreshing stays true until that reload reaches onLoad.
	 */
	public void refresh() {
		getNewCount();
        handler.postDelayed(new Runnable() {
        	@Override
			public void run() {
				page = 1;
				maxid = "0";
				loadData();
			}
		}, 1000);
	}
	public void Meunrefresh(){
		// Turns pull-refresh on through the list before starting the same path as a pull-down
		// gesture.
		list.setPullRefreshEnable2(true);
		onRefresh();
	}
	/**
	 * For type "0" with a positive count, shows the number of new questions for 3000 ms, then
	 * hides it with the top_out animation. The number is the PollingService.count left by an
	 * earlier new-count reply. A fresh new-count request follows.
	 */
	private void showRefreshCountView() {
		if ("0".equals(ntype) && PollingService.count > 0) {
			refresh_count_newquestion.setText(PollingService.count+"条新提问");
			refresh_count_newquestion.setVisibility(View.VISIBLE);
			refresh_count_newquestion.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_in));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh_count_newquestion.setVisibility(View.GONE);
					refresh_count_newquestion.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_out));
				}
			}, 3000);
		}
		getNewCount();
	}
	/**
	 * Fetches the latest golden egg winner and shows it for visibleSeconds if it changed.
	 */
	private void showEggWinnerView(final int visibleSeconds) {
		// The Javadoc's visibleSeconds becomes a delay in milliseconds below. For example, 5 gives
		// 5000 ms.
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						Log.e("==showEggWinnerView==", content);
						// optString gives "" when "egg" is missing, so nothing is shown. If "egg"
						// is present but is not an object, getJSONObject throws, and the exception
						// is caught below.
						if(jsonObject.optString("egg")!=null&&!"".equals(jsonObject.optString("egg"))){
							final JSONObject jsonObject2 = jsonObject.getJSONObject("egg");
							// preWinnerName is updated before the view is filled, so a later poll
							// with the same username is skipped.
							if(preWinnerName == null || !preWinnerName.equals(jsonObject2.optString("username"))){
								preWinnerName = jsonObject2.optString("username");
								MZApplictation.imageLoader.displayImage(jsonObject2.optString("avatar"), winnerIcon,
										MZApplictation.userIconOption, MZApplictation.animateFirstListener);
								winnerName.setText(jsonObject2.optString("username"));
								winnerContent.setText(jsonObject2.optString("message"));
								eggWinnerLayout.setVisibility(View.VISIBLE);
								eggWinnerLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
								// The winner's "url" is captured from this response and opened in
								// Browser when the banner is tapped.
								eggWinnerLayout.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(getContext(), "egg_winner_count");
										Intent intent = new Intent(getContext(), Browser.class);
										intent.putExtra("param_name_url",jsonObject2.optString("url"));
										intent.putExtra("param_name_title","金蛋记录");
										getContext().startActivity(intent);
										((Activity)getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
									}
								});
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										eggWinnerLayout.setVisibility(View.GONE);
										eggWinnerLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
									}
								}, visibleSeconds * 1000);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, "http://qa.example/mobile/newegg", null, UUID.randomUUID().toString());
	}

	/**
	 * Only a type "0" view cancels the shared timer. Nulling the field lets startShowEggWinnerView
	 * create a new one.
	 */
	public void stopShowEggWinnerView() {
		Log.e(TAG, "-------------stopShowEggWinnerView");
		if (timer != null && "0".equals(ntype)) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The first poll runs after 60000 ms, then every loadDataDelay seconds; for example, 30 gives
	 * a period of 30000 ms. Timer rejects a period of zero or less with IllegalArgumentException.
	 * Nothing happens if a timer already exists or the type is not "0".
	 */
	public void startShowEggWinnerView(final int loadDataDelay,final int visibleDelay) {
		Log.e(TAG, "++++++++++++++startShowEggWinnerView");
		if (timer == null && "0".equals(ntype)) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					showEggWinnerView(visibleDelay);
				}
			}, 60000, loadDataDelay * 1000);
		}
	}

	/**
	 * When count is under 20, including -1 before any reply, this only calls onLoad. Otherwise it
	 * advances page and loads. loadData rolls page back if that load fails.
	 */
	@Override
	public void onLoadMore() {
		if (!isRefreshing) {
			isRefreshing = true;
			if (count < 20) {
				onLoad();
			} else {
				page++;
				loadData();
			}
		}
	}
	/**
	 * The footer state is 3 when count is under 20 and 0 otherwise. Clearing isRefreshing here
	 * releases the guard in onRefresh and onLoadMore.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		if (count < 20) {
			list.setFootViewState(3);
		} else {
			list.setFootViewState(0);
		}
		isRefreshing = false;
	}
}
