/*
 * Shows one invite image; tapping it logs an analytics event, copies a bundled picture into the
 * device's MediaStore, reads back that image's file path and shares a promotional message to QQ
 * through the Tencent SDK. The message text depends on FriendListChildFragment.action. The field
 * path is shared across steps: the click handler sets it, and the share listener's cancel branch
 * later deletes that file. A BaseUIListener receives the SDK result. Completion and error only
 * show a dialog. Cancel requests a reward endpoint and toasts the coins granted.
 */
package com.obrovel.mzwd.frame;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.QqUtil;

import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.util.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QQfriendFragment extends Fragment {
    /**
     * Bit flags sent as "cflag". It starts at 0 and the click handler ORs in 2 without ever
     * clearing it, so every share, first or repeated, sends 2.
     */
    private  int mExtarFlag = 0x00; 
    private Tencent tencent;
    /**
     * Absolute file path of the image inserted into the MediaStore. It stays null until the first
     * tap, and BaseUIListener.onCancel reads it to delete that file afterwards.
     */
    private String path=null;

    public QQfriendFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.qqfriends, null);
        // A new SDK instance is made on each view creation and reused by every tap on the invite
        // image.
        tencent = Tencent.createInstance(QqUtil.QQ_APP_KEY, getActivity());

        //邀请QQ好友
        ImageView qq_invite = (ImageView) view.findViewById(R.id.qq_invite);
        qq_invite.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "invite_qq_friends_count");

                Bitmap bmp=BitmapFactory.decodeResource(QQfriendFragment.this.getResources(), R.drawable.yaoqing_pic);  

                // insertImage writes the bitmap into the shared image store and returns a content
                // URI string. It is parsed so the row can be queried for its on-disk path.
                Uri    uri=Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bmp, null, null));    

                String[] proj={MediaStore.Images.ImageColumns.DATA};

                Cursor cursor= getActivity().getContentResolver().query(uri, proj, null, null, null);

                int column_index = 
                        cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA); 
                // The query targets one inserted image, so the first row holds the DATA column
                // that becomes path.
                cursor.moveToFirst();

                path=cursor.getString(column_index);        


                mExtarFlag |= 2;
                final Bundle params2 = new Bundle();
                // Action 1 sends the invite wording, whose summary embeds the logged-in user's uid
                // as the code to enter. Any other value sends the Q&A promotion. Both branches
                // share the same req_type, targetUrl, local imageUrl, appName and cflag.
                if(FriendListChildFragment.action==1){
                    params2.putInt("req_type", 1);
                    params2.putString("title", "下载《美人帮》");
                    params2.putString("summary", "帮好友砸金蛋”活动页输暗号:"+ Login.user.getUid()+",赢大奖。");
                    params2.putString("targetUrl",  "http://beauty.example/app.html");
                    params2.putString("imageUrl", path);
                    params2.putString("appName","爱物美妆"+QqUtil.QQ_APP_KEY);
                    params2.putInt("cflag", mExtarFlag); 

                    // Each share gets its own listener bound to the current activity for its
                    // dialogs and toasts.
                    tencent.shareToQQ(getActivity(), params2, new BaseUIListener(getActivity()));
                }else{
                    params2.putInt("req_type", 1);
                    params2.putString("title", "美妆问答");
                    params2.putString("summary", "我在玩美人帮，所有的护肤和妆容问题，5分钟内必能获得专业的解答哦。赶紧下一个一起玩>>>");
                    params2.putString("targetUrl",  "http://beauty.example/app.html");
                    params2.putString("imageUrl", path);
                    params2.putString("appName","爱物美妆"+QqUtil.QQ_APP_KEY);
                    params2.putInt("cflag", mExtarFlag); 	

                    tencent.shareToQQ(getActivity(), params2, new BaseUIListener(getActivity()));
                }


            }
        });

        return view;
    }

    /**
     * Receives the QQ share outcome and moves all UI work onto the thread that built the listener,
     * through handler.
     */
    private class BaseUIListener implements IUiListener {
        private Context mContext;
        /**
         * The Handler binds to the Looper of the constructing thread. The listener is built inside
         * onClick, so posted runnables run on the main thread.
         */
        private Handler handler = new Handler();

        public BaseUIListener(Context context) {
            mContext = context;
        }

        /**
         * The result dialog is posted, so doComplete runs before it appears. The dialog shows the
         * raw response JSON and is then dismissed through Util.dismissDialog.
         */
        public void onComplete(JSONObject response) {
            handler.post(new Runnable() {
                public void run() {

                    Util.showResultDialog(mContext, response.toString(), "onComplete");
                    Util.dismissDialog();	

                }
            });
            doComplete(response);
        }

        /**
         * Shows the SDK's errorMessage and errorDetail in a result dialog. No reward request is
         * made here.
         */
        public void onError(final UiError e) {
            handler.post(new Runnable() {
                public void run() {
                    Util.showResultDialog(mContext, "errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail, "onError");
                    Util.dismissDialog();


                }
            });
        }

        /**
         * Fires a GET to the invite endpoint with a random UUID as the task key. Its callback
         * toasts the coins awarded and then removes the temporary share image.
         */
        public void onCancel() {
            handler.post(new Runnable() {
                public void run() {

                    JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
                        public void jsonDataAsyncTaskFinish(String content, String key) {       
                            try {
                                //如果没网络请求没有成功则不执行
                                if (content == null) {

                                } else {
                                    JSONObject jsonObject = new JSONObject(content);
                                    String jinbi=jsonObject.optString("number");
                                    // optString gives "" for a missing "number", so the emptiness
                                    // check keeps parseInt from seeing an empty string. For
                                    // example, "5" toasts 5 coins, while "0" or a missing value
                                    // shows the daily-cap message.
                                    if(!TextUtils.isEmpty(jinbi)&&Integer.parseInt(jinbi)>0){
                                        Util.toastMessage(getActivity(), "邀请成功!获得" + jinbi + "金币!");	
                                    }else{
                                        Util.toastMessage(getActivity(), "邀请成功！邀请QQ好友每天最多获得20金币");
                                    }
                                    // Deletes the MediaStore copy made by the click handler, once
                                    // a reply has been parsed.
                                    File file  = new File(path);  
                                    if(file.exists()){  
                                        file.delete();  
                                    }  
                                } 
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }   
                        };
                    },  "http://qa.example/mobile/txinvite?type=qq", null,  UUID.randomUUID().toString());  

                }
            });
        }

        /**
         * Empty hook called after the completion dialog is queued, available for subclasses to
         * extend.
         */
        protected void doComplete(JSONObject values) {
        }

    }

    /**
     * These lifecycle overrides only delegate to Fragment.
     */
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
    public void onStart() {
        super.onStart();
    }  

    @Override
    public void onStop() {
        super.onStop();
    }

}
