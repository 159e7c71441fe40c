/*
 * A RelativeLayout that fetches a ranked list of users as JSON for one type and shows it in a
 * pull-to-refresh list. The constructor builds the views and starts the first request. The async
 * callback parses the response's "list" array into Rich entries, appends them to riches, then
 * redraws the adapter and stops the refresh indicator. A pull swaps in an empty list, redraws, and
 * requests again. The adapter reads riches directly, so rows follow whatever the list holds at
 * each notify, and the first three rows get medal images.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.R;
import com.obrovel.mzwd.entity.Rich;
import com.obrovel.mzwd.listener.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 土豪榜界面
 */
public class RichListView extends RelativeLayout implements XListView.IXListViewListener{
    private final String TAG = "=========RichListView=====";

    private Context context;

    /**
     * Sent as the request's type query parameter, so it selects which ranking is fetched.
     */
    private String type;

    private XListView listView;

    private RichListAdapter adapter;

    /**
     * Backing list for the adapter: handlingData appends to it and refresh replaces it with a new
     * empty list.
     */
    private List<Rich> riches;

    /**
     * Set true by refresh and cleared by onLoad when a request ends.
     */
    private boolean isRefreshing;

    private ImageLoader imageLoader;

    private DisplayImageOptions userIconOption;

    private ImageLoadingListener animateFirstListener;

    /**
     * init must run before loadData, because the request's callback uses adapter, riches and
     * listView.
     */
    public RichListView(Context context, String type) {
        super(context);
        this.type = type;
        this.context = context;
        init();
        loadData();
    }

    private void init(){
        imageLoader = ImageLoader.getInstance();
        // The same drawable stands in while loading, for an empty URI and on failure; caching in
        // memory and on disc keeps rows scrolled back into view from downloading again.
        userIconOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_pic)
                .showImageForEmptyUri(R.drawable.user_pic)
                .showImageOnFail(R.drawable.user_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        animateFirstListener = new AnimateFirstDisplayListener();
        View view = View.inflate(context, R.layout.rich_list_view, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT
        ));
        adapter = new RichListAdapter();
        // Assigned before setAdapter, so the adapter's first getCount finds a list rather than
        // null.
        riches = new ArrayList<>();
        listView = (XListView)view.findViewById(R.id.list_view_rich_list);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        addView(view);
    }

    /**
     * Each call appends one response to riches, so callers wanting a fresh list must empty it
     * first, as refresh does.
     */
    private void loadData(){
        showDialog();
        String url = "http://qa.example/mobile/wealth?type=" + type;
        Log.e("=========RichListView=====loadData_url", url);
        // Each request gets its own random key. A null content means the fetch failed: the rows
        // stay as they were (none after a refresh) and only the refresh indicator is stopped.
        JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
            @Override
            public void jsonDataAsyncTaskFinish(String content, String key) {
                Log.e("=========RichListView=====loadData_content_", String.valueOf(content));
                if (content != null)
                    handlingData(content);
                else{
                    hideDialog();
                    onLoad();
                }
            }
        }, url, null, UUID.randomUUID().toString());
    }

    /**
     * Entries parsed before a failing element stay appended: in a three-element array whose third
     * element is not an object, the first two become rows. Failure or not, the end steps still
     * hide the dialog, redraw the rows and stop the refresh indicator.
     */
    private void handlingData(String content){
        try {
            JSONArray jsonArray = new JSONObject(content).getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++)
                riches.add(new Rich(jsonArray.getJSONObject(i)));
        } catch (JSONException e) {
            Log.e("=========RichListView=====_dataHandling_doInBackground", e.toString());
            e.printStackTrace();
            onLoad();
        }
        hideDialog();
        adapter.notifyDataSetChanged();
        onLoad();
    }

    /**
     * The empty list is shown before the request goes out, so old rows disappear at once; without
     * it, handlingData would append the new response after the old rows.
     */
    private void refresh(){
        riches = null;
        riches = new ArrayList<>();
        adapter.notifyDataSetChanged();
        isRefreshing = true;
        loadData();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Stops the pull indicator and sets the last-refresh label to a fixed text instead of a time.
     */
    private void onLoad(){
        isRefreshing = false;
        listView.stopRefresh();
        listView.setRefreshTime("刚刚");
    }

    private void showDialog(){

    }

    private void hideDialog(){

    }

    /**
     * Caches a row's four child views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        private RoundCornerImageView userIcon;
        private TextView userName;
        private TextView number;
        private ImageView medal;
    }

    /**
     * Row count comes straight from riches, so it changes only when the list is replaced or
     * appended and notifyDataSetChanged is called.
     */
    private class RichListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return riches.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row already carries its holder in its tag; only a new row is inflated and
            // looked up.
            ViewHolder holder;
            if(view == null){
                view  = View.inflate(context, R.layout.list_item_rich_list, null);
                holder = new ViewHolder();
                holder.userIcon = (RoundCornerImageView)view.findViewById(R.id.user_icon_item_rich_list);
                holder.userName = (TextView)view.findViewById(R.id.user_name_item_rich_list);
                holder.number = (TextView)view.findViewById(R.id.number_item_rich_list);
                holder.medal = (ImageView)view.findViewById(R.id.medal_item_rich_list);
                view.setTag(holder);
            }else
                holder = (ViewHolder)view.getTag();
            Rich data = riches.get(position);
            imageLoader.displayImage(data.getAvatar(), holder.userIcon, userIconOption, animateFirstListener);
            holder.userName.setText(data.getUserName());
            holder.number.setText(data.getNumber());
            // Positions 0, 1 and 2 get the first, second and third medals. The default must hide
            // the medal, since a row recycled from position 1 to position 7 would otherwise still
            // show the second medal.
            switch (position){
                case 0:
                    holder.medal.setImageResource(R.drawable.first_medal);
                    holder.medal.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.medal.setImageResource(R.drawable.second_medal);
                    holder.medal.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.medal.setImageResource(R.drawable.third_medal);
                    holder.medal.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.medal.setVisibility(View.GONE);
                    break;
            }
            return view;
        }
    }
}
