/*
 * Shows the signed-in user's profile screen: avatar, name, skin line, follow and fan counts, level
 * badge, and a nine-row list of personal counters that each open a detail screen. onCreate starts
 * one profile request. onCreateView builds the views. The request's callback fills the view
 * fields, the coins array and the Login.user details, then notifies the adapter. Pull-to-refresh
 * and results coming back from the edit or list screens go through refresh, which calls loadData
 * again. The avatar is changed in this order: choice dialog, then gallery or camera, then the crop
 * activity, then upload.
 */
package com.obrovel.mzwd.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.ImageAsyncTask;
import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.ImageAsyncTaskCallback;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.entity.UploadBean;
import cn.hers.android.constant.utils.BitmapUtil;

import com.obrovel.mzwd.Browser;
import com.obrovel.mzwd.EditInformation;
import com.obrovel.mzwd.EggAwardActivity;
import com.obrovel.mzwd.GoldActivity;
import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.MainActivity;
import com.obrovel.mzwd.MyAnswersActivity;
import com.obrovel.mzwd.MyCollectActivity;
import com.obrovel.mzwd.MyCommentsActivity;
import com.obrovel.mzwd.MyFreeUsedActivity;
import com.obrovel.mzwd.MyQuestionsActivity;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.RelationsActivity;
import com.obrovel.mzwd.VotedMeActivity;
import com.obrovel.mzwd.VotesActivity;
import com.obrovel.mzwd.Welcome;
import com.obrovel.mzwd.util.LevelUtil;
import com.obrovel.mzwd.util.LogUtil;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.PollingService;
import com.obrovel.mzwd.util.PollingUtils;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.CircleImageView;
import com.obrovel.mzwd.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class HomeFragment extends Fragment implements XListView.IXListViewListener{
	private final static String TAG = "====HomeFragment====";
	/**
	 * These request codes are matched in onActivityResult. Any other code that returns without
	 * being cancelled, such as EDITINFORMATION or MYLIST, falls to the default branch and reloads
	 * the profile.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int EDITINFORMATION_REQUEST_CODE = 3;
	private static final int MYLIST_REQUEST_CODE = 4;
	/**
	 * This field is static, so it belongs to the class rather than to one fragment instance. Each
	 * onCreateView overwrites it with the newest view.
	 */
	public static TextView home_user_name;
	/**
	 * The order must match the cases in showDialog: index 0 opens the gallery and index 1 opens
	 * the camera.
	 */
	private String[] items = {"选择本地图片", "拍照"};
	private static final String IMAGE_FILE_NAME = "/faceImage.jpg";
	private ProgressDialog dialog;
	private Context context;
	private XListView listView;
	private HomeAdapter adapter;
	private Handler handler;
	private LinearLayout settingView;
	/**
	 * The row titles, indexed the same way as coins. Click position p in HomeItemClickListener
	 * corresponds to names[p - 1].
	 */
	private String[] names = {"我的金币","我的发布", "我的回复", "我的赞同", "赞同我的", "我的收藏", "我的点评", "我的试用", "我的实物奖励"};
	/**
	 * Holds the counter text shown in each row and is filled by the profile callback. Until the
	 * first answer arrives, every entry is null, so the rows show no count.
	 */
	private String[] coins = new String[names.length];
	private CircleImageView user_pic;
	/**
	 * The server's raw coin total split in base 10000: yuanbaoValue is the number of whole 10000s
	 * and jinbiValue is the remainder.
	 */
	private int yuanbaoValue;
	private int jinbiValue;
	private TextView watchCountView;
	private TextView followCountView;
	/**
	 * Cached from the profile answer. The follow and fan click handlers test these values so they
	 * never open an empty relations list.
	 */
	private int watchCount;
	private int followCount;

	/**
	 * Set only by refresh and cleared by onLoad. While it is true, further refresh requests are
	 * dropped.
	 */
	private boolean isRefreshing;
	/**
	 * Keeps the rounded avatar so the upload callback can also put it on MainActivity.user_pic,
	 * but only after the server accepts the upload.
	 */
	Drawable drawable;

	public static final String PARAM_NAME_UID = null;
	/**
	 * Shared by the avatar image and its edit button. It offers the picture dialog only while the
	 * network flag is set.
	 */
	private View.OnClickListener listener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getActivity(), "modify_avatar_count");
			if(MZApplictation.netWork){
				showDialog();
			}
		}
	};
	/**
	 * The file the camera app writes the full-size photo to, at the root of external storage.
	 */
	private String filepath=Environment.getExternalStorageDirectory().getAbsolutePath()+IMAGE_FILE_NAME; 
	File file=null;
	String fileName;
	/**
	 * Points at the same path as filepath and is set just before the camera starts. The camera
	 * branch of onActivityResult reads it back.
	 */
	File file01;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment survives configuration changes. onCreate, and so this first
		// loadData, then runs once per instance, while onCreateView runs again for each new view.
		setRetainInstance(true);
		context = this.getActivity();
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log(TAG, "onCreateView" + Login.user + (Login.user != null ? Login.user.getUid() : null));
		settingView = (LinearLayout) inflater.inflate(R.layout.home, null);
		settingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		handler = new Handler();
		adapter = new HomeAdapter();
		listView = (XListView) settingView.findViewById(R.id.list_view_home);
		listView.setPullRefreshEnable(true);//允许向下滑动刷新
		listView.setPullLoadEnable(false);//不允许上拉加载更多
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HomeItemClickListener());
        listView.setFootViewState(3);
        user_pic = (CircleImageView) settingView.findViewById(R.id.home_user_pic);//用户头像
		ImageView change_user_pic_butt = (ImageView) settingView.findViewById(R.id.change_user_pic_butt);
		change_user_pic_butt.setOnClickListener(listener);
		user_pic.setOnClickListener(listener);
		home_user_name = (TextView) settingView.findViewById(R.id.home_user_name);//用户名
		// The progress dialog exists only for a signed-in user, which is also the only case where
		// loadData sends a request whose callback dismisses it.
		if(Login.user!=null){
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("加载中..");
	 		dialog.show();
	 		dialog.setCancelable(true);
	 		home_user_name.setText(Login.user.getUsername());
	 		// An empty avatar string means no avatar is stored, so the bundled default picture is
	 		// shown instead. A non-empty string is fetched as an image URL.
	 		if (!Login.user.getAvatar().equals("")) {
	 			// A random UUID serves as the task key, so each fetch is unique. The callback
	 			// ignores the key and only sets a non-null bitmap.
	 			ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
					@Override
					public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
						if (bitmap != null) {
							user_pic.setImageBitmap(bitmap);
						}
					}
				}, Login.user.getAvatar(), UUID.randomUUID().toString());
			}else{
                Bitmap bmp =BitmapFactory.decodeResource( getResources(),R.drawable.home_user_pic);
				user_pic.setImageBitmap(bmp);
	 		}
		}else{
			Bitmap bmp =BitmapFactory.decodeResource( getResources(),R.drawable.home_user_pic);
			user_pic.setImageBitmap(bmp);
		}
		watchCountView = (TextView)settingView.findViewById(R.id.watch_tv);
		followCountView = (TextView)settingView.findViewById(R.id.follow_tv);
		// The edit screen is opened for a result. On return, the default branch of
		// onActivityResult refreshes the profile to show the edits.
		settingView.findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "modify_profile_count");
				Intent intent = new Intent(getActivity(), EditInformation.class);
        		startActivityForResult(intent, EDITINFORMATION_REQUEST_CODE);
			}
		});
		settingView.findViewById(R.id.home_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)context).getSlidingMenu().toggle();
				MobclickAgent.onEvent(getActivity(), "left_menu_count");
			}
		});
		settingView.findViewById(R.id.show_level).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
					// The level page URL is the "url" field stored on the user by loadData;
					// without a signed-in user there is no level page.
					if (Login.user == null) return;
					Intent intent = new Intent(getActivity(), Browser.class);
        			intent.putExtra("param_name_url", Login.user.getUrl() + "");
					intent.putExtra("param_name_title", "美人帮用户等级");
            		startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
			}
		});
		
		// Relations type 1 is the followed list, and the fans handler below uses type 0. A count
		// of 0 from the last load shows a toast instead of opening the screen.
		settingView.findViewById(R.id.guanzhus).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (watchCount > 0){
					Intent intent = new Intent(getActivity(), RelationsActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				}else{
					Toast.makeText(context, "还没有关注的好友~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		settingView.findViewById(R.id.fensis).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (followCount > 0){
					Intent intent = new Intent(getActivity(), RelationsActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				}else{
					Toast.makeText(context, "还没有粉丝~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ImageView login_out_sild = (ImageView) settingView.findViewById(R.id.login_out_sild);
		login_out_sild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Login.user!=null){
					MobclickAgent.onEvent(getActivity(), "quit_account_count");
					// A GET request with no parameters. The outcome is decided entirely in the
					// callback from the JSON status field.
					JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback(){
						@Override
						public void jsonDataAsyncTaskFinish(String content, String key) {
							try {
								// Logging out only happens on status "0"; no answer counts as a
								// failure. It clears the static
								// user and account, stops the polling service, restarts at Welcome
								// with CLEAR_TOP and resets MainActivity.currentFragment so no old
								// screen comes back.
								if (content != null && "0".equals(new JSONObject(content).optString("status"))) {
									Login.user = null;
									Login.mZAccount = null;
									Toast.makeText(getActivity(), "注销登录成功...", Toast.LENGTH_SHORT).show();
									PollingUtils.stopPollingService(getActivity(), PollingService.class, "com.example.service.PollingService");
									Intent i = new Intent(getActivity(), Welcome.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
					        		MainActivity.currentFragment = "";
									getActivity().finish();
								} else {
									Toast.makeText(getActivity(), "注销登录失败...", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, "http://api.example/mobile/logout", null, UUID.randomUUID()+"");
					
				}else{
					Toast.makeText(getActivity(), "亲，您还没有登录.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return settingView;
	}

	/**
	 * Without a network it ends the refresh state at once. Without a user it only stops the list
	 * spinner. Otherwise it fetches the profile for Login.user's uid, and the callback always ends
	 * with onLoad, whether or not content arrived.
	 */
	private void loadData() {
		if (!MZApplictation.netWork) {
			Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_SHORT).show();
	        onLoad();//停止刷新和加载
	        isRefreshing=false;
		}else {
			if(Login.user != null){
				JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
					@Override
					public void jsonDataAsyncTaskFinish(String content, String key) {
						if(content != null){
							try {
								// All parsing shares one try, so a missing skin or age key
								// (getString throws) or a non-numeric coins value stops the update
								// at that point. The fields after it keep their old values, but
								// onLoad still runs.
								dialog.dismiss();
								JSONObject jsonObject = new JSONObject(content);
								TextView home_user_info = (TextView) settingView.findViewById(R.id.home_user_info);
								home_user_info.setText(jsonObject.getString("skin") + " " + jsonObject.getString("age") + "肤龄");
				        		// These setters copy the profile into the shared Login.user. The
				        		// level button, for example, later reads its URL from there.
				        		Login.user.setUrl(jsonObject.optString("url"));
								Login.user.setJob(jsonObject.optString("job"));
								Login.user.setSkin_age(jsonObject.optString("age"));
								Login.user.setSkin_type(jsonObject.optString("skin"));
				            	Login.user.setCity(jsonObject.optString("city"));
								Login.user.setProvince(jsonObject.optString("province"));
								watchCount = jsonObject.optInt("watch_count");
								followCount = jsonObject.optInt("follow_count");
								watchCountView.setText(watchCount + "");
								followCountView.setText(followCount + "");

								// optString gives "" for a missing key, which is mapped to "0" so
								// the parseInt calls below do not throw.
								String coinsCount = jsonObject.optString("coins");
								if(coinsCount==null || coinsCount.equals("")){
									coinsCount="0";
								}
								 // Example: coins "25300" gives yuanbaoValue 2, and the first
								 // branch gives jinbiValue 25300 - 20000 = 5300. Coins "800" gives
								 // yuanbaoValue 0, so the second branch uses jinbiValue 800.
								 yuanbaoValue = Integer.parseInt(coinsCount)/10000;
								 jinbiValue = 0;
								 if(yuanbaoValue >= 1){
									 jinbiValue = Integer.parseInt(coinsCount)-yuanbaoValue*10000;
								 }else{
									 jinbiValue = Integer.parseInt(coinsCount);
								 }
								// Index 0 is the wealth rank text. Indices 1 to 8 are plain
								// counts, and their order must match names.
								coins[0] = "全国排名"+jsonObject.optString("wealth")+"位";
								coins[1] = jsonObject.optString("question_count");
								coins[2] = jsonObject.optString("answer_count");
								coins[3] = jsonObject.optString("vote_count");
								coins[4] = jsonObject.optString("voted_count");
								coins[5] = jsonObject.optString("collection_count");
								coins[6] = jsonObject.optString("comments");
								coins[7] = jsonObject.optString("trials");
								coins[8] = jsonObject.optString("egg_count");
								// Redraws all rows, including row 0, which reads yuanbaoValue and
								// jinbiValue as well as coins[0].
								adapter.notifyDataSetChanged();

								// The badge is looked up through the activity rather than
								// settingView. This relies on the fragment's view already being
								// attached when the answer arrives.
								LevelUtil.showLevelOnHome((android.widget.ImageView) getActivity().findViewById(R.id.show_level)
										, jsonObject.optInt("level"));
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						onLoad();//停止刷新和加载
					}
				}, "http://api.example/mobile/profile?uid=" + Login.user.getUid(),null, UUID.randomUUID() + "");
			}else{
				onLoad();//停止刷新和加载
			}
		}
	}

	/**
	 * The chosen item index decides the path: 0 asks any app for image content, and 1 starts the
	 * camera with a fixed output file.
	 */
	private void showDialog() {
		new AlertDialog.Builder(getActivity())
		.setTitle("设置头像")
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case 1:
					// An existing file at filepath is deleted first, so a stale photo is not
					// mistaken for the new one.
					if (Util.hasSdcard()) {
						File file=new File(filepath); 
				        if(file.exists()) {
				        	file.delete();
				        }
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						file01 = new File(filepath);
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					} else {
						Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:break;
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// A cancelled result skips every branch. Only the parent's handler then runs.
		if(resultCode != getActivity().RESULT_CANCELED){
			switch (requestCode) { 
			// The gallery returns a content URI in data, which goes straight to the crop step.
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData()); 
				break;
			case CAMERA_REQUEST_CODE:
				file=new File(filepath); 
				// The camera photo is scaled to a width of 480 and written as JPEG to a fixed
				// file. The crop activity then gets that smaller copy instead of the full-size
				// image.
				File filepost = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/480.jpg");; 
				if(!filepost.exists()){
					try {
						if (!filepost.getParentFile().exists()) {
							filepost.getParentFile().mkdirs();
						}
						filepost.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					OutputStream os;
					os = new FileOutputStream(filepost);
					// The source is file01, the camera output set in showDialog. If the bitmap
					// cannot be read, nothing is written, and the crop still starts on whatever
					// 480.jpg holds.
					Bitmap map = BitmapUtil.getLocalBitmapLimitWidth(file01, 480);
					if(map!=null){
						map.compress(Bitmap.CompressFormat.JPEG, 100, os);
					}
					startPhotoZoom(Uri.fromFile(filepost));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			// The crop result carries the bitmap in its extras. Without data, only the failure
			// toast is shown.
			case RESULT_REQUEST_CODE:
				if (data !=null)getImageToView(data);
				else Toast.makeText(getActivity(), "头像修改失败",Toast.LENGTH_LONG).show();;
				break;
			default:
				refresh();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data); 
	} 

	/**
	 * Asks a crop activity for a square 1:1 crop scaled to 250 by 250 pixels. With return-data
	 * set, the result comes back in the "data" extra, which getImageToView reads, rather than as a
	 * file.
	 */
	public void startPhotoZoom(Uri uri) { 
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*"); 
		intent.putExtra("crop", "true"); 
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		intent.putExtra("outputX", 250); 
		intent.putExtra("outputY", 250); 
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("circleCrop", "30");
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, RESULT_REQUEST_CODE); 
	} 

	/**
	 * Shows the cropped picture at once, rounded, then saves it to the media store only to get a
	 * file path it can upload. That file is deleted again once the upload callback runs, whatever
	 * the outcome.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			drawable = new BitmapDrawable(Util.toRoundBitmap(photo));
			user_pic.setImageDrawable(drawable);
			// insertImage returns the new item's content URI as a string. Querying its DATA column
			// turns that into a file system path for the upload.
			Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photo, null,null));
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
			cursor.moveToFirst();

			fileName = cursor.getString(column_index); 
			List<UploadBean> uploadBeans = new ArrayList<UploadBean>();
			// The path is sent as the multipart field "avatar", with the file name avatar.jpg and
			// type image/jpeg.
			UploadBean bean = new UploadBean(fileName, "avatar", "avatar.jpg","image/jpeg");
			uploadBeans.add(bean);
			JsonDataAsyncTask.getInstance().upload(new JsonDataAsyncTaskCallback() {
				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					try {
						new File(fileName).delete();
					}catch (Exception e) {
					}
					String status = "";
					try {
						// A null or unparsable answer leaves status empty, so it counts as a
						// failure just like any status other than "0".
						status = new JSONObject(content).optString("status", "");
					}catch (Exception e) {
						e.printStackTrace();
					}
					if ("0".equals(status)) {
						Toast.makeText(getActivity(), "头像修改成功",Toast.LENGTH_LONG).show();
						// The side menu's avatar is only updated after the server confirms the
						// upload. This fragment's own avatar was already changed before the
						// upload.
						MainActivity.user_pic.setImageDrawable(drawable);
					} else {
						Toast.makeText(getActivity(), "头像修改失败",Toast.LENGTH_LONG).show();
					}
				}
			}, "http://api.example/mobile/update_profile", uploadBeans, null, UUID.randomUUID().toString());
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

    /**
     * The load is delayed by 1000 ms. If a load is already running when the delay ends, this call
     * does nothing, because only the first caller sets isRefreshing.
     */
    private void refresh(){
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //更新数据
				if(!isRefreshing){
					isRefreshing=true;
					loadData();
				}
            }
        }, 1000);
	}

	@Override
	public void onLoadMore() {
	}
	
    /**
     * Every loadData path ends here, so this is where isRefreshing is always released. Without it,
     * later refresh calls would be ignored.
     */
    private void onLoad() {
        // loadData() may run from onCreate before the list view exists
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
        isRefreshing=false;
    }

	/**
	 * Positions run one above the adapter index: case 1 is row 0 (my coins) and case 9 is row 8
	 * (my physical rewards). Position 0 and any other value do nothing.
	 */
	private class HomeItemClickListener implements AdapterView.OnItemClickListener {	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every screen except coins is opened for a result with MYLIST_REQUEST_CODE, so
			// returning from it reloads the profile through onActivityResult's default branch.
			switch (position) {
			case 1://我的金币
				MobclickAgent.onEvent(getActivity(), "my_coins_count");
				startActivity(new Intent(context,GoldActivity.class));
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				break;
			case 2://我的发布
				MobclickAgent.onEvent(getActivity(), "my_questions_count");
				Intent intent2 = new Intent(context,MyQuestionsActivity.class);
				startActivityForResult(intent2, MYLIST_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				break;
			case 3://我的回复
				MobclickAgent.onEvent(getActivity(), "my_reply_count");
				Intent intent3 = new Intent(context,MyAnswersActivity.class);
				startActivityForResult(intent3, MYLIST_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				break;
			case 4://我的赞同
				MobclickAgent.onEvent(getActivity(), "my_approval_count");
				Intent intent4 = new Intent(context,VotesActivity.class);
				startActivityForResult(intent4, MYLIST_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				break;
			case 5://赞同我的
				MobclickAgent.onEvent(getActivity(), "approval_mine_count");
				Intent intent5 = new Intent(context,VotedMeActivity.class);
				startActivityForResult(intent5, MYLIST_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				break;
			case 6://我的收藏
				Intent intent6 = new Intent(context,MyCollectActivity.class);
				startActivityForResult(intent6, MYLIST_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				break;
			case 7://我的点评
				MobclickAgent.onEvent(getActivity(), "my_comments_count");
				Intent intent7 = new Intent(context,MyCommentsActivity.class);
				startActivityForResult(intent7, MYLIST_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				break;
			case 8://我的试用
				MobclickAgent.onEvent(getActivity(), "my_free_use_count");
				Intent intent8 = new Intent(context,MyFreeUsedActivity.class);
				startActivityForResult(intent8, MYLIST_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				break;
			case 9://我的实物奖励
				Intent intent9 = new Intent(context, EggAwardActivity.class);
				startActivityForResult(intent9, MYLIST_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Row data comes from the fragment's arrays rather than from item objects, so getItem and
	 * getItemId return placeholder values.
	 */
	private class HomeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// There are always nine rows, one per entry in names, because coins is created with
			// names.length entries.
			return coins.length;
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
			View view = View.inflate(context, R.layout.list_item_home, null);
			TextView name = (TextView) view.findViewById(R.id.name_home);
			name.setText(names[position]);
			LinearLayout first_view = (LinearLayout) view.findViewById(R.id.first_view);
			TextView textView = (TextView) view.findViewById(R.id.coins_home);
			textView.setText(coins[position]);
			// Only the first row shows the coin breakdown panel in grey. The yuanbao text and icon
			// are hidden when the total is under 10000 coins.
			if (position == 0) {
				first_view.setVisibility(View.VISIBLE);
				TextView yuanbao = (TextView) view.findViewById(R.id.yuanbao);
				ImageView yuanbao_pic = (ImageView) view.findViewById(R.id.yuanbao_pic);
				TextView jinbi = (TextView) view.findViewById(R.id.jinbi);
				if(yuanbaoValue < 1){
					yuanbao_pic.setVisibility(View.GONE);
					yuanbao.setVisibility(View.GONE);
				}else{
					yuanbao.setText( yuanbaoValue + "");
				}
				jinbi.setText(jinbiValue + "");
				textView.setTextColor(getResources().getColor(R.color.grey));
			}
			return view;
		}	
	}
}
