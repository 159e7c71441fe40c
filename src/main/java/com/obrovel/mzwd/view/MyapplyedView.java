/*
 * Shows one paged list of the user's trial applications; the type passed in selects both the
 * server list requested and the row class used to render it. loadData() fetches the current page
 * and parses the JSON reply into TrialEntity objects, replacing the list on page 1 and appending
 * on later pages. It then calls onLoad() to stop the list's refresh and load-more indicators.
 * Pull-to-refresh resets the page to 1 after a one-second delay, and load-more advances it. The
 * isRefreshing flag stops both from starting while a request is running. Type 1 loads at
 * construction, while other types wait for load().
 */
package com.obrovel.mzwd.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.ProductDetailActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.TrialDetailActivity;
import com.obrovel.mzwd.entity.TrialEntity;
import com.obrovel.mzwd.util.MZApplictation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的申请列表
 */
public class MyapplyedView extends LinearLayout implements XListView.IXListViewListener {
    /**
     * Filled only by the load callback and read by the adapter and the item click handler.
     */
    private List<TrialEntity> datalist = new ArrayList<TrialEntity>();
    private BaseAdapter baseAdapter;
    private XListView list;
    private Handler handler;
    private String url = "";
    private int page = 1;
    private int pagesize = 20;
    /**
     * Set when a refresh or load-more starts and cleared in onLoad(), so a second gesture is
     * ignored until the running request finishes.
     */
    private boolean isRefreshing;
    /**
     * Total reported in the last server reply, 0 until one arrives; it decides whether the
     * placeholder shows and whether more pages are requested.
     */
    private int count = 0;
    private ProgressDialog dialog;
    private int ntype;
    /**
     * Public flag that limits the progress dialog to the first loadData() call.
     */
    public boolean isLoaded=false;

    public MyapplyedView(Context context,int type) {
        super(context);
        this.ntype=type;
        dialog = new ProgressDialog(getContext());
        dialog.setMessage("加载中...");
        // the list must exist before loading, onLoad() uses it
        init();
        // Only type 1 fetches immediately; other types fetch when load() is called.
        if(this.ntype==1){
            loadData();
        }
    }


    /**
     * Skips init() and the dialog setup, so an instance built from XML has no list.
     */
    public MyapplyedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void load(){
        loadData();
    }

    private void init() {

        handler = new Handler();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.my_applyed_view, null);
        list = (XListView) view.findViewById(R.id.al_list);

        list.setPullLoadEnable(true);

        baseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                // one placeholder row when there is no data at all
                if (datalist.size() != 0 || page != 1 || count != 0) {
                    // Once there is data, a later page, or a non-zero count, the row count is just
                    // the list size, which can be 0 when count is non-zero.
                    return datalist.size();
                } else {
                    return 1;
                }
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
            public View getView(int position, View convertView,
                    ViewGroup parent) {
                View view = null;

                // Uses the same test as getCount(), so the single placeholder row becomes a
                // full-size image and never reaches datalist.get().
                if ((count==0&&datalist.size() == 0 && page == 1)) {
                    ImageView iv = new ImageView(getContext());
                    view = iv;
                    iv.setImageResource((R.drawable.my_free_no_data));
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    AbsListView.LayoutParams pm =new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    iv.setLayoutParams(pm);

                } else {
                        // A new row view is built on every call rather than reusing convertView; a
                        // type outside 1 to 3 leaves view null.
                        if(ntype==1){
                            view = new MyapplyedItem1(getContext(),datalist.get(position));
                        }
                        if(ntype==2){
                            view = new MyapplyedItem2(getContext(),datalist.get(position));
                        }
                        if(ntype==3){
                            view = new MyapplyedItem3(getContext(),datalist.get(position));
                        }
                    
                }
                return view;
            }

        };

        list.setAdapter(baseAdapter);
        list.setXListViewListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // List positions are offset by one. Positions 0 and size+1 are excluded, and
                // position n maps to datalist index n-1, so tapping position 1 opens the first
                // entry.
                if (arg2 != datalist.size() + 1 && arg2 != 0) {
                    TrialEntity entity = datalist.get(arg2 - 1);
                    Intent di = null;
                    // Type 3 entries, and type 1 entries whose process is "3", open the product
                    // page with pid and tid. Every other entry opens the trial page with its tid
                    // as id. The view's context must be an Activity for the casts below.
                    if(("3".equals(entity.getProcess()) && ntype==1)||ntype==3){
                        di = new Intent(getContext(),
                                ProductDetailActivity.class);
                        di.putExtra("id", entity.getPid()+"");
                        di.putExtra("tid", entity.getTid()+"");

                    }else{
                        di = new Intent(getContext(), TrialDetailActivity.class);
                        di.putExtra("id", entity.getTid()+"");
                    }
                   
                    ((Activity) getContext()).startActivityForResult(di, 5);
                    ((Activity) getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
                }

            }

        });
        // The footer stays hidden until a first page with entries arrives.
        list.hideFootView();
        list.setFooterDividersEnabled(false);
        addView(view);

    }

    public void loadData() {
        if(!isLoaded){
            isLoaded=true;
            dialog.show();
        }
        
        // When offline, the page advanced by load-more is rolled back so the next attempt asks for
        // the same page. onLoad() then stops the indicators.
        if (!MZApplictation.netWork) {
            Toast.makeText(getContext(), "网络不给力！", Toast.LENGTH_SHORT).show();
            if (page > 1) page--;
            dialog.dismiss();
            onLoad();
            isRefreshing = false;
            return;
        }
        // The query carries type, page and pagesize; for example, type 2 on the third page sends
        // page=3 and pagesize=20.
        url = "http://wenda.example/mobile/trial_orders?type="+ntype + "&page=" + page
                + "&pagesize=" + pagesize;
        Log.e("ntype::"+ntype, "url:--"+url);
        
         
        JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
            
            @Override
            public void jsonDataAsyncTaskFinish(String content, String key) {
                // Null content means the request failed; the page is rolled back just as in the
                // offline case.
                if (content != null) {
                    dialog.dismiss();
                    Log.e("MyapplyedView-"+ntype, content);
                    try {
                        JSONObject json = new JSONObject(content);
                        // optInt yields 0 when count is missing, which stops further pages from
                        // being requested.
                        count = json.optInt("count");
                        JSONArray data = json.optJSONArray("list");
                        if(data!=null){
                            // Page 1 replaces the list and later pages append. The footer is shown
                            // only when the first page has entries.
                            if(page ==1){
                                datalist.clear();
                            if(data.length()==0){
                                list.hideFootView();
                                list.setFooterDividersEnabled(false);
                            }else{
                                list.showFootView();
                                list.setFooterDividersEnabled(true);
                            }
                        }
                            for (int i = 0; i < data.length(); i++) {
                                TrialEntity item = new TrialEntity(data.optJSONObject(i));
                                datalist.add(item);
                            }
                            
                            dialog.dismiss();
                        }
                        baseAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // On a parse failure the page is rolled back, so load-more asks for the
                        // same page again.
                        if (page > 1) page--;
                        e.printStackTrace();
                    }

                } else {
                    if (page > 1) page--;
                    dialog.dismiss();
                }

                // Runs on every reply path, so the indicators stop and isRefreshing is reset even
                // after a failure.
                onLoad();

            }
        }, url, null,
                UUID.randomUUID().toString());
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // An offline refresh only stops the indicators and leaves page and data untouched.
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

    public void refresh() {
        // After one second, the page is set to 1 and reloaded, and the callback then replaces the
        // list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
            }
        }, 1000);
    }

    /**
     * Enables pull refresh on the list, then follows the same path as a pull gesture.
     */
    public void Meunrefresh() {
        list.setPullRefreshEnable2(true);
        onRefresh();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        if (!isRefreshing) {
            isRefreshing = true;
            // With fewer than 20 items reported in total, no further page is requested. For
            // example, count 15 only stops the indicators, while count 45 moves the page from 1 to
            // 2 and loads it.
            if (count < 20) {
                onLoad();
            } else {
                page += 1;
                loadData();
            }
        }

    }

    private void onLoad() {
        list.stopRefresh();
        list.stopLoadMore();
        // The footer state depends only on the server count: below 20 it is set to 3, otherwise to
        // 0.
        if (count < 20) {
            list.setFootViewState(3);
        } else {
            list.setFootViewState(0);
        }
        isRefreshing = false;
    }

}
