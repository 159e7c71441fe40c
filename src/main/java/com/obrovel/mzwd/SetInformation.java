/*
 * Collects a nickname, a skin age and a skin type, then sends them to a profile-update endpoint.
 * The age comes either from a list dialog or from a checklist test, where the number of checked
 * boxes is mapped to one of four age bands. The skin type comes from a second list dialog. Because
 * fuzhiValue, pifu and fuzhi_layout are static, they outlive this screen, and a skin type chosen
 * earlier still counts in later instances. Both the back action and post() need all three values.
 * When the server answers with status "0", Login.user is updated and the screen moves on to
 * FirstLoginActivity.
 */
package com.obrovel.mzwd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.UnitUtil;

import com.obrovel.mzwd.view.FirstTest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SetInformation extends BaseActivity{

	private EditText nick;
	private TextView age;
	public static TextView pifu;
	/**
	 * Null until the age dialog or the checklist test sets it; while null it blocks both leaving
	 * the screen and submitting.
	 */
	private String ageTitle;
	
	// Layouts shown during the tests
	private LinearLayout age_layout;
	public static LinearLayout fuzhi_layout;
	
	// Container for the checkbox list
	private LinearLayout root_layout;
	public LinearLayout add_layout;
	
		/**
		 * Checklist entries, one checkbox each; the 16 entries are also the highest count the test
		 * can reach.
		 */
		private String[] list = { "1\u3001\u76ae\u80a4\u65e0\u5149\u6cfd,\u7c97\u7cd9.",
			"2\u3001\u539f\u6765\u6709\u96c0\u6591,\u73ed\u75d5\u989c\u8272\u52a0\u6df1\uff0c\u6570\u91cf\u6216\u9762\u79ef\u52a0\u5927.",
			"3\u3001\u808c\u8089\u677e\u9a70,\u98a7\u9aa8\u589e\u9ad8,\u5634\u89d2\u4e0b\u5782\u3002",
			"4\u3001\u808c\u80a4\u8106\u5f31,\u9047\u51b7\u70ed\u523a\u6fc0\u4f1a\u53d1\u7ea2 ,\u75bc\u75db ,\u751a\u81f3\u8131\u5c51.",
			"5\u3001\u51fa\u73b0\u53cc\u4e0b\u5df4.", "6\u3001\u9888\u90e8\u51fa\u73b0\u76b1\u7eb9.",
			"7\u3001\u9762\u90e8\u6bdb\u5b54\u53d8\u7c97,\u7279\u522b\u662f\u9f3b\u5c16\u9f3b\u7ffc.",
			"8\u3001\u9762\u8272\u6697\u6de1\u3001\u53d1\u9ec4\u3001\u4f11\u606f\u540e\u4e5f\u96be\u4ee5\u6062\u590d.",
			"9\u3001\u773c\u548c\u5634\u89d2\u51fa\u73b0\u7ec6\u5c0f\u76b1\u7eb9\u3001\u7b11\u65f6\u66f4\u4e3a\u660e\u663e.",
			"10\u3001\u51fa\u73b0\u773c\u888b.", "11\u3001\u51fa\u73b0\u9ed1\u773c\u5708.",
			"12\u3001\u6d17\u9762\u540e\u76ae\u80a4\u6709\u7d27\u7ef7\u611f,\u9760\u6d82\u4e73\u6db2\u624d\u80fd\u8212\u7f13.",
			"13\u3001\u9762\u90e8\u84b8\u53d1\u6c34\u5206\u8f83\u5feb,\u4e73\u6db2\u4e5f\u4e0d\u591f\u6ecb\u6da6.",
			"14\u3001\u5e73\u65f6\u65e0\u4fdd\u517b\u4e60\u60ef,\u4e5f\u4e0d\u505a\u9762\u819c.",
			"15\u3001\u7ecf\u5e38\u505a\u201c\u84b8\u9762\u201d.",
			"16\u3001\u4e0d\u6613\u4e0a\u5986,\u6613\u8131\u5986." };
	
		/**
		 * Number of boxes checked right now, kept by each box's change listener: it goes up on
		 * check and down on uncheck, so it stays between 0 and list.length.
		 */
		private int count = 0;
		
		/**
		 * Result text shown under ageTitle after the checklist test; only the submit handler
		 * writes it.
		 */
		String show_age_content = "";
		private String[] ageOptions = null;
		/**
		 * Static, so once a skin type is chosen it stays non-null in later instances of this
		 * screen and passes the checks in the back handler and post().
		 */
		public static String fuzhiValue;
		private String[] skinOptions = null;

		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setinformation);
		
		fuzhi_layout = (LinearLayout) findViewById(R.id.fuzhi_layout);
		// Swallow clicks so they do not reach the views underneath
		fuzhi_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		age_layout = (LinearLayout) findViewById(R.id.age_layout);

		nick = (EditText) findViewById(R.id.nick);
		age = (TextView) findViewById(R.id.age);
		pifu = (TextView) findViewById(R.id.pifu);
		root_layout = (LinearLayout) findViewById(R.id.layout);
		// The dialog's item index maps straight into this array, so its order is the order shown
		// to the user.
		ageOptions = new String[]{ "17\u5c81\u4ee5\u4e0b", "17-20\u5c81", "20-24\u5c81", "25-30\u5c81", "30-35\u5c81" , "35\u5c81\u4ee5\u4e0a" };
		
		age.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SetInformation.this)
				.setTitle("\u8bf7\u9009\u62e9\u60a8\u7684\u80a4\u8d28")
				.setItems(ageOptions, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen band is both shown and stored as ageTitle, which is the value
						// post() sends as age.
						age.setText(ageOptions[which]);
						ageTitle = ageOptions[which];
					}
				})
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
				
			}
		});
		
		skinOptions = new String[]{ "\u5e72\u6027\u808c\u80a4", "\u6cb9\u6027\u808c\u80a4", "\u6df7\u5408\u6027\u808c\u80a4", "\u4e2d\u6027\u808c\u80a4","\u654f\u611f\u6027\u808c\u80a4" };
		pifu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SetInformation.this)
				.setTitle("\u8bf7\u9009\u62e9\u80a4\u8d28")
				.setItems(skinOptions, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pifu.setText(skinOptions[which]);
						// Writes the static field, so the choice stays set after this dialog and
						// this activity are gone.
						fuzhiValue = skinOptions[which];
					}
				})
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
				
			}
		});

		// Add the checkboxes dynamically
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				UnitUtil.dpToPx(this, 21));
		// These margins are in raw pixels, while the row height above is converted from dp.
		param.topMargin = 5;
		param.bottomMargin = 5;
		param.leftMargin = 5;
		param.rightMargin = 5;
		// One-pixel-high row with a line background, used as the divider after each checkbox.
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		param2.topMargin = 8;
		param2.bottomMargin = 8;

		for (int i = 0; i < list.length; i++) {
			LinearLayout item_layout = new LinearLayout(SetInformation.this);
			item_layout.setLayoutParams(param2);
			item_layout.setBackgroundResource(R.drawable.setting_long_line);
			CheckBox ck = new CheckBox(SetInformation.this);
			ck.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			ck.setButtonDrawable(R.drawable.checkbox_selector);
			// Each box's id is its index in list, from 0 to 15.
			ck.setId(i);
			ck.setText(list[i]);
			ck.setTextColor(Color.parseColor("#606366"));
			ck.setLayoutParams(param);
			ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The submit handler reads only this running total and never reads the boxes
					// themselves.
					if (isChecked) {
						count++;
					} else {
						count--;
					}
				}
			});

			// Each entry is added as a checkbox followed by its divider row, in list order.
			root_layout.addView(ck);
			root_layout.addView(item_layout);

		}

		findViewById(R.id.tijiao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With nothing checked the test gives no result and leaves ageTitle as it was.
				if (count == 0) {
					Toast.makeText(SetInformation.this, "\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9.",
							Toast.LENGTH_SHORT).show();
				} else {
					// Map the number of checked items to a skin age
					if (count <= 2) {
						// Zero was handled above, so only 1 or 2 checked boxes land here.
						ageTitle = "24\u5c81\u4ee5\u4e0b";
						show_age_content = "\u65b0\u9648\u4ee3\u8c22\u53ca\u4fee\u590d\u80fd\u529b\u975e\u5e38\u7406\u60f3\uff0c\u5373\u4f7f\u51fa\u73b0\u4e00\u4e9b\u5c0f\u6bdb\u75c5\uff0c\u4e5f\u80fd\u8fc5\u901f\u4fee\u590d\u3002";
					} else if (count >= 3 && count <= 8) {
						// For example, 5 checked boxes fall in this 3 to 8 band.
						ageTitle = "25-30\u5c81";
						show_age_content = "\u4f60\u7684\u76ae\u80a4\u5df2\u5f00\u59cb\u8d70\u4e0b\u5761\u8def\uff0c\u76ae\u80a4\u6c34\u5206\u9010\u6e10\u51cf\u5c11\uff0c\u5bb9\u6613\u51fa\u73b0\u4e00\u4e9b\u5c0f\u95ee\u9898\uff0c\u4f46\u76ae\u80a4\u672c\u8eab\u4ecd\u6709\u8f83\u5f3a\u7684\u62b5\u6297\u529b\uff0c\u5f39\u6027\u8fd8\u4e0d\u9519\u3002";
					} else if (count >= 9 && count <= 12) {
						ageTitle = "30-35\u5c81";
						show_age_content = "\u4f60\u7684\u808c\u80a4\u5f39\u6027\u548c\u4fdd\u6e7f\u6027\u5df2\u660e\u663e\u8870\u9000\uff0c\u7531\u4e8e\u7ed3\u5a5a\u3001\u751f\u80b2\u7684\u5f71\u54cd\u5f15\u8d77\u5185\u5206\u6ccc\u7684\u53d8\u574f\uff0c\u6fc0\u7d20\u5206\u6ccc\u5bb9\u6613\u7d0a\u4e71\uff0c\u76ae\u80a4\u6613\u51fa\u73b0\u76b1\u7eb9\u3001\u9ed1\u6591\u7b49\u73b0\u3002";
					} else if (count > 12) {
						// Covers 13 to 16; 16 is the most, because list has 16 entries.
						ageTitle = "35\u5c81\u4ee5\u4e0a";
						show_age_content = "\u4f60\u7684\u76ae\u80a4\u5df2\u7ecf\u8fdb\u5165\u8870\u8001\u7684\u9636\u6bb5\uff0c\u6240\u4ee5\uff0c\u7279\u522b\u8981\u6ce8\u610f\u5e73\u65f6\u7684\u76ae\u80a4\u4fdd\u517b\uff0c\u5efa\u8bae\u7528\u4e00\u4e9b\u542b\u6709\u7ef4\u751f\u7d20E\u7b49\u7ef4\u751f\u7d20\u6216\u5176\u4ed6\u7279\u6b8a\u8425\u517b\u6210\u5206\u7684\u6ecb\u6da6\u5316\u5986\u54c1\uff0c\u540c\u65f6\u66f4\u8981\u6ce8\u610f\u5b9a\u671f\u505a\u4e00\u6b21\u6574\u4e2a\u7684\u76ae\u80a4\u62a4\u7406\u3002";
					}

					// The test result replaces any band picked earlier in the age dialog, and this
					// is the value post() will send.
					age.setText(ageTitle);
					// Closes the test panel and shows the result panel in its place.
					age_layout.setVisibility(View.GONE);

					final LinearLayout setting_result_layout = (LinearLayout) findViewById(R.id.setting_result_layout);

					TextView setting_result_title = (TextView) findViewById(R.id.setting_result_title);

					TextView setting_result_content = (TextView) findViewById(R.id.setting_result_content);
									
					setting_result_title.setText(ageTitle);
					setting_result_content.setText(show_age_content);
					setting_result_layout.setVisibility(View.VISIBLE);

					Button setting_test_know = (Button) findViewById(R.id.setting_test_know);
					// Each successful submit sets a new listener that replaces the old one; it
					// only hides the result panel.
					setting_test_know.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setting_result_layout.setVisibility(View.GONE);
						}
					});

				}
			}
		});

		findViewById(R.id.setinforation_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// All three values must be present to leave. Otherwise a toast names the
						// first missing one, checked in the order nickname, age, skin type.
						if (!nick.getText().toString().equals("") && (ageTitle != null) && (fuzhiValue != null)) {
							finish();
						}else if(nick.getText().toString().equals("")){
							Toast.makeText(SetInformation.this, "\u8bf7\u586b\u5199\u7528\u6237\u540d.",
									Toast.LENGTH_SHORT).show();
						}else if(ageTitle == null){
							Toast.makeText(SetInformation.this, "\u8bf7\u586b\u5199\u808c\u80a4\u5e74\u9f84.",
									Toast.LENGTH_SHORT).show();
						}else if(fuzhiValue == null){
							Toast.makeText(SetInformation.this, "\u8bf7\u9009\u62e9\u80a4\u8d28\u7c7b\u578b.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		findViewById(R.id.back_age).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				age_layout.setVisibility(View.GONE);
			}
		});
		
		findViewById(R.id.back_fuzhi).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fuzhi_layout.setVisibility(View.GONE);
			}
		});
		
		// Prefills the nickname from the signed-in user; with no user the field stays empty, and
		// submitting is blocked until a name is typed.
		if(Login.user != null){
			nick.setText(Login.user.getUsername());
		}
		
		add_layout = (LinearLayout) findViewById(R.id.add_layout);
		
		// The view gets this activity as its context and is placed inside add_layout.
		FirstTest test = new FirstTest(this);
		add_layout.addView(test);
		
		findViewById(R.id.fuzhi_test).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs an analytics event, then shows the skin-type panel and hides the keyboard
				// so it does not cover the panel.
				MobclickAgent.onEvent(SetInformation.this, "skin_age_nature_count");
				fuzhi_layout.setVisibility(View.VISIBLE);
				hideSoftInput();
			}
		});
		
		
		
		findViewById(R.id.age_test).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SetInformation.this, "skin_age_testing_count");
				// Same pattern for the age test panel, with its own event name.
				age_layout.setVisibility(View.VISIBLE);
				hideSoftInput();
			}
		});
		
		findViewById(R.id.set_queding).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SetInformation.this, "modify_done_count");
				// All checks happen inside post(), so this handler only logs the event and hands
				// off.
				post();
			}
		});
		
	}
		

	/**
	 * Set on every hideSoftInput call, so it stays null until the first one.
	 */
	InputMethodManager imm ;
	
    private void hideSoftInput(){
    	imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Uses the nickname field's window token; HIDE_NOT_ALWAYS leaves the keyboard open if the
    	// user forced it open.
    	imm.hideSoftInputFromWindow(nick.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }	
	
	private void post(){
		// Uses the same three checks as the back handler; the request goes out only when the
		// nickname is non-empty and both ageTitle and fuzhiValue are set.
		if (!nick.getText().toString().equals("") && (ageTitle != null) && (fuzhiValue != null)) {
			
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("username", nick.getText().toString());
			params.put("age", ageTitle);
			params.put("skin",fuzhiValue);
			
			// The callback runs when the async task finishes; a random UUID is passed as the
			// request key, so each submit gets its own key.
			JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
				
				@Override
				public void jsonDataAsyncTaskFinish(String content, String key) {
					
					// A null response is ignored with no toast, so the user gets no feedback in
					// that case.
					if (content!=null) {
						JSONObject Msgobj;
						try {
							Msgobj = new JSONObject(content);
							// getString throws JSONException if status is missing, and the catch
							// below only prints it.
							String status = Msgobj.getString("status");
							// Only the string "0" counts as success; any other status shows the
							// failure toast and keeps this screen open.
							if ("0".equals(status)) {
								Toast.makeText(SetInformation.this, "\u8bbe\u7f6e\u4e2a\u4eba\u4fe1\u606f\u6210\u529f.", Toast.LENGTH_SHORT).show();
								
								// The signed-in user, if any, is updated only after the server accepts the
								// change, so it matches what was saved.
								if (Login.user != null) {
									Login.user.setUsername(nick.getText().toString());
									Login.user.setSkin_age(ageTitle);
									Login.user.setSkin_type(fuzhiValue);
								}
								
								// After success the screen opens FirstLoginActivity and finishes
								// itself, so going back does not return here.
								Intent intent = new Intent(SetInformation.this, FirstLoginActivity.class);
								startActivity(intent);
								
								finish();
								
								
							}else {
								Toast.makeText(SetInformation.this, "\u8bbe\u7f6e\u4e2a\u4eba\u4fe1\u606f\u5931\u8d25.", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			}, "http://qa.example/mobile/update_profile", params, UUID.randomUUID().toString());
		}else if(nick.getText().toString().equals("")){
			// These toasts follow the back handler's order: nickname first, then age, then skin
			// type.
			Toast.makeText(this, "\u8bf7\u586b\u5199\u7528\u6237\u540d.",
					Toast.LENGTH_SHORT).show();
		}else if(ageTitle == null){
			Toast.makeText(this, "\u8bf7\u586b\u5199\u808c\u80a4\u5e74\u9f84.",
					Toast.LENGTH_SHORT).show();
		}else if(fuzhiValue == null){
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u80a4\u8d28\u7c7b\u578b.",
					Toast.LENGTH_SHORT).show();
		}
	
	}
	
}
