/*
 * Collects a delivery address and submits it for the item identified by the intent's id, with the
 * request sequence chosen by the intent's type. On start it prefills the fields from a saved
 * address. Tapping the district field opens a popup with three linked wheels whose choices are
 * joined as "province-city-county". The submit button checks the fields; types 2 and 3 then post
 * the address directly, while type 1 first sends an exchange request and posts using the id it
 * returns. submitAddress sets isSuccess and resultCode from the response, and back hands
 * resultCode to the caller before finishing.
 */
package com.obrovel.mzwd;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.async.JsonDataAsyncTask;
import cn.hers.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.hers.android.constant.utils.HttpUtil;

import com.obrovel.mzwd.adapters.AbstractWheelTextAdapter;
import com.obrovel.mzwd.adapters.ArrayWheelAdapter;
import com.obrovel.mzwd.util.Util;
import com.obrovel.mzwd.widget.OnWheelChangedListener;
import com.obrovel.mzwd.widget.OnWheelScrollListener;
import com.obrovel.mzwd.widget.WheelView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PopActivity extends BaseActivity {

	private RelativeLayout test_pop_layout;
	private TextView districtView;
	private Button button_ok;

	private EditText recipient, tel_phone_num, detail_address, postcode;

	// 是否滑动
	private boolean scrolling = false;
	private int width;
	private int height;

	/**
	 * Read from the intent: 1 runs exchange before posting, 2 posts with a progress dialog, and 3
	 * posts directly and also reveals the status image.
	 */
	private int type;
	private String id;
	private boolean isSuccess;
	private ImageView statusImage;
	public static final String PARAM_NAME_TYPE = "param_name_type";
	public static final String PARAM_NAME_ID = "param_name_id";
	private final String TAG = "======PopActivity===";
	public static final String GOODS_PIC_URL = "goodsPicUrl";
	public static final String GOODS_NAME = "goodsName";
	private Intent intent;
	/**
	 * Stays 0 until a submit response parses as JSON; back passes it to setResult.
	 */
	private int resultCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop);

		// Kept so that back can return the launching intent along with the result code.
		intent = getIntent();
		type = intent.getIntExtra(PARAM_NAME_TYPE, 0);
		id = intent.getStringExtra(PARAM_NAME_ID);

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		// Fixed at 800 rather than measured; the popup gets half of it and is shown offset by it.
		height = 800;

		test_pop_layout = (RelativeLayout) findViewById(R.id.test_pop_layout);

		districtView = (TextView) findViewById(R.id.tpop2_tv);
		districtView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final PopupWindow popupWindow = makePopupWindow(PopActivity.this);

				int[] location = new int[2];
				test_pop_layout.getLocationOnScreen(location);

				popupWindow.showAtLocation(test_pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						-height);
				// Hides the keyboard opened for the recipient field so that it does not cover the
				// wheels.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(recipient.getWindowToken(), 0);
			}

		});

		recipient = (EditText) findViewById(R.id.recipients);
		tel_phone_num = (EditText) findViewById(R.id.tel_phone_num);
		detail_address = (EditText) findViewById(R.id.detail_address);
		postcode = (EditText) findViewById(R.id.postcode);

		if (type == 3) {
			statusImage = (ImageView) findViewById(R.id.status_iamge);
			statusImage.setVisibility(View.VISIBLE);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(recipient, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);

		loadAddress();

		findViewById(R.id.address_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		findViewById(R.id.address_post).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// All five fields must be non-empty, and then the phone number must be
						// exactly 11 characters; either failure shows a toast and sends nothing.
						if (recipient.getText().toString().equals("")
								|| tel_phone_num.getText().toString().equals("")
								|| districtView.getText().toString().equals("")
								|| detail_address.getText().toString().equals("")
								|| postcode.getText().toString().equals("")) {
							Toast.makeText(PopActivity.this, "请填写正确信息",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (tel_phone_num.getText().length() != 11) {
							Toast.makeText(PopActivity.this, "手机号码长度错误",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (type == 2) {
							Util.showProgressDialog(
									PopActivity.this, null, null);
							submitAddress(id);
						} else if (type == 1) {
							exchange(id);
						} else if (type == 3) {
							applyTrial(id);
						}

					}
				});
	}

	private void loadAddress() {
		JsonDataAsyncTask
				.getInstance()
				.get(new JsonDataAsyncTaskCallback() {

					@Override
					public void jsonDataAsyncTaskFinish(String result, String key) {
						// A null result leaves the fields empty. getString throws on a missing
						// key, so the fields after the first missing one stay unset.
						if (null != result) {
							try {
								JSONObject json = new JSONObject(result);
								recipient.setText(json.getString("receiver")
										+ "");
								tel_phone_num.setText(json.getString("mobile")
										+ "");
								districtView.setText(json.getString("district") + "");
								detail_address.setText(json.getString("address")
										+ "");
								postcode.setText(json.getString("zipcode") + "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, "http://qa.example/mobile/get_address", null,
						UUID.randomUUID().toString());
	}

	private PopupWindow makePopupWindow(Context context) {
		final PopupWindow window = new PopupWindow(context);
		View view = LayoutInflater.from(this).inflate(R.layout.cities_layout,
				null);
		window.setContentView(view);

		final WheelView country = (WheelView) view.findViewById(R.id.country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		// CITIES is indexed by province, and COUNTIES by province and then city, matching the
		// wheel positions.
		final String cities[][] = AddressData.CITIES;
		final String counties[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) view.findViewById(R.id.city);
		city.setVisibleItems(0);

		country.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// While any wheel is being dragged, changes are ignored; onScrollingFinished
				// rebuilds the child wheel once, from the final index.
				if (!scrolling) {
					updateCities(city, cities, newValue);
				}
			}
		});

		country.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(city, cities, country.getCurrentItem());
			}
		});
		final WheelView county = (WheelView) view.findViewById(R.id.ccity);
		county.setVisibleItems(0);
		// A city change rebuilds the county wheel for the current province and the new city.
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateCounties(county, counties, country.getCurrentItem(),
							newValue);
				}
			}
		});

		city.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCounties(county, counties, country.getCurrentItem(),
						city.getCurrentItem());
			}
		});
		county.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});

		// The city and county wheels get adapters only through updateCities and updateCounties,
		// which the listeners above call.
		country.setCurrentItem(1);

		view.findViewById(R.id.chose_canle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						window.dismiss();

					}
				});

		button_ok = (Button) view.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For wheel indexes 1, 2 and 0 this writes
				// PROVINCES[1]-CITIES[1][2]-COUNTIES[1][2][0].
				districtView.setText(AddressData.PROVINCES[country.getCurrentItem()]
						+ "-"
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ "-"
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][county.getCurrentItem()]);
				window.dismiss();

			}
		});

		// Screen width by 400 pixels. Being focusable and outside-touchable lets a tap outside
		// dismiss it.
		window.setWidth(width);
		window.setHeight(height / 2);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

	/**
	 * 市的滚轮
	 * 
	 * @param city
	 * @param cities
	 * @param new_value
	 */
	private void updateCities(WheelView city, String cities[][], int new_value) {
		// Replaces the city adapter with the chosen province's cities and centres the selection;
		// for example, 5 cities select index 2.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[new_value]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(cities[new_value].length / 2);
	}

	/**
	 * 区的滚轮
	 * 
	 * @param city
	 * @param cities
	 * @param new_value
	 * @param new_value2
	 */
	private void updateCounties(WheelView city, String cities[][][],
			int new_value, int new_value2) {
		// Same as updateCities, one level down; for example, 4 counties under the chosen city
		// select index 2.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[new_value][new_value2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(cities[new_value][new_value2].length / 2);
	}

	/**
	 * Adapter for countries
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		// Countries names
		private String countries[] = AddressData.PROVINCES;

		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			// Each row inflates country_layout, and the province name goes into its country_name
			// view.
			super(context, R.layout.country_layout, 0);

			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}

	private void exchange(String id) {
		JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String result, String key) {
				if (null != result) {
					try {
						JSONObject json = new JSONObject(result);
						// Status 0 lets the address post go ahead using the id from the response
						// rather than the original one. Any other status shows the server's error
						// and leaves the screen. A null result changes nothing.
						if (json.optInt("status") == 0) {
							String id = json.optString("id");
							Util.showProgressDialog(
									PopActivity.this, null, null);
							submitAddress(id);
						} else {
							Util.dismissDialog();
							Toast.makeText(PopActivity.this,
									json.optString("error"), Toast.LENGTH_SHORT)
									.show();
							back();
						}
					} catch (JSONException e) {
						Util.dismissDialog();
						back();
						e.printStackTrace();
					}
				}
			}
		}, "http://qa.example/mobile/exchange?id=" + id, null, UUID
				.randomUUID().toString());
	}

	private void applyTrial(String id) {
		// Posts straight away, without the progress dialog that type 2 shows.
		submitAddress(id);
	}

	private void submitAddress(final String id) {
		new AsyncTask<Void, Void, Drawable>() {

			@Override
			protected Drawable doInBackground(Void... params) {
				// Sends the type, the id and the five field values as form parameters; a "status"
				// of "0" in the reply counts as success.
				Map<String, String> map = new HashMap<String, String>();
				String addressUrl = "http://qa.example/mobile/address";
				map.put("type", type + "");
				map.put("id", id);
				map.put("receiver", recipient.getText() + "");
				map.put("mobile", tel_phone_num.getText() + "");
				map.put("district", districtView.getText() + "");
				map.put("address", detail_address.getText() + "");
				map.put("zipcode", postcode.getText() + "");

				String json = HttpUtil.post(addressUrl, map,null);
				Log.e(TAG, "applyTrial_address" + json + "");

				try {
					JSONObject response = new JSONObject(json);
					String status = response.getString("status");
					if ("0".equals(status)) {
						PopActivity.this.isSuccess = true;
					} else {
						PopActivity.this.isSuccess = false;
					}
					// Set whenever the reply parses, whether or not it succeeded; a parse failure
					// leaves isSuccess and resultCode unchanged.
					resultCode = 1;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);
				Util.dismissDialog();
				// Both branches leave the screen, and the toast tells the user whether the post
				// succeeded.
				if (isSuccess) {
					Toast.makeText(PopActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					resultCode = 1;
					back();
				} else {
					back();
					Toast.makeText(PopActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}
			};
		}.execute();
	}

	private void back() {
		// Returns resultCode to the caller, along with the launching intent when there is one.
		if (intent != null) {
			setResult(resultCode, intent);
		}else{
			setResult(resultCode);
		}
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
}
