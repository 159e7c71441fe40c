/*
 * Shows a paged list of goods that can be bought with coins, the user's coin balance split into
 * yuanbao and jinbi, and a ticker of recent exchanges. onResume resets to page 1 and calls
 * loadData, which fetches JSON through JsonDataAsyncTask. handlingData then fills goodsList and
 * the ticker list, and onLoad ends the list's pull state. Pull-to-refresh and load-more share the
 * isRefreshing flag and the size of the last page, which together decide whether another page is
 * requested. Tapping a row's exchange button opens a confirm dialog that starts PopActivity for
 * type 0 goods or requests an egg and overlays an EggView. A static Timer posts to a Handler every
 * two seconds to rotate the ticker; it is started in onResume and cancelled in onStop.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.Browser;
import com.obrovel.mzwd.ExchangeRecordActivity;
import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.PopActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.Goods;
import com.obrovel.mzwd.listener.OnEggViewClickListener;
import com.obrovel.mzwd.util.LogUtil;
import com.obrovel.mzwd.util.MTimeUtils;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.EggView;
import com.obrovel.mzwd.view.XListView;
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
 * “商城”页面的界面管理类
 */
public class StoreFragment extends Fragment implements XListView.IXListViewListener,
		ViewSwitcher.ViewFactory,OnEggViewClickListener {
	
	private RelativeLayout storeRootLayout;
	
	private XListView listView;
	private StoreAdapter adapter;
	private Context context;
	
	private final String TAG = "===StoreFragment===";
	
	List<Goods> goodsList;
	/**
	 * One-based page index of the last page requested; loadData and its callbacks step it back
	 * after a failed load.
	 */
	private int page = 1;
	/**
	 * Set while a refresh or load-more is running so overlapping pull gestures start no second
	 * request; onLoad clears it.
	 */
	private boolean isRefreshing;
	/**
	 * Number of items in the last page parsed; -1 until the first page arrives. A value of 20, the
	 * fixed page size, means more pages may exist.
	 */
	private int count = -1;
	
	public ImageView bigImageView;// 大图查看
	
	private TextView myJinBi;// 我的金币
	private TextView myYuanBao;
	private ImageView myYuanBaoPic;
	
	/**
	 * Filled from the "url" field of the first page; the notice bar opens it only when it holds
	 * non-blank text.
	 */
	private String newestExchangeUrl;//最新兑换记录的url

	public StoreFragment() {
		goodsList = new ArrayList<Goods>();
	}
	
	@Override
	@SuppressLint("InlinedApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once and kept in a field, so on later onCreateView calls the
		// listeners, adapter, progress dialog and Handler are not set up again.
		if (storeRootLayout==null) {
			
			context = getActivity();
			
			storeRootLayout = (RelativeLayout)inflater.inflate(R.layout.store_fragment, null);
			storeRootLayout.setLayoutParams(	new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			//兑换提示
			list = new ArrayList<String>();
			textSwitcher = (TextSwitcher) storeRootLayout.findViewById(R.id.notice_tv);
			textSwitcher.setFactory(this);
			Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
			Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.exhange_top_out);
			
			textSwitcher.setInAnimation(in);
			textSwitcher.setOutAnimation(out);
			
			storeRootLayout.findViewById(R.id.notice_layout01).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "newest_awards_count");
					// The second check rejects a URL made only of whitespace, which the first
					// check alone would let through.
					if (!TextUtils.isEmpty(newestExchangeUrl) && !TextUtils.isEmpty(newestExchangeUrl.trim())) {
						Intent intent = new Intent(context, Browser.class);
						intent.putExtra("param_name_url",newestExchangeUrl);
						intent.putExtra("param_name_title", "兑换记录");
						context.startActivity(intent);
						getActivity().overridePendingTransition( R.anim.push_right_in, R.anim.activity_hide);
					}
				}
			});
			myYuanBaoPic = (ImageView)storeRootLayout.findViewById(R.id.yuan_bao_pic_store_fragment);
			myYuanBao = (TextView)storeRootLayout.findViewById(R.id.my_yuanbao_number);
			myJinBi = (TextView)storeRootLayout.findViewById(R.id.my_jin_bi_number);
			
			//如何获取金币
			storeRootLayout.findViewById(R.id.how_earn_coins).setOnClickListener(new View.OnClickListener() {
						@Override
						@SuppressLint("NewApi")
						public void onClick(View v) {
							Intent intent = new Intent(context, Browser.class);
							intent.putExtra("param_name_url","http://app.example/coinhelp.htm");
							intent.putExtra("param_name_title", "如何获取金币");
							context.startActivity(intent);
							getActivity().overridePendingTransition( R.anim.push_right_in, R.anim.activity_hide);
							}
					});
			//记录按钮
			storeRootLayout.findViewById(R.id.record_button).setOnClickListener( new View.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					Intent intent = new Intent(context,ExchangeRecordActivity.class);
					context.startActivity(intent);
					getActivity().overridePendingTransition( R.anim.push_right_in, R.anim.activity_hide);
				}
			});
			
			
			//侧滑菜单按钮
			storeRootLayout.findViewById(R.id.slide_button_store_fragment).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).getSlidingMenu().toggle();
					MobclickAgent.onEvent(getActivity(), "left_menu_count");
				}
			});
			
			
			bigImageView = (ImageView)storeRootLayout.findViewById(R.id.big_image_view);
			bigImageView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideBigImageView();
				}
			});
			//ListView
			adapter = new StoreAdapter();
			listView = (XListView) storeRootLayout.findViewById(R.id.list_store_fragment);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(this);	
			listView.setAdapter(adapter);
			// The footer stays hidden until the first page shows there are goods to list.
			listView.hideFootView();
			listView.setFooterDividersEnabled(false);
			
			showDialog();
			// init must run before onResume, because onResume starts the ticker and refresh posts
			// through the Handler created here.
			init();
		}
		
		// This check runs on every onCreateView, outside the one-time setup block. When the
		// account name contains a fixed string, a long press on the title bar overlays a sample
		// egg view.
		if (Login.mZAccount!=null && Login.mZAccount.getUserName().contains("李测试")) {
			storeRootLayout.findViewById(R.id.title_bar_store_fragment).setOnLongClickListener(
					new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							
							// 显示彩蛋
							showCaiDan("http://app.example/uploadfile/system/egg/p5.gif","http://app.example/uploadfile/system/egg/p5z.png" , "100" , null , "彩蛋测试，骚年！！");
							return true;
						}
					});
		}
		return storeRootLayout;	}
	
	
	//==========================================时间滚动==============================
	List<String> list; 
    private TextSwitcher textSwitcher; 
    /**
     * Static, so one timer is shared by every instance of this fragment; the null check in
     * startUpdateCounter keeps a single one running.
     */
    private static Timer timer; 
    private Handler handler; 
    
	@SuppressLint("HandlerLeak")
	private void init() { 
		// The Handler is created on the thread that runs onCreateView, so ticker updates sent from
		// the timer thread are handled there. index wraps to 0 once it passes the end. With three
		// entries the ticker shows 0, 1, 2 and then 0 again.
		handler = new Handler() { 
			@Override 
			public void handleMessage(Message msg) { 
				if (msg.what == 0) { 
					if (index >= list.size()) { 
						index = 0; 
					} 
					updateCounter(index); 
					index++; 
				} 
				super.handleMessage(msg); 
			} 
		}; 
	} 
	
	private int index; 
	private void startUpdateCounter() { 
		// Fires at once and then every 2000 ms. A second call while the timer is running does
		// nothing.
		if (timer == null) {
			
			Log.e(TAG, "startUpdateCounter");
			
			
			timer = new Timer(); 
			timer.scheduleAtFixedRate(new TimerTask() { 
				@Override 
				public void run() { 
					// TimerTask.run executes on the timer's own thread, so it only sends a message
					// and never touches views.
					handler.sendEmptyMessage(0); 
				} 
			}, 0, 2000); 
		}
	} 
	
	
	private void stopUpdateCounter() { 
		// Timer.cancel stops further runs, and nulling the field lets the next onResume create a
		// new timer, since a cancelled Timer cannot be rescheduled.
		if (timer != null) { 
			timer.cancel(); 
			timer = null; 
		} 
	} 
	
	private void updateCounter(int position) { 
		// The list can be cleared and refilled by handlingData between ticks, so the position is
		// checked against the current size before it is read.
		if (textSwitcher != null && list.size() > 0 && position < list.size() 
				&& list.get(position) != null) {
			textSwitcher.setText(list.get(position)); 
		}
	} 

	@Override 
	public View makeView() { 
		TextView t = new TextView(getActivity()); 
		t.setTextColor(getResources().getColor(R.color.red));
		t.setSingleLine(true);
		return t; 
	}
	//====================================================================
	
	private void loadData( ) {
		if (!MZApplictation.netWork) {
			// Without network, the loading UI and the refresh
			// flag are reset here because no callback will come.
			Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_SHORT).show();
			// Rolls back the increment made in onLoadMore so the same page is asked for next time.
			// For example, a failed request for page 3 leaves page at 2.
			if (page > 1) page--;
			onLoad();
			hideDialog();
			isRefreshing = false;
		} else {
			// pagesize is fixed at 20, which is the value that onLoad and onLoadMore compare count
			// against.
			String url = "http://app.example/mobile/products?type=1&page=" + page + "&pagesize=20&version=1";
			JsonDataAsyncTask.getInstance().get(
					new JsonDataAsyncTaskCallback() {
						@Override
						public void jsonDataAsyncTaskFinish(String content,
								String key) {
							Log.e(TAG + "loadData_content_", content + "");
							// A null content means the request failed. The page is rolled back,
							// and onLoad also clears isRefreshing.
							if (content != null) {
								handlingData(content);
							}else {
								if (page > 1) page--;
								hideDialog();
								onLoad();
							}
						}
					}, url, null, UUID.randomUUID().toString());
		}
	}
	
	//商品列表与订单列表
		private void handlingData(String content) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				// Balance, exchange URL and ticker entries are read only from the first page's
				// response.
				if (page==1) {
					int coins =jsonObject.optInt("coins");//总和
					// Splits the coin total into whole units of 10000 and a remainder. For
					// example, 23456 gives yuanbao 2 and jinbi 3456, while 9999 hides the yuanbao
					// views and shows jinbi 9999.
					int yuanbao =coins/10000;
					int jinbi = 0;
					//计算
					if (yuanbao>=1) {
						myYuanBao.setVisibility(View.VISIBLE);
						myYuanBaoPic.setVisibility(View.VISIBLE);
						myYuanBao.setText(yuanbao+"");
						jinbi = coins-yuanbao*10000;
					}else {
						myYuanBao.setVisibility(View.GONE);
						myYuanBaoPic.setVisibility(View.GONE);
						jinbi = coins;
					}
					myJinBi.setText(jinbi+"");
					// The stored balance is what exchange compares against a good's price.
					Login.mZAccount.setCoins(jsonObject.optInt("coins", 0));
					newestExchangeUrl  = jsonObject.optString("url");
					
			
					// getJSONArray throws when "orders" is missing, which skips the goods list for
					// this page and goes to the catch block.
					JSONArray orders =jsonObject.getJSONArray("orders");
					
					//订单收据
					list.clear();
	                for (int i = 0; i < orders.length(); i++) {  
	                	JSONObject jsonObject2 = orders.getJSONObject(i);  
	                	list.add(jsonObject2.optString("username")+"成功兑换"+jsonObject2.optString("title"));
	                }  
				}
				
				
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				LogUtil.log(TAG, page + "--" + jsonArray.length());
				// On the first page, goodsList is cleared only after the response has parsed this
				// far, so a failed refresh keeps the old items on screen.
				count = jsonArray.length();
				if (page == 1) {
					if (jsonArray.length() == 0) {
						listView.hideFootView();
						listView.setFooterDividersEnabled(false);
					} else {
						listView.showFootView();
						listView.setFooterDividersEnabled(true);
					}
					goodsList.clear();
				}

				// Later pages append to goodsList, so the list grows by up to 20 items per
				// successful load.
				for (int i = 0; i < count; i++) {
					goodsList.add(new Goods(jsonArray.getJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Log.e(TAG + "_dataHandling_doInBackground", e.toString());
				e.printStackTrace();
				// Same rollback as a network failure. The finally block then hides the progress
				// dialog and calls onLoad on both the success and the error path.
				if (page > 1) page--;
			}finally{
				hideDialog();
				onLoad();
			}
		}
	
	public void onRefresh() {
		refresh();
	}

	public void refresh() {
		// The flag is set at once but the request waits 1000 ms on the Handler. page is reset
		// inside the Runnable, just before loadData runs.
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

	public void onLoadMore() {
		if (!isRefreshing) {
			isRefreshing = true;
			LogUtil.log(TAG, "onLoadMore" + goodsList.size());
			// A page shorter than 20 means the end was reached. For example, if the last page
			// returned 7 items, no request is made and onLoad only ends the footer's loading
			// state.
			if (count == 20) {
				page++;
				loadData();
			} else {
				onLoad();
			}
		}
	}
	
	/**
	 * Ends both the refresh and load-more animations, stamps the refresh time, and picks the
	 * footer state by whether the last page was full. It always clears isRefreshing.
	 */
	private void onLoad(){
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

	//========================================== 网络访问样式管理 =========================
	private void showDialog() {
		Util.showProgressDialog(context, null, null);
	}
	
	private void hideDialog() {
			Util.dismissDialog();
	}
	
	
	// ==========================================兑换=============================
	private  void exchange(final Goods goods){
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its content is replaced, because an AlertDialog installs its
		// own layout when first shown and would overwrite an earlier setContentView.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.exchangedilaog_layout);
		final ImageButton backButton = (ImageButton) dialog.getWindow().findViewById(R.id.back_button_exchange_dialog);
		
		final LinearLayout yuanBaoLayout = (LinearLayout) dialog.getWindow().findViewById(R.id.yuanbao_layout_exchange_dialog);
		final ImageView yuanBoPic = (ImageView) dialog.getWindow().findViewById(R.id.yuan_bao_exchange_dialog);
		final TextView textView1 = (TextView) dialog.getWindow().findViewById(R.id.text01_exchange_dialog);
		final TextView yuanBaoTV = (TextView) dialog.getWindow().findViewById(R.id.price_yuanbao_exchange_dialog);
		final TextView jinBiTV = (TextView) dialog.getWindow().findViewById(R.id.price_jinbi_exchange_dialog);
		final TextView textView2 = (TextView) dialog.getWindow().findViewById(R.id.text02_exchange_dialog);

		// The comparison uses the balance saved from the last first-page response, not one fetched
		// at this moment.
		if (Login.mZAccount.getCoins()>=goods.getCoins()) {
			dialog.getWindow().findViewById(R.id.button_exchange_button).setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					// 在兑换时关闭dialog标识
					dialog.dismiss();
					// Type 0 goods continue in PopActivity; every other type is exchanged here
					// through the egg request.
					if (goods.getType()==0) {
						exchangeGoods(goods);
					}else {
						exchangeEgg(goods);
					}
				}
			});
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			
			int coins =goods.getCoins();//总和
			int yuanbao =coins/10000;
			int jinbi = 0;
			//计算
			if (yuanbao>=1) {
				yuanBoPic.setVisibility(View.VISIBLE);
				yuanBaoTV.setVisibility(View.VISIBLE);
				yuanBaoTV.setText(""+yuanbao);
				jinbi = coins-yuanbao*10000;
			}else {
				yuanBoPic.setVisibility(View.GONE);
				yuanBaoTV.setVisibility(View.GONE);
				jinbi = coins;
			}
			
			yuanBaoLayout.setVisibility(View.VISIBLE);
			jinBiTV.setText(""+jinbi);
			textView2.setText("兑换"+goods.getTitle()+"吗？");
		}else {
			
			// When the balance is too low, the back button is hidden and the confirm button only
			// dismisses the dialog.
			backButton.setVisibility(View.GONE);
			dialog.getWindow().findViewById(R.id.button_exchange_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关闭dialog
					dialog.dismiss();
					
				}
			});
			

			yuanBaoLayout.setVisibility(View.GONE);
			textView1.setText("您的金币余额不足");
			textView2.setText("多回答问题获得金币吧~");
		}
		
	}
	
	//兑换实物
	private void exchangeGoods(final Goods goods) {
		Intent intent = new Intent(context,PopActivity.class);
		intent.putExtra("param_name_id", goods.getId());
		intent.putExtra("param_name_type", 1);
		intent.putExtra("goodsName",goods.getTitle());
		intent.putExtra("goodsPicUrl",goods.getSmall());
		// Started through the hosting activity with request code 7, so the result reaches the
		// activity's onActivityResult.
		getActivity().startActivityForResult(intent, 7);
		getActivity().overridePendingTransition( R.anim.push_right_in, R.anim.activity_hide);
	
	}
	

	//兑换彩蛋
	private void exchangeEgg(final Goods goods) {

		// The type 1 success branch leaves this progress dialog open and goes on to showCaiDan;
		// every other branch dismisses it in the callback.
		Util.showProgressDialog(getActivity(), null, null);
		JsonDataAsyncTask
				.getInstance()
				.get(new JsonDataAsyncTaskCallback() {

							@Override
							public void jsonDataAsyncTaskFinish(String content,String key) {
								
								if (content!=null) {
									try {
										JSONObject jsonObject = new JSONObject(content);
										// status 0 means success; otherwise the server's "error"
										// text is shown as a toast.
										if (jsonObject.optInt("status")==0) {
											String id = jsonObject.optString("id");

											    
												int type = jsonObject.optInt("type");
												if (type==1) {
													String number = jsonObject.optString("number");
													String image =jsonObject.optString("image");
													String zimage =jsonObject.optString("zimage");
													String tip =jsonObject.optString("tip");
													
													Log.e(TAG+"_iamge", image+"--"+zimage);
													
													showCaiDan(image, zimage, number,tip, id);
												}else {
													Util.dismissDialog();
												}
												
											
										}else {
											Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
											Util.dismissDialog();
										}
										
									} catch (JSONException e) {
										Util.dismissDialog();
										e.printStackTrace();
									}
								}else {
									Util.dismissDialog();
								}
							}
						}, "http://app.example/mobile/exchange?id=" +goods.getId(), null, UUID.randomUUID().toString());
	}

	

	//=====================================ListView数据适配器====================
	private class StoreAdapter extends BaseAdapter {
		public int getCount() {
			return goodsList.size();
		}

		/**
		 * Rows read goodsList by position directly, so getItem and getItemId are not used to find
		 * the data.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only rows inflated below carry a ViewHolder tag; any other recycled view is replaced
			// with a fresh inflation.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context,R.layout.list_item_store_fragment,null);
				holder = new ViewHolder();
				holder.goodsView = (ImageView) convertView.findViewById(R.id.goods_view_store_fragment);
				holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name_store_fragment);
				holder.goodsPrice = (TextView) convertView.findViewById(R.id.price_store_fragment);
				holder.price_yuanbao_fragment = (TextView) convertView.findViewById(R.id.price_yuanbao_fragment);
				holder.goodsStock = (TextView) convertView.findViewById(R.id.stock_store_fragment);
				holder.exchangeButton = (ImageButton) convertView.findViewById(R.id.exchange_button_store_fragment);
				convertView.setTag(holder);
			}

			Goods goods = goodsList.get(position);
			//加载商品图片
			MZApplictation.imageLoader.displayImage(goods.getSmall(),holder.goodsView, MZApplictation.picOption,MZApplictation.animateFirstListener);
			//查看大图
			holder.goodsView.setTag(goods.getBig());
			holder.goodsView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String url = (String) v.getTag();
							bigImageView.setVisibility(View.VISIBLE);
							bigImageView.startAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_in));
							MZApplictation.imageLoader.displayImage(url, bigImageView, MZApplictation.animateFirstListener);
						}
					});

			holder.goodsName.setText(goods.getTitle());
			int coins =goods.getCoins();//总和
			
			int yuanbao =coins/10000;
			int jinbi = 0;
			//计算
			if (yuanbao>=1) {
				jinbi = coins-yuanbao*10000;
			}else {
				jinbi = coins;
			}
			
			// This view is looked up on every bind because it is not kept in the ViewHolder.
			ImageView price_yuanbao_pic=(ImageView)convertView.findViewById(R.id.price_yuanbao_pic); 
			if (yuanbao<1) {
				price_yuanbao_pic.setVisibility(View.GONE);
				holder.price_yuanbao_fragment.setVisibility(View.GONE);
			}else {
				holder.price_yuanbao_fragment.setText(yuanbao+"");
				price_yuanbao_pic.setVisibility(View.VISIBLE);
				holder.price_yuanbao_fragment.setVisibility(View.VISIBLE);
			}
			
			holder.goodsPrice.setText(jinbi+"");
			holder.goodsStock.setText("还剩  "+goods.getNumber()+"件");

			// 兑换
			holder.exchangeButton.setTag(position);
			holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					int position = (Integer) v.getTag();

					exchange(goodsList.get(position));
				}
			});

			return convertView;
		}
	}

	private static class ViewHolder {
		private ImageView goodsView;//查看
		private TextView goodsName;//礼物名字
		private TextView price_yuanbao_fragment;//元宝
		private TextView goodsPrice;//金币
		private TextView goodsStock;//余量
		private ImageButton exchangeButton;//兑换
	}
	
	
	//===========================================大图管理===========================
	public boolean isBigImageVisible() {
		return bigImageView.getVisibility()==View.VISIBLE;
	}
	
	/**
	 * 隐藏大图
	 */
	public void hideBigImageView() {
		// The bitmap is cleared before the view is hidden, so an old image is not shown on the
		// next open while a new one loads.
		bigImageView.setImageBitmap(null);
		bigImageView.setVisibility(View.GONE);
		
		bigImageView.startAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_out));
	}
	
	//===================================彩蛋===========================================
	
	private  EggView caiDan;
	
	private void showCaiDan(String image , String zimage,String coins,String title,String id){
		// The egg's hit URL carries the exchange id, and this fragment is passed as the click
		// listener, so onEggViewClick removes the overlay. It is added on top of the root layout
		// at full size with GONE visibility.
		caiDan = new EggView(context, image, zimage, coins,1, null, title, "http://app.example/mobile/hitegg?id="+id ,StoreFragment.this);
		caiDan.setVisibility(View.GONE);
		caiDan.setGravity(Gravity.CENTER);
		storeRootLayout.addView(caiDan,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 移除彩蛋
	 */
	public void RemoveCaiDan(){
		// When no egg view exists, this only clears the field.
		if (storeRootLayout!=null&&caiDan!=null) {
			storeRootLayout.removeView(caiDan);
		}
		caiDan = null;
	}
	
	
	@Override
	public void onEggViewClick(final String eggContent) {
		RemoveCaiDan();
	}
	
	//===========================生命周期管理===========================
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		Log.e("===================", "StoreFragment_onStop");
		
		// Pairs with startUpdateCounter in onResume, so the ticker runs only while the fragment is
		// between resume and stop.
		stopUpdateCounter();
		super.onStop();
	}
	
	@Override
	public void onResume() {
		// Every resume requests the first page again and restarts the ticker.
		page = 1;
		loadData();
		
		Log.e("===================", "StoreFragment_onResume");
		
		startUpdateCounter();
		super.onResume();
	}

}
