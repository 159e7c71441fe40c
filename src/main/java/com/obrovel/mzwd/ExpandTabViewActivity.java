/*
 * Lists a brand's products 20 per page with their score, rating and comment count, filterable by
 * category and by an order value chosen in a two-panel ExpandTabView. The brand name comes from
 * the launching Intent's "name" extra, and loadData puts it, together with cat1, cat2, order and
 * page, into each request URL. The first successful response also supplies the category list, so
 * the filter panels are only built then. After that, their selections write cat1, cat2 or order,
 * reset page to 1 and reload. Pull-to-refresh and load-more share the page, count and isRefreshing
 * fields with the adapter and end in onLoad, which resets the list indicators.
 */
package com.obrovel.mzwd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.hers.android.constant.async.ImageAsyncTask;
import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.ImageAsyncTaskCallback;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.entity.CategoryEntity;
import com.obrovel.mzwd.entity.MyCommnets;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.ExpandTabView;
import com.obrovel.mzwd.view.ViewLeft;
import com.obrovel.mzwd.view.ViewMiddle;
import com.obrovel.mzwd.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandTabViewActivity extends BaseActivity implements XListView.IXListViewListener{
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<CategoryEntity> categorylist= new ArrayList<CategoryEntity>();
	private ArrayList<MyCommnets> datalist = new ArrayList<MyCommnets>();
	
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private XListView list;
	private BaseAdapter baseAdapter;
	private ViewMiddle viewMiddle;
	private TextView expand_title;
	/**
	 * Sent as the order parameter; it is replaced by the value the left panel reports on
	 * selection.
	 */
	private String order = "0";
	private String cat1 = "";
	private String cat2 = "";
	private int page = 1;
	private int count = 0;
	private Handler handler;
	private String brand;
	private Context context;
	private Intent intent;
	private boolean isRefreshing;
	/**
	 * Cleared after the first successful parse, so the filter panels and their listeners are
	 * created only once.
	 */
	private boolean isfirstLoad=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandtabview);
		context = this;
		intent =getIntent();
		expand_title = (TextView) findViewById(R.id.expand_title);
		// brand is assigned and shown as the title only for a non-empty name extra.
		if(intent.getStringExtra("name")!=null&&!intent.getStringExtra("name").equals("")){
			brand = intent.getStringExtra("name");
			expand_title.setText(brand+"");
		}
		
		list = (XListView) findViewById(R.id.ex_list);
		list.setPullLoadEnable(true);
		baseAdapter = new BaseAdapter() {

			
			@Override
			public int getCount() {
				// Reports a single row for the no-products image only when nothing is loaded, page
				// is 1 and the last count was 0.
				return (datalist.size()==0&&page==1&&count==0)?1:datalist.size();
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
				View view = null;
				if (datalist.size() == 0&&page==1&&count==0) {
					//没有数据时加载
					ImageView imageView = new ImageView(ExpandTabViewActivity.this);
					view = imageView;
					imageView.setImageResource(R.drawable.nogood_category);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
					imageView.setLayoutParams(layoutParams);
					return view;
				}
				final ViewHolder holder ;
				// Rows without a ViewHolder tag, such as the placeholder image, are never reused;
				// a new row is inflated instead.
				if (convertView != null && (ViewHolder) convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();
				}else {
					convertView = View.inflate(context, R.layout.ex_litem, null);
					holder = new ViewHolder();
					holder.name = (TextView) convertView.findViewById(R.id.tcomments_title);
					holder.pic=(ImageView)convertView.findViewById(R.id.comments_pic);
					holder.score=(TextView)convertView.findViewById(R.id.score);
					holder.ratingBar=(RatingBar)convertView.findViewById(R.id.comments_bar);
					holder.rate = (TextView)convertView.findViewById(R.id.rate_text_ex_litem);
					holder.commentNumber = (TextView)convertView.findViewById(R.id.comment_number);
					convertView.setTag(holder);
				}
			
				// Each bind starts its own image request under a random key. The callback writes
				// to the holder captured here only when a bitmap arrives and leaves the current
				// image otherwise.
				final MyCommnets comment = datalist.get(position);
				holder.name.setText(comment.getName());
				/** 获取图片 */
				ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
					
					@Override
					public void imageAsyncTaskFinish(String url, Bitmap bitmap) {
						if(bitmap!=null){
							holder.pic.setImageBitmap(bitmap);
						}
					}
				}, comment.getPic(), UUID.randomUUID().toString());
				holder.score.setText(comment.getScore()+"");
				holder.commentNumber.setText(comment.getComments()+"人评论");
				// The score is halved for the five-star bar. For example, a score of 8 gives 4
				// stars and, since 4 is not above 4, the label 不错; anything above 4 gets 超级推荐.
				float score = comment.getScore()/2;
				holder.ratingBar.setRating(score);
				if (score<=1) {
					holder.rate.setText("失望");
				}else if (score<=2) {
					holder.rate.setText("打折");
				}else if (score<=3) {
					holder.rate.setText("一般");
				}else if (score<=4) {
					holder.rate.setText("不错");
				}else {
					holder.rate.setText("超级推荐");
				}
				return convertView;
				
			}
		};
		
		list.setAdapter(baseAdapter);
		list.setXListViewListener(this);
		handler = new Handler();
		list.hideFootView();
		list.setFooterDividersEnabled(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are one ahead of datalist indexes, so position 0 is ignored. The
				// row at position p opens the product at datalist index p - 1, passing its id as
				// the "id" extra.
				if (position==0||datalist.size()==0) {
					return;
				}
				goToProductDetailActivity(position);
			}
			
			private void goToProductDetailActivity(int position) {
				Intent intent = new Intent(ExpandTabViewActivity.this,ProductDetailActivity.class);
				intent.putExtra("id", datalist.get(position-1).getId());
				startActivity(intent);
				
			}
		});
		showDialog();
		loadData();
		findViewById(R.id.expand_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showDialog() {
		Util.showProgressDialog(context, null, "加载中..");

	}
	//加载数据
	private void loadData() {
		String url = "";
		try {
			// brand, cat1 and cat2 are URL-encoded as UTF-8, while order and page are inserted
			// unencoded.
			url = "http://qa.example/mobile/brand_products?brand="+URLEncoder.encode(brand,"UTF-8")+"&cat1="+URLEncoder.encode(cat1,"UTF-8")+"&cat2="+URLEncoder.encode(cat2,"UTF-8")+"&order="+order+"&page="+page+"&pagesize=20";
			Log.e("url-", " --"+url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String json, String action) {
				if (json != null) {
					Log.e("ExpandTabViewActivity -content", " --"+json);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						count = jsonObject.optInt("count");
						// Page 1 replaces both lists, and only page 1 responses refill the
						// category list.
						if (page == 1) {
							if (count == 0) {
								list.hideFootView();
								list.setFooterDividersEnabled(false);
							}else{
								list.showFootView();
								list.setFooterDividersEnabled(true);
							}

							datalist.clear();		
							categorylist.clear();
							JSONArray jsonArray = jsonObject.getJSONArray("categories");
							if (jsonArray!=null) {
								Log.e("-categorylist-", jsonArray+"");
								for (int i = 0; i <jsonArray.length(); i++) {
									categorylist.add(new CategoryEntity(jsonArray.getJSONObject(i)));
								}
							}
						}
						JSONArray list = jsonObject.getJSONArray("list");
						Log.e("-list-", list+"");
						for (int i = 0; i <list.length(); i++) {
							datalist.add(new MyCommnets(list.getJSONObject(i)));
						}
						// initView must come first because it builds the panels from the parsed
						// categorylist, and initVaule then needs those panels.
						if(isfirstLoad){
							initView();
							initVaule();
							initListener();
							isfirstLoad = false;
						}
					} catch (JSONException e) {
						// Stepping page back on a parse error or a null response means the next
						// load-more asks for the same page again.
						if (page > 1) page--;
						e.printStackTrace();
					}
					hideDialog();
					baseAdapter.notifyDataSetChanged();
					onLoad();
				} else {
					if (page > 1) page--;
					hideDialog();
					onLoad();
				}
			}
		}, url, null, UUID.randomUUID().toString());
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// The category panel is built from the categories parsed out of the first successful
		// response.
		viewMiddle = new ViewMiddle(this,categorylist);
		viewLeft = new ViewLeft(this);
	}

	/**
	 * 
	 * 初始化控件属性
	 */
	private void initVaule()
	{
		// The order of mViewArray fixes each panel's tab index: the category panel is 0 and the
		// order panel is 1. This matches the setTitle calls and the lookup in getPositon.
		mViewArray.add(viewMiddle);
		mViewArray.add(viewLeft);
		ArrayList<String> mTextArray = new ArrayList<String>();
		
	
		mTextArray.add("距离");
		mTextArray.add("区域");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("全部分类", 0);
		expandTabView.setTitle(viewLeft.getShowText(), 1);
	}
	/**
	 * 
	 * 初始化监听器。
	 */
	private void initListener()
	{
		
		// Unlike pull-to-refresh, panel selections reload at once, with no delay and no
		// isRefreshing check, after updating the tab title through onRefresh.
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewLeft, showText);
				order=distance;
				page=1;
				loadData();
			}
		});
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {		
			@Override
			public void getValue(String showText) {
				onRefresh(viewMiddle, showText);
				cat1 = viewMiddle.getCate1Value();
				cat2 = showText;
				page=1;
				loadData();
			}
		});
	}
	/**
	 * Calls expandTabView.onPressBack(), then renames the tab at the view's index to the chosen
	 * text if it differs. A view not in mViewArray gets -1 and no tab is renamed.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	
	}
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	@Override
	public void onBackPressed() {
		// Finishes when the expand tab view is not built yet (no successful response) or did not
		// consume the back press.
		if (expandTabView == null || !expandTabView.onPressBack()) {
			finish();
		}
	}
	
	private static class ViewHolder{
		private ImageView pic;
		private TextView name;
		private TextView score;
		private RatingBar ratingBar;
		private TextView rate;
		private TextView commentNumber;
	}

	@Override
	public void onRefresh() {
		refresh();
		
	}
	/**
	 * Repeated pulls are ignored while isRefreshing is set; page is reset to 1 only when the
	 * delayed Runnable runs a second later.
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

	@Override
	public void onLoadMore() {
		if (!isRefreshing) {
			isRefreshing = true;
			// Only a count of exactly 20 requests the next page; otherwise onLoad just stops the
			// indicator and sets footer state 3.
			if (count == 20) {
				page++;
				loadData();
			}else{
				onLoad();
			}
		}
		
	}

	/**
	 * Every load path ends here, and this is the only place isRefreshing is cleared. Footer state
	 * 0 follows a count of 20 and state 3 follows anything else.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		if (count == 20) {
			list.setFootViewState(0);
		}else{
			list.setFootViewState(3);
		}
		isRefreshing = false;
		
	}
	// 隐藏进度条dialog
		private void hideDialog() {
			Util.dismissDialog();
		}

}
