/*
 * Shows a paged list of trial products fetched as JSON from a remote endpoint, with
 * pull-to-refresh and load-more through XListView. onCreateView inflates the root view once and
 * keeps it. onStart binds the list and its listeners on the first start only, then reads the
 * channel name, resets to page 1 and loads on every start. loadData requests a page and
 * handlingData parses it into trialProducts, which the adapter reads directly. The fields page,
 * count and isRefreshing are shared across these methods and the async callback, and onLoad closes
 * whichever list indicator is active.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.Browser;
import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.ProductDetailActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.TrialDetailActivity;
import com.obrovel.mzwd.entity.TrialProduct;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.SharePreferenceUtil;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试用产品列表界面
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class TRYFragment extends Fragment implements XListView.IXListViewListener {

    private final String TAG = "===TRYFragment===";

    private Context context;
    private XListView listView;
    private List<TrialProduct> trialProducts;
    private RelativeLayout tryView;
    // Guards against overlapping loads; refresh and onLoadMore set it, and onLoad or the offline
    // branch of loadData clears it.
    private boolean isRefreshing;
    private Handler handler;
    private TRYAdapter adapter;
    // One-based page index; every failure path steps it back so the next load-more asks for the
    // same page again.
    private int page;
    // processCluaseUrl comes from the "url" field of each response and stays null until one is
    // parsed; resouce is the manifest channel name sent as the from parameter.
    private String processCluaseUrl, resouce;
    // Starts at -1 so neither the empty placeholder (which needs 0) nor the has-more footer state
    // (which needs 20) applies before the first response.
    private int count = -1;

    @SuppressLint("ValidFragment")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, list contents, page and count survive a configuration
        // change.
        setRetainInstance(true); // 保存实例 自由翻转屏幕
        context = getActivity();
        page = 1;
        trialProducts = new ArrayList<TrialProduct>();
        adapter = new TRYAdapter();
        handler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();

        // listView is null only on the first start of this instance, so listeners and the adapter
        // are bound once; tryView must already exist from onCreateView.
        if (listView == null) {
            tryView.findViewById(R.id.slide_try).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    ((MainActivity) context).getSlidingMenu().toggle();
                    MobclickAgent.onEvent(getActivity(), "left_menu_count");
                }
            });

            tryView.findViewById(R.id.process_cluase).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, Browser.class);
                    // Passes whatever URL the last response supplied.
                    intent.putExtra("param_name_url", processCluaseUrl);
                    intent.putExtra("param_name_title", "流程条款");
                    context.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
                }
            });
            listView = (XListView) tryView.findViewById(R.id.list_view_try);
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new TRYOnItemClickListener());

            // 显示对话框
            showDialog();
        }
        
        //避免下拉时显示出“分隔线”
        listView.hideFootView();
        listView.setFooterDividersEnabled(false);
        
        //获取渠道
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            resouce = appInfo.metaData.getString("UMENG_CHANNEL");
            Log.e("resouce", resouce + "-");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Every start, including returning to this screen, reloads from the first page and
        // replaces the list.
        page = 1;
        loadData();
        
        //获取金币总数
        MZApplictation.getCoins();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (tryView == null) {
            tryView = (RelativeLayout) inflater.inflate(R.layout.try_fragment, null);
            tryView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        return tryView;
    }

    // 加载试用产品列表
    private void loadData() {
        // Offline, the pending page increment is undone and both list indicators and the dialog
        // are closed, so the user can retry.
        if (!MZApplictation.netWork) {
            Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_SHORT).show();
            if (page > 1) page--;
            onLoad();
            hideDialog();
            isRefreshing = false;

        } else {

            // For page 2 this builds "...?page=2&pagesize=20&from=" plus the channel; the page
            // size of 20 is what onLoad and onLoadMore compare count against.
            String url = "http://api.example/mobile/trial_products" + "?page=" + page + "&pagesize=" + 20 + "&from="+resouce;
            // Each request passes a new random UUID string as its last argument.
            JsonDataAsyncTask.getInstance().get(
                    new JsonDataAsyncTaskCallback() {
                        @Override
                        public void jsonDataAsyncTaskFinish(String content, String key) {
                            Log.e(TAG, "content" + content);
                            // A null body is treated as a network error: page steps back and the
                            // list indicators stop.
                            if (content != null) {
                                handlingData(content);
                            } else {
                                if (page > 1) page--;
                                hideDialog(); //网络错误
                                onLoad();
                            }
                        }
                    }, url, null, UUID.randomUUID().toString());
        }
    }

    // 解析列表数据
    private void handlingData(String content) {
        try {

            JSONObject jsonObject = new JSONObject(content);
            // optInt yields 0 when "count" is missing. With count 20 the list keeps offering more
            // pages; with 7, load-more stops.
            count = jsonObject.optInt("count");
            processCluaseUrl = jsonObject.optString("url");
            // Page 1 replaces the list, while later pages append to it.
            if (page == 1) {
                trialProducts.clear();
            }

            // Throws when "list" is absent, jumping to the catch; on page 1 the list has already
            // been cleared by then.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            
            // An empty first page hides the footer so only the placeholder row shows.
            if(page == 1 && jsonArray.length() == 0){
                listView.hideFootView();
                listView.setFooterDividersEnabled(false);
            }else{
                listView.showFootView();
                listView.setFooterDividersEnabled(true);
            }
            
            for (int i = 0; i < jsonArray.length(); i++) {
                trialProducts.add(new TrialProduct(jsonArray.getJSONObject(i)));
            }

            //记录第一条记录的id值
            if (trialProducts.size() > 0) {
                // After each parse the id of the first product is stored under "messageID", even
                // if the new page was appended after it.
                SharePreferenceUtil.setPrefString(context, "messageID", trialProducts.get(0).getId());
            }
            

        } catch (JSONException e) {
            e.printStackTrace();
            if (page > 1) page--;
        }
        
        // Runs after both a successful parse and a JSON failure, so the dialog and indicators
        // always close.
        hideDialog();

        adapter.notifyDataSetChanged();
        onLoad();

    }

    @Override
    public void onRefresh() {

        refresh();
    }

    public void refresh() {

        // isRefreshing is set at once, so further pulls or load-more calls during the one-second
        // delay are ignored.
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
            // Only a full page of 20 implies another page; otherwise the footer is just closed
            // without a request.
            if (count == 20) {
                page++;
                loadData();
            } else {
                onLoad();
            }

        }
    }

    // 跳到详情页
    private void goToSecondAcitivity(TrialProduct trialProduct) {
        // Statuses 0 to 2 open the trial detail by trial id; status 3 opens the product detail by
        // pid; any other status does nothing.
        switch (trialProduct.getStatus()) {
        case 0:
        case 1:
        case 2: {
            Intent intent = new Intent(getActivity(), TrialDetailActivity.class);
            intent.putExtra("id", trialProduct.getId());
            // Started from the activity with request code 1, so the result goes to the activity
            // rather than this fragment.
            getActivity().startActivityForResult(intent, 1);
            break;
        }
        case 3: {
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtra("id", trialProduct.getPid());
            getActivity().startActivity(intent);
            break;
        }
        default: 
            break;
        }
    }

    private void onLoad() {
        // Both are stopped because either a refresh or a load-more may have started the load.
        listView.stopRefresh();
        listView.stopLoadMore();
        // 0：还有更多，3：没有更多
        if (count == 20) {
            listView.setFootViewState(0);
        } else {
            listView.setFootViewState(3);
        }
        isRefreshing = false;
    }

    // 显示对话框
    private void showDialog() {
        // The dialog is shown only from the first onStart, but hideDialog runs after every load
        // outcome.
        Util.showProgressDialog(context, null, null);
    }

    // 隐藏对话框
    private void hideDialog() {
        Util.dismissDialog();
    }

    // 试用产品列表适配器
    private class TRYAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // One extra row is reported for the placeholder image only when the server said count
            // 0 on page 1 and nothing is held.
            return ((page == 1) && (trialProducts.size() == 0) && (count == 0) ? 1 : trialProducts.size());
        }

        @Override
        public Object getItem(int arg0) {
            // Row data is read from trialProducts by position, not through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View view = null;
            ViewHolder viewHolder = null;

            if ((page == 1) && (trialProducts.size() == 0) && (count == 0)) {
                ImageView imageView = new ImageView(context);
                view = imageView;
                imageView.setImageResource(R.drawable.no_message_view);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);

            } else {
                if (convertView != null && convertView.getTag() != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = View.inflate(context, R.layout.list_item_try_fragment, null);
                    viewHolder = new ViewHolder();
                    viewHolder.trialImageView = (ImageView) convertView.findViewById(R.id.goods_view_try_fragment);
                    viewHolder.applyButton = (ImageView) convertView.findViewById(R.id.apply_button_try_fragment);
                    viewHolder.timeRemaining = ((TextView) convertView.findViewById(R.id.time_remaining));
                    viewHolder.title = ((TextView) convertView.findViewById(R.id.goods_name_try_fragment));
                    viewHolder.applyNumber = ((TextView) convertView.findViewById(R.id.apply_number_try_fragment));
                    viewHolder.totalNumber = ((TextView) convertView.findViewById(R.id.total_number_try_fragment));
                    viewHolder.coins = ((TextView) convertView.findViewById(R.id.coins_try_fragment));
                    convertView.setTag(viewHolder);
                }
                // Adapter positions index trialProducts directly; header offsets apply only in the
                // item click listener.
                final TrialProduct trialProduct = trialProducts.get(position);

                MZApplictation.imageLoader.displayImage(trialProduct.getPic(), viewHolder.trialImageView, MZApplictation.picOption,
                        MZApplictation.animateFirstListener);

                viewHolder.timeRemaining.setText(trialProduct.getLeft() + "");
                viewHolder.title.setText(trialProduct.getName());
                viewHolder.applyNumber.setText(trialProduct.getNumber() + "人已经申请");
                viewHolder.totalNumber.setText(trialProduct.getTotal() + "");
                viewHolder.coins.setText(trialProduct.getCoins() + "");

                // 判断 状态值 status 增添按钮图片

                switch (trialProduct.getStatus()) {
                case 0:
                    viewHolder.timeRemaining.setVisibility(View.GONE);
                    viewHolder.applyButton.setBackgroundResource(R.drawable.not_begin);
                    break;
                case 1:
                    viewHolder.timeRemaining.setVisibility(View.VISIBLE);
                    viewHolder.applyButton.setBackgroundResource(R.drawable.apply);
                    break;
                case 2:
                    viewHolder.timeRemaining.setVisibility(View.GONE);
                    viewHolder.applyButton.setBackgroundResource(R.drawable.apply_over);
                    break;
                case 3:
                    viewHolder.timeRemaining.setVisibility(View.GONE);
                    viewHolder.applyButton.setBackgroundResource(R.drawable.see_comment);
                    break;
                default:
                    break;
                }

                // The row position travels in the tag, so the listener, replaced on each bind,
                // reads the current row even after recycling.
                viewHolder.applyButton.setTag(position);
                viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToSecondAcitivity(trialProducts.get((Integer) v.getTag()));
                    }
                });

                view = convertView;
            }

            return view;
        }

    }

    // 存储视图的静态内部类
    private static class ViewHolder {
        private ImageView trialImageView;
        private ImageView applyButton;
        private TextView timeRemaining;
        private TextView title;
        private TextView applyNumber;
        private TextView totalNumber;
        private TextView coins;
    }

    // 试用列表 item 点击事件监听器类
    private class TRYOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

            // 位置0为列表头，空列表占位图和列表尾不对应产品
            if(position!=0 && position - 1 < trialProducts.size()){
                // List position 1 is the first row under the header, so it maps to trialProducts
                // index 0.
                goToSecondAcitivity(trialProducts.get(position - 1));
            }
        
        }
    }

    // These lifecycle overrides only call the superclass; all loading starts from onStart and the
    // list callbacks.
    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

}
