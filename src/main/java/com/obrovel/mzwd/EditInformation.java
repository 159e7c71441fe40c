/*
 * Profile editing screen for nickname, job, region, skin age and skin type. onCreate fills the
 * fields from Login.user, then wires list pickers for each value, builds the 16-statement skin-age
 * quiz, and adds a FirstTest view into the skin-type test panel. Skin type lives in the static
 * SetInformation.fuzhiValue and is shown through SetInformation.pifu, so the picker, the test and
 * post all share that one value. post sends every field and, on status "0", copies them into
 * Login.user and the home page name before returning RESULT_OK. The Back key first closes
 * whichever overlay panel is open before leaving.
 */
package com.obrovel.mzwd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.UnitUtil;

import com.obrovel.mzwd.frame.HomeFragment;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.view.FirstTest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人资料:昵称、职业、地区、肌肤年龄、肤质。肌肤年龄和肤质可以通过测试得出。
 * 与SetInformation相同,肤质测试(FirstTest...Five_Test)把结果写到SetInformation.pifu和SetInformation.fuzhiValue,
 * 所以本页打开时让SetInformation.pifu指向本页的肤质。
 */
public class EditInformation extends BaseActivity {

	/**
	 * 本页显示期间为true,肤质测试据此关闭本页的测试面板
	 */
	public static boolean isEditInforation = false;
	/**
	 * 肤质测试面板
	 */
	public static LinearLayout fuzhi_layout;

	private EditText mynick;
	private TextView my_job, my_zone, my_age, my_skin;
	// 肌肤年龄测试面板
	private LinearLayout age_layout;
	// 测试题的复选框列表
	private LinearLayout edit_layout;

	/**
	 * This stays null unless the user has a skin age, picks one or finishes the quiz; post sends
	 * null as "".
	 */
	private String ageTitle;
	private String job;
	private String province;
	private String city;

	/**
	 * Each of the 16 statements becomes one CheckBox whose id is its index 0..15, and only the
	 * number of checked boxes is used.
	 */
	private String[] list = { "1、皮肤无光泽,粗糙.", "2、原来有雀斑,班痕颜色加深，数量或面积加大.",
			"3、肌肉松驰,颧骨增高,嘴角下垂。", "4、肌肤脆弱,遇冷热刺激会发红 ,疼痛 ,甚至脱屑.", "5、出现双下巴.",
			"6、颈部出现皱纹.", "7、面部毛孔变粗,特别是鼻尖鼻翼.", "8、面色暗淡、发黄、休息后也难以恢复.",
			"9、眼和嘴角出现细小皱纹、笑时更为明显.", "10、出现眼袋.", "11、出现黑眼圈.",
			"12、洗面后皮肤有紧绷感,靠涂乳液才能舒缓.", "13、面部蒸发水分较快,乳液也不够滋润.",
			"14、平时无保养习惯,也不做面膜.", "15、经常做“蒸面”.", "16、不易上妆,易脱妆." };
	/**
	 * These are the picker's labels; the quiz writes its own labels into the same ageTitle field.
	 */
	private String[] ages = { "17岁以下", "17-20岁", "20-24岁", "25-30岁", "30-35岁", "35岁以上" };
	private String[] skins = { "干性肌肤", "油性肌肤", "混合性肌肤", "中性肌肤", "敏感性肌肤" };
	private String[] jobs = { "学生", "白领", "公务员", "自由职业", "全职太太", "其他" };

