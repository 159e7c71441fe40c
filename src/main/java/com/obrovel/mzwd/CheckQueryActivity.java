/*
 * Shows the status and delivery details of one application, fetched with the "id" intent extra.
 * loadData requests the detail JSON, maps the numeric apply code to a status label, fills the
 * address fields and stores the order id. The change-address button passes that order id to
 * PopActivity with type 3. When that screen returns result code 1, the details are loaded again.
 */
package com.obrovel.mzwd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;

import com.obrovel.mzwd.util.Util;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckQueryActivity extends BaseActivity {
	/**
	 * 当前页面信息id
	 */
	private String id;
	
	/**
	 * 我的宝贝申请单id
	 */
	private String orderID;
	private final String TAG = "=====CheckQueryActivity=====";
	
	private ImageButton changeAddressButton;
	private TextView status;
	private TextView receiver;
	private TextView phoneNum;
	private TextView area;
	private TextView address;
	private TextView zipCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_query);
		
		init();
		
		loadData();
	}
	
	private void init() {
		id = getIntent().getStringExtra("id");
		
		findViewById(R.id.back_button_activity_check_query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		changeAddressButton = (ImageButton) findViewById(R.id.change_address_check_query);
		changeAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckQueryActivity.this, PopActivity.class);
				intent.putExtra("param_name_id", orderID);
				intent.putExtra("param_name_type", 3);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in, R.anim.activity_hide);
			}
		});
		
		status = (TextView) findViewById(R.id.status_check_query);
		receiver = (TextView) findViewById(R.id.receiver_check_query);
		phoneNum = (TextView) findViewById(R.id.phone_num_check_query);
		area = (TextView) findViewById(R.id.area_check_query);
		address = (TextView) findViewById(R.id.address_check_query);
		zipCode = (TextView) findViewById(R.id.zip_code_check_query);
	}
	
	private void loadData() {
		// The callback dismisses this dialog before doing anything else, so it closes whether or
		// not the content parses.
		Util.showProgressDialog(this, null, null);
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				Util.dismissDialog();
				Log.e(TAG, "content=" + content);
				// Null or empty content leaves every field as it was.
				if (null != content && !"".equals(content)) {
					try {
						JSONObject result = new JSONObject(content);
						
						// Only code 0 shows the change-address button, and -1 and 1 to 4 hide it.
						// Any other value leaves both the label and the button unchanged.
						switch (result.optInt("apply")) {
						case -1:
							status.setText("未获得资格");
							changeAddressButton.setVisibility(View.GONE);
							break;
						case 0:
							status.setText("待审核");
							changeAddressButton.setVisibility(View.VISIBLE);
							break;
						case 1:
							status.setText("获得资格");
							changeAddressButton.setVisibility(View.GONE);
							break;
						case 2:
							status.setText("已发货");
							changeAddressButton.setVisibility(View.GONE);
							break;
						case 3:
							status.setText("已签收");
							changeAddressButton.setVisibility(View.GONE);
							break;
						case 4:
							status.setText("提交报告");
							changeAddressButton.setVisibility(View.GONE);
							break;

						default:
							break;
						}
						
						// orderID stays null until a response sets it here; the change-address
						// click passes whatever value it holds at that moment.
						orderID = result.optString("id");
						receiver.setText(result.optString("receiver"));
						phoneNum.setText(result.optString("mobile"));
						receiver.setText(result.optString("receiver"));
						area.setText(result.optString("district"));
						address.setText(result.optString("address"));
						zipCode.setText(result.optString("zipcode"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, "http://wenda.example/mobile/applydetail?id=" + id, null, UUID
				.randomUUID().toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads; the request code is not checked.
		if (resultCode == 1) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the slide-out animation, and super.onKeyDown still receives
		// the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back() {
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}
	
	
}
