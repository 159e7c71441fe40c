/*
 * Shows the user's messages in a paged pull-to-refresh list, twenty per page, and lets the user
 * open a message or delete one or all of them. onCreate wires up the list and starts the first
 * loadData call. Each response goes through handlingData, which appends rows and then calls onLoad
 * to stop the list's spinners and clear the isRefreshing guard. onRefresh and onLoadMore set that
 * guard before they request a page, so only one request runs at a time. The fields page, total and
 * messages are shared by the loaders, the delete path, the adapter and the click listeners.
 */
package com.obrovel.mzwd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.entity.Message;
import com.obrovel.mzwd.util.ParseMsgUtil;
import com.obrovel.mzwd.view.RoundCornerImageView;
import com.obrovel.mzwd.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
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
 * 消息页面
 * 
 */
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener {

    public static boolean isMessage = false;

    private final String TAG = "===MessageActivity===";
    private Context context;
    // 当前页码
    private int page;
    // 根据分页头加载的数据总条数
    private int total = -1;
    // 是否正在刷新或加载
    private boolean isRefreshing;

    /**
     * Used only to post the delayed page-one reload in refresh on the thread that created the
     * activity.
     */
    private Handler handler;
    // 数据区域-开始-----------------------------
    private MessageAdapter adapter;
    private XListView listView;
    // 获取到的内容集合
    private List<Message> messages;
    // 图片加载工具类
    private ImageLoader imageLoader;
    // 加载图片的参数设置
    private DisplayImageOptions userIconOption;
    // 加载图片的回调
    private ImageLoadingListener animateFirstListener;
    // --------------------------数据区域-结束-----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the list state before it touches the list: page starts at 1 and total stays at -1
        // until a response arrives. Because of that, getCount returns 0, not the empty-inbox
        // image, while the first request is pending. The avatar options show the same default
        // picture while loading, for an empty URI and on failure.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messge_view);
        context = this;
        // 初始页
        page = 1;
        // 数据集合
        messages = new ArrayList<Message>();
        adapter = new MessageAdapter();
        imageLoader = ImageLoader.getInstance();
        // 图片初始
        userIconOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_pic)
                .showImageForEmptyUri(R.drawable.user_pic).showImageOnFail(R.drawable.user_pic).cacheInMemory(true)
                .cacheOnDisc(true).build();
        animateFirstListener = new AnimateFirstDisplayListener();
        handler = new Handler();
        // A new activity instance always has a null listView here, so the list setup and the first
        // load run once per instance.
        if (listView == null) {
            // 初始化
            findViewById(R.id.slide_button_view_message).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            findViewById(R.id.delete_message_button).setOnClickListener(new View.OnClickListener() {

                @SuppressLint({ "InlinedApi", "NewApi" })
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                            .setMessage("\u662f\u5426\u5220\u9664\u5f53\u524d\u9875\u9762\u6240\u6709\u6d88\u606f\uff1f")
                            .setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passing -1 makes deleteMessage send the ids of every message
                                    // loaded so far, not just the visible ones.
                                    deleteMessage(-1);
                                }
                            }).setNegativeButton("\u53d6\u6d88", null).show();
                }
            });
            listView = (XListView) findViewById(R.id.list_view_message);
            // Pull-to-load is enabled from the start, but the footer stays hidden until
            // handlingData sees a nonzero total on page one.
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new MessageOnItemClickListener());
            listView.setOnItemLongClickListener(new MessageOnItemLongClickListener());
            listView.hideFootView();
            showDialog();
            loadData();
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The page is requested as page N with pagesize 20, so page 3 asks for rows 41 to 60. Each
        // call passes a fresh random UUID as the task key.
        String url = "http://qa.example/mobile/messages" + "?" + "page" + "=" + page + "&" + "pagesize"
                + "=" + 20;
        JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

            @Override
            public void jsonDataAsyncTaskFinish(String content, String key) {
                if (content != null) {
                    handlingData(content);
                } else {
                    // On a failed request the page counter is stepped back, so the next load-more
                    // asks for the same page again. For example, page 3 fails and drops back to 2,
                    // then onLoadMore raises it to 3 again. Page 1 is never decremented.
                    if (page > 1) page--;
                    hideDialog();
                    onLoad();
                }
            }
        }, url, null, UUID.randomUUID().toString());
    }

    /**
     * 解析数据
     * 
     * @param responseString
     */
    private void handlingData(String responseString) {
        // Parses one page of the response: total comes from the total field, or 0 if it is
        // missing, and each element of the list array becomes a Message appended to messages.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseString);
            // 根据分页头加载的数据总条数
            total = jsonObject.optInt("total");
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // Only a page-one response clears messages, so a refresh replaces the list while later
            // pages append to it. A total of 0 on page one also hides the footer, which leaves
            // room for the adapter's single placeholder row.
            if (page == 1) {
                messages.clear();
                if (total == 0) {
                    listView.hideFootView();
                    listView.setFooterDividersEnabled(false);
                } else {
                    listView.showFootView();
                    listView.setFooterDividersEnabled(true);
                }
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Message message = new Message(jsonArray.getJSONObject(i));
                messages.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure rolls the page back as a failed network call does. The steps below
            // still run, so the spinners stop and isRefreshing is cleared either way.
            if (page > 1) page--;
        }
        hideDialog();
        adapter.notifyDataSetChanged();
        onLoad();
    }

    /**
     * Called by the list on pull-down; the actual reload goes through refresh so that the shared
     * isRefreshing guard applies.
     */
    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * 刷新数据
     */
    private void refresh() {
        // Does nothing if a load is already running. Otherwise it waits 1000 ms, then resets to
        // page 1, and the response handler clears the old rows.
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
     * Requests the next page only while fewer rows are loaded than total. Before any response
     * total is -1, so 0 < -1 is false and onLoad just resets the footer. With 40 rows and total
     * 45, page goes from 2 to 3.
     */
    @Override
    public void onLoadMore() {
        if (!isRefreshing) {
            isRefreshing = true;
            if (messages.size() < total) {
                page++;
                loadData();
            } else {
                onLoad();
            }
        }
    }

    /**
     * 删除消息
     * 
     * @param position 要删除的消息下标，-1 表示删除全部
     */
    private void deleteMessage(final int position) {
        // Joins the ids with commas, with no trailing comma: three messages with ids a, b and c
        // give the string a,b,c. The index is an index into messages, not a list position, so
        // callers subtract the header row first.
        showDialog();
        String ids = "";
        if (position == -1) {
            for (int i = 0; i < messages.size(); i++) {
                if (i == messages.size() - 1) {
                    ids += messages.get(i).getId();
                } else {
                    ids += messages.get(i).getId() + ",";
                }
            }
        } else {
            ids = messages.get(position).getId();
        }

        String url = "http://qa.example/mobile/messagedel" + "?" + "ids" + "=" + ids;
        JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

            @Override
            public void jsonDataAsyncTaskFinish(String content, String key) {
                if (content == null) {
                    Toast.makeText(context, "\u5220\u9664\u5931\u8d25\uff0c\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                    hideDialog();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A missing status defaults to 1, so only an explicit status of 0 counts as
                    // success and changes local state.
                    int status = jsonObject.optInt("status", 1);
                    if (status == 0) {
                        // Deleting everything sets page to 1, total to 0 and empties messages.
                        // That matches the adapter's empty-inbox test, so the list then shows the
                        // placeholder image.
                        if (position == -1) {
                            page = 1;
                            total = 0;
                            messages.clear();
                        } else {
                            // A single delete removes only the local row; total is left as it was.
                            messages.remove(position);
                        }
                        if (messages.size() <= 0) {
                            listView.hideFootView();
                            listView.setFooterDividersEnabled(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "\u5220\u9664\u5931\u8d25\uff0c\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideDialog();
            }
        }, url, null, UUID.randomUUID().toString());
    }

    /**
     * 加载完成操作
     */
    private void onLoad() {
        // Ends any refresh or load-more animation and sets the footer state to 0 while more rows
        // remain (size less than total) and to 3 otherwise. Every load path ends here, because
        // this is where isRefreshing goes back to false.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (messages.size() < total) {
            listView.setFootViewState(0);
        } else {
            listView.setFootViewState(3);
        }
        isRefreshing = false;
    }

    // 显示加载进度条（当前无操作）
    private void showDialog() {
    }

    // 隐藏加载进度条（当前无操作）
    private void hideDialog() {
    }

    /**
     * 内部类 ： 数据适配
     * 
     * 
     */
    private class MessageAdapter extends BaseAdapter {

        /**
         * Items are looked up directly in messages by the listeners, so getItem and getItemId
         * return fixed values.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reports one row when page one has loaded with a total of 0 and no messages, so that
         * getView can draw the empty-inbox image. Otherwise it reports one row per message.
         */
        @Override
        public int getCount() {

            if (page == 1 && messages.size() == 0 && total == 0) {
                return 1;
            } else {
                return messages.size();
            }

        }

        /**
         * In the empty case it builds a fresh untagged ImageView. Message rows reuse convertView
         * only when it carries a ViewHolder tag, so a recycled placeholder image is replaced by a
         * newly inflated row.
         */
        @SuppressLint("InlinedApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (page == 1 && messages.size() == 0 && total == 0) {
                // 没有消息时显示提示图片
                ImageView imageView = new ImageView(context);
                convertView = imageView;
                imageView.setImageResource(R.drawable.no_message_view);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
            } else {
                ViewHolder holder;
                if (convertView == null || (ViewHolder) convertView.getTag() == null) {
                    convertView = View.inflate(context, R.layout.list_item_message, null);
                    holder = new ViewHolder();

                    holder.userIcon = (RoundCornerImageView) convertView.findViewById(R.id.user_icon_item_message);
                    holder.userName = (TextView) convertView.findViewById(R.id.user_name_item_message);
                    holder.newIcon = (ImageView) convertView.findViewById(R.id.new_item_message);
                    holder.time = (TextView) convertView.findViewById(R.id.time_item_message);
                    holder.content01 = (TextView) convertView.findViewById(R.id.content_item_message);
                    holder.content02 = (TextView) convertView.findViewById(R.id.content02_item_message);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Message message = messages.get(position);
                // An old value of "0" marks the message unread. Any other value, including the "1"
                // set by the item click listener, hides the new-message icon.
                if ("0".equals(message.getOld())) {
                    // 显示“未读”消息提醒
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }
                imageLoader.displayImage(message.getAvatarUrl(), holder.userIcon, userIconOption, animateFirstListener);
                SpannableStringBuilder userName = ParseMsgUtil.convetToHtml(message.getUserName(), context);
                // 官方账号的名字用醒目颜色显示
                if (message.getUserName().equals("\u7f8e\u5986\u95ee\u7b54")) {
                    holder.userName.setTextColor(Color.rgb(255, 114, 114));
                } else {
                    holder.userName.setTextColor(Color.GRAY);
                }
                holder.userName.setText(userName);
                holder.time.setText(message.getTime());
                // Types 1 to 3 fill both text lines, each with a fixed prefix before the quoted
                // question or answer, and run them through ParseMsgUtil. Type 4 puts a prefix
                // before the plain content. Types 5 to 10 show the content as it stands. Types 4
                // to 10 hide the second line.
                switch (message.getType()) {
                    case 1:
                        holder.content02.setVisibility(View.VISIBLE);
                        holder.content01.setText(ParseMsgUtil.convetToHtml(message.getAnswer(), context));
                        holder.content02.setText(ParseMsgUtil.convetToHtml("\u56de\u7b54\u4f60\u7684\u63d0\u95ee\uff1a"
                                + message.getQuestion(), context));
                        break;
                    case 2:
                        holder.content02.setVisibility(View.VISIBLE);
                        holder.content01.setText(ParseMsgUtil.convetToHtml(message.getReply(), context));
                        holder.content02.setText(ParseMsgUtil.convetToHtml("\u56de\u590d\u4f60\u7684\u56de\u7b54\uff1a"
                                + message.getAnswer(), context));
                        break;
                    case 3:
                        holder.content02.setVisibility(View.VISIBLE);
                        holder.content01.setText(ParseMsgUtil.convetToHtml("\u8d5e\u4e86\u4f60\u7684\u56de\u7b54\uff1a"
                                + message.getVote(), context));
                        holder.content02.setText(ParseMsgUtil.convetToHtml("\u88ab\u8d5e\u7684\u56de\u7b54\uff1a"
                                + message.getAnswer(), context));
                        break;
                    case 4:
                        holder.content02.setVisibility(View.GONE);
                        holder.content01.setText("\u7cfb\u7edf\u6d88\u606f : " + message.getContent());
                        break;
                    case 5:
                        holder.content02.setVisibility(View.GONE);
                        holder.content01.setText(message.getContent());
                        break;
                    case 6:
                        holder.content02.setVisibility(View.GONE);
                        holder.content01.setText(message.getContent());
                        break;
                    case 7:
                        holder.content02.setVisibility(View.GONE);
                        holder.content01.setText(message.getContent());
                        break;
                    case 8:
                        holder.content02.setVisibility(View.GONE);
                        holder.content01.setText(message.getContent());
                        break;
                    case 9:
                        holder.content02.setVisibility(View.GONE);
                        holder.content01.setText(message.getContent());
                        break;
                    case 10:
                        holder.content02.setVisibility(View.GONE);
                        holder.content01.setText(message.getContent());
                        break;
                    default:
                        break;
                }
            }
            return convertView;
        }
    }

    // ---------------------------------------内部类 ： 数据适配 结束--------------

    // ---------------------------------------内部类 ： 图片 开始------

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the set of already-faded image URIs is shared by every listener instance and
         * outlives the activity. It is a synchronized list because loading callbacks may reach it
         * outside the UI thread.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        /**
         * Fades a bitmap in over 500 ms only the first time its URI is displayed. A later display
         * of the same URI, such as a recycled row, shows it at once, and a failed load with a null
         * bitmap is not recorded.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    // ---------------------------------------内部类 ： 图片  结束------

    // ---------------------------------------内部类 ： 各种监听器  开始------
    /**
     * 内部类 : 列表点击监听器
     */

    private class MessageOnItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The list reports positions that include the pull-to-refresh header at 0, so message i
         * sits at position i + 1. A tap marks the message read and refreshes the rows, then opens
         * the screen for its type. Types 1 to 3 open the question, 4 opens the system message, 6,
         * 7 and 9 open their screens, 10 switches the main activity and closes this one, and 5 and
         * 8 only mark the message read.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // 列表第 0 项为下拉刷新头部
            if (messages.size() == 0 || position == 0) {
                return;
            }
            Message message = messages.get(position - 1);
            message.setOld("1");
            adapter.notifyDataSetChanged();
            switch (message.getType()) {
                case 1:
                case 2:
                case 3:
                    MobclickAgent.onEvent(context, "message_question_detail_count");
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    intent.putExtra("id", message.getQid());
                    context.startActivity(intent);
                    // 页面跳转
                    overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
                    break;
                case 4:
                    Intent intent4 = new Intent(context, SystemDetailActivity.class);
                    intent4.putExtra("id", String.valueOf(message.getSystem_gid()));
                    intent4.putExtra("system", "ok");
                    context.startActivity(intent4);
                    overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
                    break;
                case 6:
                    Intent intent2 = new Intent(context, RelationsActivity.class);
                    intent2.putExtra("type", 0);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
                    break;
                case 7:
                    Intent intent3 = new Intent(context, MyFreeUsedActivity.class);
                    startActivity(intent3);
                    break;
                case 9:
                    Intent intent9 = new Intent(context, EggAwardActivity.class);
                    startActivity(intent9);
                    break;
                case 10:
                    ((MainActivity) MainActivity.activity).goToFriend();
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 内部类 : 长点击监听器
     */
    private class MessageOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Ignores the header row and an empty list, which also covers the empty-inbox placeholder,
         * and converts the position back to a messages index before it asks to delete.
         */
        @SuppressLint({ "InlinedApi", "NewApi" })
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            if (messages.size() != 0) {
                if (position != 0) {
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                            .setMessage("\u662f\u5426\u5220\u9664\u8be5\u6d88\u606f")
                            .setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteMessage(position - 1);
                                }
                            }).setNegativeButton("\u53d6\u6d88", null).show();
                }
            }
            // The long press is consumed, so it does not also fire the item click.
            return true;
        }
    }

    // ---------------------------------------内部类 ： 各种监听器  结束------

    /**
     * 内部类 : 列表模板控件
     */

    private static class ViewHolder {
        /**
         * Caches one row's child views so a recycled row skips its findViewById lookups; getView
         * keys reuse on this tag being present.
         */
        private RoundCornerImageView userIcon;
        private TextView userName;
        private ImageView newIcon;
        private TextView time;
        private TextView content01;
        private TextView content02;
    }

}
