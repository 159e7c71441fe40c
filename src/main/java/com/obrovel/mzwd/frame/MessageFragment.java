/*
 * Shows the user's messages in a pull-to-refresh list, fetched 20 per page from a JSON endpoint,
 * and lets the user open a message or delete one or all of them. Every onStart reloads page 1.
 * Pull-to-refresh and load-more also go through loadData, whose callback parses the page in
 * handlingData, and every finished or failed load ends in onLoad, which stops the list's spinners
 * and sets the footer. The fields page, count, messages and isRefreshing are shared by all these
 * paths, and count also decides whether more pages can be requested and whether the empty-state
 * image shows. Row clicks skip position 0, map other positions to messages[position - 1] and act
 * by message type.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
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

import com.obrovel.mzwd.EggAwardActivity;
import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.MyFreeUsedActivity;
import com.obrovel.mzwd.QuestionDetailActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.RelationsActivity;
import com.obrovel.mzwd.SystemDetailActivity;
import com.obrovel.mzwd.entity.Message;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.ParseMsgUtil;
import com.obrovel.mzwd.util.SharePreferenceUtil;
import com.obrovel.mzwd.util.Util;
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

@SuppressLint({ "NewApi", "ValidFragment" })
public class MessageFragment extends Fragment implements XListView.IXListViewListener {

    private final String TAG = "===MessageFragment===";
    private Context context;
    private RelativeLayout messageListView;
    private XListView listView;
    private MessageAdapter adapter;
    // Page number sent with the next request, starting at 1; failed loads step it back so a later
    // load-more asks for the same page again.
    private int page;
    // Number of items in the last parsed page. -1 means nothing has arrived yet, so the adapter
    // does not show the empty image before the first response; 20 means a full page, so more may
    // exist.
    private int count = -1;
    // Rows from every page loaded so far. Page 1 replaces the contents and later pages append to
    // them.
    private List<Message> messages;
    private ImageLoader imageLoader;
    private DisplayImageOptions userIconOption;
    private ImageLoadingListener animateFirstListener;
    private boolean isRefreshing;
    // These three fields are used only when a type-10 message opens the friend screen.
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private FriendFragment fragment;
    private Handler handler;

    @SuppressLint("ValidFragment")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so messages, page and the inflated
        // view survive.
        setRetainInstance(true);

        context = getActivity();

        page = 1;
        messages = new ArrayList<Message>();
        adapter = new MessageAdapter();
        imageLoader = ImageLoader.getInstance();
        // The same placeholder is shown while loading, for an empty URI and on failure, and
        // avatars are cached in memory and on disk.
        userIconOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_pic)
                .showImageForEmptyUri(R.drawable.user_pic)
                .showImageOnFail(R.drawable.user_pic).cacheInMemory(true).cacheOnDisc(true).build();
        animateFirstListener = new AnimateFirstDisplayListener();
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once and then reused, so the listeners attached in onStart stay on this
        // view.
        if(messageListView == null){
            messageListView = (RelativeLayout) inflater.inflate(R.layout.messge_view, null);
            messageListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        return messageListView;
    }
    
    /*获取分页数据*/
    private void loadData(){
        // Offline: roll back any page increment, hide the spinners and dialog, and clear the flag
        // directly, since no callback will come.
        if(!MZApplictation.netWork){
            Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_SHORT).show();
            if (page > 1) page--;
            onLoad();
            hideDialog();
            isRefreshing = false;
            return;
        }
        // The page size of 20 here must match the count == 20 checks in onLoadMore and onLoad.
        String url = "http://qa.example/mobile/messages?page="+page+"&pagesize=20";
        JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
            
            @Override
            public void jsonDataAsyncTaskFinish(String data, String tag) {
                // A null result is treated as a failed request. count keeps its value from the
                // previous page, so the footer state stays as it was.
                if(data != null){
                    handlingData(data);
                }else{
                    if (page > 1) page--;
                    hideDialog();
                    onLoad();
                }
            }
        }, url, null, UUID.randomUUID().toString());
    }
    
    private void handlingData(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // count is set before any item is parsed. For example, a page of 20 keeps load-more
            // enabled, while a page of 7 makes onLoad set footer state 3 and stops further
            // requests.
            count = jsonArray.length();
            // Only a page-1 response shows or hides the footer and replaces the list, so an empty
            // first page hides the footer.
            if(page == 1){
                if(count == 0){
                    listView.hideFootView();
                    listView.setFooterDividersEnabled(false);
                }else{
                    listView.showFootView();
                    listView.setFooterDividersEnabled(true);
                }
                messages.clear();
            }
            for(int i=0; i<count; i++){
                messages.add(new Message(jsonArray.getJSONObject(i)));
            }

            // After each successful parse, the id of messages[0] is stored under "messageID". When
            // later pages are appended, that first entry stays the same.
            if(messages.size() >0)
            	SharePreferenceUtil.setPrefString(context, "messageID", messages.get(0).getId());
        } catch (JSONException e) {
            // Items parsed before the bad entry stay in messages, but the page is stepped back so
            // it is requested again.
            if (page > 1) page--;
            e.printStackTrace();
        }
        // Runs after success and after a parse error alike, so the dialog is hidden and the
        // isRefreshing flag is always released.
        hideDialog();
        adapter.notifyDataSetChanged();
        onLoad();
    }

    /*刷新*/
    @Override
    public void onRefresh() {
        refresh();
    }
    
    // isRefreshing lets only one refresh, load-more or onStart reload run at a time. It is
    // cleared in onLoad, which every finished or failed load reaches.
    public void refresh(){
        if(!isRefreshing){
            isRefreshing = true;
            // The flag is set at once and the reload starts a second later, so further pulls
            // during that delay are ignored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = 1;
                    loadData();
                }
            }, 1000);
        }
    }
    
    /*加载更多*/
    @Override
    public void onLoadMore() {
        if(!isRefreshing){
            isRefreshing = true;
            // Only a full last page (20 items) can have a next page. Otherwise onLoad just stops
            // the footer spinner; for example, after a page of 12 no request is sent.
            if(count == 20){
                page ++;
                loadData();
            }else{
                onLoad();
            }
        }
    }
    
    // Stops both the pull-down and the load-more animations. The footer gets state 0 after a full
    // page and state 3 otherwise, and the flag is cleared so a new load can start.
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        if(count == 20){
            listView.setFootViewState(0);
        }else{
            listView.setFootViewState(3);
        }
        isRefreshing = false;        
    }
    
    private void showDialog(){
        // Shown at first start and before each delete. The dismissDialog calls in the load and
        // delete callbacks close it.
        Util.showProgressDialog(context, null, null);
    }
    
    private void hideDialog(){
        Util.dismissDialog();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // listView == null marks the first start. Listeners, the adapter and the progress dialog
        // are set up only then, but every start reloads from page 1, holding off other loads.
        if(listView == null){
            // Casts the host context to MainActivity, so this fragment only works inside that
            // activity.
            messageListView.findViewById(R.id.slide_button_view_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)context).getSlidingMenu().toggle();
                    //友盟统计点击事件
                    MobclickAgent.onEvent(getActivity(),"left_menu_count");
                }
            });
            
            // Asks for confirmation, then deletes every loaded message by passing -1.
            messageListView.findViewById(R.id.delete_message_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage("是否删除当前页面所有消息？").setPositiveButton
                            ("确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            deleteMessage(-1);
                                        }
                                    }
                            )
                            .setNegativeButton("取消", null)
                            .show();
                }
            });

        	listView = (XListView) messageListView.findViewById(R.id.list_view_message);
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new MessageOnItemClickListener());
            listView.setOnItemLongClickListener(new MessageOnItemLongClickListener());
            
            // The progress dialog appears only for the first load. Later reloads show only the
            // list's own spinners.
            showDialog();
        }
        // The footer stays hidden until a page-1 response with items shows it again.
        listView.hideFootView();
        listView.setFooterDividersEnabled(false);
        page = 1;
        // Sets the flag directly instead of going through refresh(), so this reload starts without
        // the one-second delay.
        isRefreshing = true;
        loadData();
    }
    
    // position is -1 for all loaded messages, or an index into messages that the caller has
    // already shifted past the header row.
    private void deleteMessage(final int position){
        showDialog();
        String ids = "";
        // Builds a comma-separated id list with no trailing comma. For example, ids a, b and c
        // give "a,b,c".
        if(position == -1){
            for(int i=0;i<messages.size();i++){
                if(i == messages.size() -1){
                     ids += messages.get(i).getId();
                }else{
                    ids += messages.get(i).getId() + ",";
                }
            }
        }else {
            ids = messages.get(position).getId();
        }
        String url = "http://qa.example/mobile/messagedel?ids="+ids;
        JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
            
            @Override
            public void jsonDataAsyncTaskFinish(String data, String tag) {
                // A failed request leaves the list unchanged and only reports the failure.
                if(data == null){
                    Toast.makeText(context, "删除失败，稍后再试", Toast.LENGTH_SHORT).show();
                    hideDialog();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing status defaults to 1, so only an explicit 0 counts as success.
                    int status = json.optInt("status", 1);
                    if(status == 0){
                        // Deleting everything resets page to 1 and count to 0. That makes the
                        // adapter show the empty image and makes onLoadMore stop requesting.
                        if(position == -1){
                            page = 1;
                            count = 0;
                            messages.clear();
                        }else{
                            // A single removal leaves count unchanged, so load-more still uses the
                            // last page's size.
                            messages.remove(position);
                        }
                        if(messages.size()<=0){
                            listView.hideFootView();
                            listView.setFooterDividersEnabled(false);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(context, "删除失败，稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse error shows no toast, but the dialog is still hidden below.
                    e.printStackTrace();
                }
                hideDialog();
            }
        }, url, null, UUID.randomUUID().toString());
    }

    
    // These lifecycle overrides only call the superclass.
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
    
    private class MessageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Returns one row for the empty image only after a response or a delete-all has set
            // count to 0. With count at -1 the list has no rows.
            return messages.size() == 0 && count == 0 ? 1 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            // These return placeholders. The click listeners read from messages directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The empty image is created fresh on each call and carries no tag, so the getTag() ==
            // null check below keeps it from being reused as a message row.
            if(messages.size() == 0 && count == 0){
                ImageView hintImageView = new ImageView(context);
                hintImageView.setImageResource(R.drawable.no_message_view);
                hintImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                hintImageView.setLayoutParams(params);
                return hintImageView;
            }else{
                ViewHolder holder = null;
                if(convertView == null || convertView.getTag() == null){
                    convertView = View.inflate(context, R.layout.list_item_message, null);
                    holder = new ViewHolder();
                    holder.userIcon = (RoundCornerImageView) convertView.findViewById(R.id.user_icon_item_message);
                    holder.userName = (TextView) convertView.findViewById(R.id.user_name_item_message);
                    holder.newIcon = (ImageView) convertView.findViewById(R.id.new_item_message);
                    holder.time = (TextView) convertView.findViewById(R.id.time_item_message);
                    holder.content01 = (TextView) convertView.findViewById(R.id.content_item_message);
                    holder.content02 = (TextView) convertView.findViewById(R.id.content02_item_message);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }
                
                Message message = messages.get(position);
                
                // old equal to "0" marks an unread message and shows the new icon. Clicking a row
                // sets old to "1", which hides it.
                if("0".equals(message.getOld())){
                    holder.newIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.newIcon.setVisibility(View.GONE);
                }
    
                imageLoader.displayImage(message.getAvatarUrl(), holder.userIcon, userIconOption, animateFirstListener);
                SpannableStringBuilder ssb01 = ParseMsgUtil.convetToHtml(message.getUserName(),context);
                // Rows from one fixed sender name get the colour rgb(255,114,114), and all other
                // senders get gray.
                if (message.getUserName().equals("美妆问答")){
                    holder.userName.setTextColor(Color.rgb(255,114,114));
                }
                else {
                    holder.userName.setTextColor(Color.GRAY);
                }

                holder.userName.setText(ssb01);
                holder.time.setText(message.getTime());
                
                // Types 1 to 3 fill both text lines with a prefixed second line, type 4 adds a
                // system prefix, and types 5 to 10 show only the content. Any other type leaves
                // both text views as the recycled row had them.
                switch (message.getType()) {
                case 1:
                    holder.content02.setVisibility(View.VISIBLE);
                    ssb01 = ParseMsgUtil.convetToHtml(message.getAnswer(),context);
                    SpannableStringBuilder ssb02 = ParseMsgUtil.convetToHtml("回答你的提问："+message.getQuestion(),context);
                    holder.content01.setText(ssb01);
                    holder.content02.setText(ssb02);
                    break;
                case 2:
                    holder.content02.setVisibility(View.VISIBLE);
                    ssb01 = ParseMsgUtil.convetToHtml(message.getReply(),context);
                    ssb02 = ParseMsgUtil.convetToHtml("回复你的回答："+message.getAnswer(),context);
                    holder.content01.setText(ssb01);
                    holder.content02.setText(ssb02);
                    break;
                case 3:
                    holder.content02.setVisibility(View.VISIBLE);
                    ssb01 = ParseMsgUtil.convetToHtml("赞了你的回答："+message.getVote(),context);
                    ssb02 = ParseMsgUtil.convetToHtml("被赞的回答："+message.getAnswer(),context);
                    holder.content01.setText(ssb01);
                    holder.content02.setText(ssb02);
                    break;
                case 4:
                    holder.content02.setVisibility(View.GONE);
                    holder.content01.setText("系统消息" + "  : " +message.getContent());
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
    
    private class MessageOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 and an empty list are ignored, and every other position maps to
            // messages[position - 1].
            if(messages.size() == 0 || position == 0){
                return;
            }
            final Message message = messages.get(position -1);
            // Marks the message read locally and redraws the list so its new icon disappears.
            message.setOld("1");
            adapter.notifyDataSetChanged();
            switch (message.getType()) {
            // Types 1 to 3 all open the question detail screen for the message's question id.
            case 1:
            case 2:
            case 3:
                //友盟统计点击事件
                MobclickAgent.onEvent(getActivity(),"message_question_detail_count");
                Intent intent = new Intent(context,QuestionDetailActivity.class);
                intent.putExtra("id", message.getQid());
                context.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
                break;

            case 4:
                Intent systemIntent = new Intent(context,SystemDetailActivity.class);
                // The group id is passed as a string, together with a "system" extra set to "ok".
                systemIntent.putExtra("id",message.getSystem_gid()+"");
                systemIntent.putExtra("system", "ok");
                context.startActivity(systemIntent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
                break;

            case 5:
                //友盟统计点击事件
                MobclickAgent.onEvent(getActivity(),"message_wealth_count");
                ((MainActivity)context).switchView("RichList",false);
                break;

            case 6:
                Intent toIntent = new Intent(context, RelationsActivity.class);
                toIntent.putExtra("type", 0);
                context.startActivity(toIntent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
                break;

            // Type 8 has no branch, so clicking such a row only marks it read.
            case 7:
                Intent freenewIntent = new Intent(context, MyFreeUsedActivity.class);
                startActivity(freenewIntent);
                break;

            case 9:
                Intent eggIntent = new Intent(context, EggAwardActivity.class);
                startActivity(eggIntent);
                break;

            case 10:
                // 好友跳转
            	FriendListChildFragment.action = 1;
                fragmentManager = getActivity().getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.activity_hide);
                fragment = (FriendFragment)fragmentManager.findFragmentByTag("Friend");
                if(fragment == null){
                    fragment = new FriendFragment();
                    transaction.add(R.id.content, fragment,"Friend");
                }
                fragment.token = message.getToken();

                // The current fragment is hidden and the change put on the back stack only if that
                // fragment is found, so Back can return to it.
                if(fragmentManager.findFragmentByTag(MainActivity.currentFragment) != null){
                    transaction.addToBackStack(MainActivity.currentFragment)
                            .hide(fragmentManager.findFragmentByTag(MainActivity.currentFragment));
                }
                transaction.show(fragment).commit();
                // Records the friend screen as the current fragment, so the next screen switch
                // hides it.
                MainActivity.currentFragment = "Friend";
                break;
            default:
                break;
            }
        }
    }
    
    private class MessageOnItemLongClickListener implements AdapterView.OnItemLongClickListener{
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Returns false for the header row or an empty list, so the press is not consumed
            // there.
            if(messages.size() == 0 || position == 0)
                return false;
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage("是否删除该消息").setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Applies the same one-row header shift as a normal click.
                            deleteMessage(position -1);
                        }
                    }
                    )
                    .setNegativeButton("取消", null)
                    .show();
            
            // Returning true consumes the long press, so the row's click does not fire too.
            return true;
        }
    }
    
    // Fades an avatar in over 500 ms only the first time its URI finishes loading. The static
    // synchronized list is shared by all instances and gains one entry per distinct URI.
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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
    
    // Caches a row's subviews in the row's tag, so a recycled row skips the findViewById lookups.
    private static class ViewHolder{
        private RoundCornerImageView userIcon;
        private TextView userName;
        private ImageView newIcon;
        private TextView time; 
        private TextView content01;
        private TextView content02;
    }

}
