/*
 * Lists the phone contacts that have a number, lets the user tick any of them, and opens the
 * messaging app with an invitation addressed to every ticked number. onCreate reads the contacts
 * on a background task and merges them into the adapter's lists on the main thread. onStart
 * attaches the adapter and a click handler that toggles numbers in the static ids list and updates
 * the invite button and counter held as static views in FriendFragment1. sendMessage joins the
 * ticked numbers, launches the message screen and resets the selection and the counter.
 */
package com.obrovel.mzwd.frame;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录好友
 * 
 */
public class ContactsFragment extends Fragment {
	// 联系人显示名称  
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;  
	      
	// 电话号码  
	private static final int PHONES_NUMBER_INDEX = 1;  
      
	// 查询的列：名称、号码、头像ID、联系人ID  
	private static final String[] PHONES_PROJECTION = new String[] {  
	ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,  
	ContactsContract.CommonDataKinds.Phone.CONTACT_ID  };  
	Context mContext = null;
	/**
	 * Parallel to mContactsNumber: index i in both lists is the same row, which getView and the
	 * click handler rely on.
	 */
	private ArrayList<String> mContactsName	= new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	// Filled by getPhoneContacts off the main thread and handed to the two lists above in
	// onPostExecute, so the adapter's lists change only on the main thread.
	private ArrayList<String> mPhoneName = new ArrayList<String>();
	private ArrayList<String> mPhoneNumber = new ArrayList<String>();
	private ListView mListView = null;
	private MyListAdapter myAdapter = null;
	Map<String,String> map=new HashMap<String,String>();
	
	/**
	 * 选中的联系人号码的集合
	 */
	public static List<String> ids;
	
	/**
	 * Matches ids.size() after each click and drops back to 0 once sendMessage runs.
	 */
	public int inviteCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		// Created anew in each onCreate, so the selection starts empty; being static, it is the
		// one list every instance sees.
		ids = new ArrayList<String>();
		// Made before the task starts, so onPostExecute always has an adapter to notify.
		myAdapter = new MyListAdapter(mContext);
		// Contacts are read off the main thread. Their rows join the adapter's lists, and the
		// adapter is refreshed, on the main thread in onPostExecute. The Drawable result is always
		// null and unused.
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... arg0) {
				getPhoneContacts();
				
				return null;
			}

			@Override
			protected void onPostExecute(Drawable result) {

				mContactsName.addAll(mPhoneName);
				mContactsNumber.addAll(mPhoneNumber);
				myAdapter.notifyDataSetChanged();

			}
		}.execute();

	}

	/**
	 * Phone rows come one per number, so a contact with two numbers shows twice. Rows whose number
	 * is null or empty are skipped, so the name and number lists stay the same length.
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				mPhoneName.add(contactName);
				mPhoneNumber.add(phoneNumber);
			}

			phoneCursor.close();
		}
	}

	/**
	 * Reads SIM contacts with the same projection but appends straight to the displayed lists, so
	 * the adapter must be notified afterwards for the rows to appear.
	 */
	private void getSIMContacts() {
		ContentResolver resolver = mContext.getContentResolver();

		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				mContactsName.add(contactName);
				mContactsNumber.add(phoneNumber);

			}

			phoneCursor.close();
		}
	}

	/**
	 * Cached in each row's tag so a recycled row skips the findViewById lookups.
	 */
	private static  class ViewHolder {
		ImageView iamge;
		TextView title;
		ImageView contacts_check_but;
	}

	class MyListAdapter extends BaseAdapter {

		public MyListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mContactsName.size();
		}

		/**
		 * Returns the position itself rather than a contact; callers read the parallel lists
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.contacts_friends_item, null);
				holder = new ViewHolder();
				holder.iamge = (ImageView) view.findViewById(R.id.color_image);
				holder.title = (TextView) view.findViewById(R.id.color_title);
				holder.contacts_check_but = (ImageView) view.findViewById(R.id.contacts_check_but);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			} 
			holder.title.setText(mContactsName.get(position));
			holder.iamge.setImageResource(R.drawable.home_user_pic);
			// Ticks are matched by number, not by row: two rows sharing the number 555 both show
			// as ticked when 555 is in ids.
			if (ids.size() > 0 && ids.contains(mContactsNumber.get(position))) {
				holder.contacts_check_but.setImageResource(R.drawable.contacts_02);
			} else {
				holder.contacts_check_but.setImageResource(R.drawable.contacts_01);
			}

			return view;
		}

	}

	/**
	 * 发送信息
	 */
	public void sendMessage() {
		// Needs at least one ticked number, since ids.get(0) is read unconditionally.
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		// 发送短信，号码以分号分隔
		StringBuffer sendids = new StringBuffer(ids.get(0) + ";");
		for (int i = 1; i < ids.size(); i++) {
			sendids.append(ids.get(i) + ";");
		}
		// Each number is followed by a semicolon, and the last one is then cut off: ids of 111 and
		// 222 give "111;222;" and then "111;222".
		String addresses = sendids.deleteCharAt(sendids.length() - 1).toString();
		mIntent.putExtra("address", addresses);
		// The body includes the current user's uid, so Login.user must be set before this runs.
		mIntent.putExtra("sms_body", "帮我砸蛋中大奖！包包美衣化妆品金币咱俩都有机会！下载注册《美人帮》应用成功后，在“帮好友砸金蛋”活动页面输入我的暗号:" + Login.user.getUid() + ",就能砸金蛋赢大奖。下载地址：http://www.maker.example/app.php"); 
		mIntent.setType("vnd.android-dir/mms-sms");
		startActivity(mIntent);
		// Resets the invite button and counter to their empty state and clears ids; the redraw
		// then shows every row unticked.
		this.inviteCount=0;
		FriendFragment1.invite.setBackgroundResource(R.drawable.yaoqing01);
		FriendFragment1.inviteCount.setVisibility(View.INVISIBLE);
		ids.clear();
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.contacts_friends, null);
		mListView = (ListView) view.findViewById(R.id.contacts_list_view);
		return view;

	}

	@Override
	public void onResume() { 

		super.onResume();
	}

	@Override
	public void onStart() {

		// mListView must already exist here, which the fragment lifecycle gives, since
		// onCreateView runs before onStart.
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				if(mContactsNumber.size()>0){
					String id = mContactsNumber.get(position);
					// Clicking a ticked number unticks it; ids holds at most one copy of each
					// number.
					if (ids.contains(id)) {
						ids.remove(id);
					} else {
						ids.add(id);
					}
				}

			    inviteCount=ids.size();
				
				// With nothing ticked, the counter is hidden. Otherwise it shows the count: three
				// ticks show "3" together with the second button image.
				if(inviteCount==0){
					FriendFragment1.invite.setBackgroundResource(R.drawable.yaoqing01);
					FriendFragment1.inviteCount.setVisibility(View.INVISIBLE);
				}else{
					FriendFragment1.invite.setBackgroundResource(R.drawable.yaoqing02);
					FriendFragment1.inviteCount.setText(inviteCount+"");
					FriendFragment1.inviteCount.setVisibility(View.VISIBLE);
				}
				
				
				myAdapter.notifyDataSetChanged();
			}
		});
		super.onStart();
	}

}