	/**
	 * 勾选的题数
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editinformation);
		// The flag is set when the screen is created and cleared again in onDestroy.
		isEditInforation = true;

		// This static reference is overwritten by each new instance and is not cleared in
		// onDestroy.
		fuzhi_layout = (LinearLayout) findViewById(R.id.edit_fuzhi_layout);
		// 拦截点击,不传到下面的界面
		fuzhi_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The empty listener on the quiz panel keeps taps from falling through to the form
		// underneath, the same as for the skin panel.
		age_layout = (LinearLayout) findViewById(R.id.edit_age_layout);
		age_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mynick = (EditText) findViewById(R.id.mynick);
		my_job = (TextView) findViewById(R.id.my_job);
		my_zone = (TextView) findViewById(R.id.my_zone);
		my_age = (TextView) findViewById(R.id.my_age);
		my_skin = (TextView) findViewById(R.id.my_skin);
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);

		// 肤质测试的结果写到这两个静态字段
		SetInformation.pifu = my_skin;
		// The value is cleared first so a skin type left over from another screen is not shown or
		// sent when the user has none.
		SetInformation.fuzhiValue = null;

		// Without Login.user every field stays null, and the views below show empty text.
		if (Login.user != null) {
			mynick.setText(Login.user.getUsername());
			job = Login.user.getJob();
			province = Login.user.getProvince();
			city = Login.user.getCity();
			if (!TextUtils.isEmpty(Login.user.getSkin_age())) {
				ageTitle = Login.user.getSkin_age();
			}
			if (!TextUtils.isEmpty(Login.user.getSkin_type())) {
				SetInformation.fuzhiValue = Login.user.getSkin_type();
			}
		}
		my_job.setText(job);
		showZone();
		my_age.setText(ageTitle);
		my_skin.setText(SetInformation.fuzhiValue);

		my_job.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditInformation.this).setTitle("请选择您的职业")
						.setItems(jobs, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The index which is between 0 and 5 and selects from jobs;
								// cancelling the dialog leaves job unchanged.
								job = jobs[which];
								my_job.setText(job);
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		// 先选省份,再选城市
		my_zone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditInformation.this).setTitle("请选择省份")
						.setItems(AddressData.PROVINCES, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								// The province index which is final so the city dialog can index
								// CITIES[which]. Both values are stored only when a city is
								// picked, so cancelling the second dialog keeps the old region.
								new AlertDialog.Builder(EditInformation.this).setTitle("请选择城市")
										.setItems(AddressData.CITIES[which], new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int index) {
												province = AddressData.PROVINCES[which];
												city = AddressData.CITIES[which][index];
												showZone();
											}
										}).setNegativeButton("取消", null).show();
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		my_age.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditInformation.this).setTitle("请选择您的肌肤年龄")
						.setItems(ages, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ageTitle = ages[which];
								my_age.setText(ageTitle);
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		my_skin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditInformation.this).setTitle("请选择肤质")
						.setItems(skins, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Writing the shared static makes post send the picked type, the
								// same way a test result would be sent.
								SetInformation.fuzhiValue = skins[which];
								my_skin.setText(skins[which]);
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		// 肌肤年龄测试题,与SetInformation相同
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				UnitUtil.dpToPx(this, 21));
		// The row height is converted from 21 dp, while these margins are raw pixels.
		param.topMargin = 5;
		param.bottomMargin = 5;
		param.leftMargin = 5;
		param.rightMargin = 5;
		// Each divider row is 1 px high and drawn by its background line.
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		param2.topMargin = 8;
		param2.bottomMargin = 8;
		for (int i = 0; i < list.length; i++) {
			LinearLayout item_layout = new LinearLayout(this);
			item_layout.setLayoutParams(param2);
			item_layout.setBackgroundResource(R.drawable.setting_long_line);
			CheckBox ck = new CheckBox(this);
			ck.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			ck.setButtonDrawable(R.drawable.checkbox_selector);
			// The ids created in code are 0..15, one per statement.
			ck.setId(i);
			ck.setText(list[i]);
			ck.setTextColor(Color.parseColor("#606366"));
			ck.setLayoutParams(param);
			ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// count tracks how many boxes are checked, so it stays between 0 and 16.
					if (isChecked) {
						count++;
					} else {
						count--;
					}
				}
			});
			edit_layout.addView(ck);
			edit_layout.addView(item_layout);
		}

		findViewById(R.id.edit_tijiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (count == 0) {
					Toast.makeText(EditInformation.this, "您还没有选择.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Thresholds are 1–2 checked → "24岁以下", 3–8 → "25-30岁", 9–12 → "30-35岁", 13–16 →
				// "35岁以上"; for example 5 checked gives "25-30岁".
				String content;
				// 按勾选的题数得出肌肤年龄
				if (count <= 2) {
					ageTitle = "24岁以下";
					content = "新陈代谢及修复能力非常理想，即使出现一些小毛病，也能迅速修复。";
				} else if (count <= 8) {
					ageTitle = "25-30岁";
					content = "你的皮肤已开始走下坡路，皮肤水分逐渐减少，容易出现一些小问题，但皮肤本身仍有较强的抵抗力，弹性还不错。";
				} else if (count <= 12) {
					ageTitle = "30-35岁";
					content = "你的肌肤弹性和保湿性已明显衰退，由于结婚、生育的影响引起内分泌的变坏，激素分泌容易紊乱，皮肤易出现皱纹、黑斑等现。";
				} else {
					ageTitle = "35岁以上";
					content = "你的皮肤已经进入衰老的阶段，所以，特别要注意平时的皮肤保养，建议用一些含有维生素E等维生素或其他特殊营养成分的滋润化妆品，同时更要注意定期做一次整个的皮肤护理。";
				}
				// The quiz panel closes and the result overlay opens, while the boxes stay
				// checked, so reopening the quiz keeps the earlier count.
				my_age.setText(ageTitle);
				age_layout.setVisibility(View.GONE);

				((TextView) findViewById(R.id.edit_result_title)).setText(ageTitle);
				((TextView) findViewById(R.id.edit_result_content)).setText(content);
				findViewById(R.id.edit_result_layout).setVisibility(View.VISIBLE);
			}
		});

		// The acknowledge button and the back button on the result overlay both just hide it.
		View.OnClickListener hideResult = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.edit_result_layout).setVisibility(View.GONE);
			}
		};
		findViewById(R.id.edit_test_know).setOnClickListener(hideResult);
		findViewById(R.id.edit_age_back).setOnClickListener(hideResult);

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

		LinearLayout edit_add_layout = (LinearLayout) findViewById(R.id.edit_add_layout);
		// The FirstTest view is added once per screen, inside the skin test panel's container.
		edit_add_layout.addView(new FirstTest(this));

		findViewById(R.id.edit_skin_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An analytics event is counted each time the skin-type test is opened.
				MobclickAgent.onEvent(EditInformation.this, "skin_age_nature_count");
				fuzhi_layout.setVisibility(View.VISIBLE);
				// The keyboard is hidden because the panel covers the nickname field.
				hideSoftInput();
			}
		});

		findViewById(R.id.edit_age_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(EditInformation.this, "skin_age_testing_count");
				age_layout.setVisibility(View.VISIBLE);
				hideSoftInput();
			}
		});

		findViewById(R.id.edit_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		findViewById(R.id.edit_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(EditInformation.this, "modify_done_count");
				post();
			}
		});
	}

	/**
	 * Builds the region as province, then a space and the city, and drops the city when it is
	 * empty or equal to the province; for example "北京" and "北京" give "北京".
	 */
	private void showZone() {
		StringBuilder zone = new StringBuilder();
		if (!TextUtils.isEmpty(province)) {
			zone.append(province);
		}
		if (!TextUtils.isEmpty(city) && !city.equals(province)) {
			zone.append(" ").append(city);
		}
		my_zone.setText(zone.toString().trim());
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mynick.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 保存资料,成功后返回RESULT_OK,HomeFragment据此重新加载
	 */
	private void post() {
		// The nickname is trimmed and rejected when empty, before the network check.
		final String nick = mynick.getText().toString().trim();
		if (nick.equals("")) {
			Toast.makeText(this, "请填写用户名.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!MZApplictation.netWork) {
			Toast.makeText(this, "网络不给力！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The skin value is captured once, so the callback stores exactly the value that was sent
		// even if the static changes meanwhile.
		final String skin = SetInformation.fuzhiValue;
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", nick);
		// Null fields are sent as empty strings, so every key is always present in the request.
		params.put("age", ageTitle == null ? "" : ageTitle);
		params.put("skin", skin == null ? "" : skin);
		params.put("job", job == null ? "" : job);
		params.put("province", province == null ? "" : province);
		params.put("city", city == null ? "" : city);

		Util.showProgressDialog(this, null, "正在保存...");
		JsonDataAsyncTask.getInstance().post(new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				Util.dismissDialog();
				if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if ("0".equals(jsonObject.optString("status"))) {
							Toast.makeText(EditInformation.this, "修改个人信息成功.", Toast.LENGTH_SHORT).show();
							// The local user model changes only after the server accepts the
							// update; a failure leaves it as it was.
							if (Login.user != null) {
								Login.user.setUsername(nick);
								Login.user.setSkin_age(ageTitle);
								Login.user.setSkin_type(skin);
								Login.user.setJob(job);
								Login.user.setProvince(province);
								Login.user.setCity(city);
							}
							// The home name view is static and may be null when HomeFragment has
							// not built its view.
							if (HomeFragment.home_user_name != null) {
								HomeFragment.home_user_name.setText(nick);
							}
							// RESULT_OK tells the caller to reload the profile.
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
						} else {
							Toast.makeText(EditInformation.this, "修改个人信息失败." + jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(EditInformation.this, "修改个人信息失败.", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(EditInformation.this, "修改个人信息失败.", Toast.LENGTH_SHORT).show();
				}
			}
		}, "http://qa.example/mobile/update_profile", params, UUID.randomUUID().toString());
	}

	private void back() {
		// RESULT_CANCELED lets the caller skip reloading.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the result overlay, then the skin test panel, then the quiz panel, and only
		// leaves the screen when none of them is visible.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 先关闭打开的测试面板
			if (findViewById(R.id.edit_result_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.edit_result_layout).setVisibility(View.GONE);
			} else if (fuzhi_layout.getVisibility() == View.VISIBLE) {
				fuzhi_layout.setVisibility(View.GONE);
			} else if (age_layout.getVisibility() == View.VISIBLE) {
				age_layout.setVisibility(View.GONE);
			} else {
				back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Only the flag is reset; fuzhi_layout keeps pointing at this screen's panel.
		isEditInforation = false;
		super.onDestroy();
	}
}
