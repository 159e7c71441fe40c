/*
 * The second step of a multiple-choice skin test. Three options each highlight themselves, clear
 * the others and store 1 to 3 in second_chose. Next combines that choice with first_flag: it
 * either writes a result into SetInformation's static fields and shows the result panel here, or
 * adds a ThirdTest into the static third_layout. Prev clears FirstTest's static second_layout, and
 * the finish button hides the panel of EditInformation or of SetInformation, chosen by a static
 * flag. These static containers tie the steps together, so each view's buttons reach into the
 * others.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovel.mzwd.EditInformation;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.SetInformation;

public class SecondTest extends LinearLayout {
	/**
	 * Stays 0 until an option is tapped.
	 */
	private int second_chose;
	TextView result_title, result_content;
	private LinearLayout result_layout;
	/**
	 * Static and reassigned in every init, so it holds the layout of the most recently built
	 * instance; ThirdTest's Prev hides it.
	 */
	public static LinearLayout third_layout;
	/**
	 * Picks which answer table Next uses: 1, 2, or any other value.
	 */
	private int first_flag;

	public int getFirst_flag() {
		return first_flag;
	}

	public void setFirst_flag(int first_flag) {
		this.first_flag = first_flag;
	}

	public SecondTest(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SecondTest(Context context, int flag) {
		super(context);
		first_flag = flag;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent and attached at the end of init through addView.
		View v = inflater.inflate(R.layout.second_test, null);
		third_layout = (LinearLayout) v.findViewById(R.id.third_layout);
		result_layout = (LinearLayout) v.findViewById(R.id.result_layout);
		result_title = (TextView) v.findViewById(R.id.result_title);
		result_content = (TextView) v.findViewById(R.id.result_content);
		final TextView second_a, second_b, second_c;
		second_a = (TextView) v.findViewById(R.id.second_a);
		second_b = (TextView) v.findViewById(R.id.second_b);
		second_c = (TextView) v.findViewById(R.id.second_c);
		// Each option highlights itself and clears the other two, so exactly one appears selected
		// after a tap.
		second_a.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				second_a.setBackgroundResource(R.drawable.setting_baidi_2);
				second_b.setBackgroundDrawable(null);
				second_c.setBackgroundDrawable(null);
				second_chose = 1;
			}
		});
		second_b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				second_b.setBackgroundResource(R.drawable.setting_baidi_2);
				second_a.setBackgroundDrawable(null);
				second_c.setBackgroundDrawable(null);
				second_chose = 2;
			}
		});
		second_c.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				second_c.setBackgroundResource(R.drawable.setting_baidi_2);
				second_a.setBackgroundDrawable(null);
				second_b.setBackgroundDrawable(null);
				second_chose = 3;
			}
		});
		// 下一步
		v.findViewById(R.id.second_next_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// With flag 1 every choice ends in a result; with flag 2, choices 1 and 2
						// end in a result and choice 3 goes on to the third step; with any other
						// flag only choice 3 goes on.
						if (first_flag == 1) {
							if (second_chose == 1) {
								SetInformation.fuzhiValue = "敏感性肌肤";
								SetInformation.pifu.setText("敏感性肌肤");
								result_title.setText("敏感性肌肤");
								result_content.setText("一定要用抗过敏性的护肤产品，最好是天然的，每一次换护肤产品时都要进行肌肤测试之后才能选购。");
							}
							if (second_chose == 2) {
								SetInformation.fuzhiValue = "敏感性肌肤";
								SetInformation.pifu.setText("敏感性肌肤");
								result_title.setText("敏感性肌肤");
								result_content.setText("一定要用抗过敏性的护肤产品，最好是天然的，每一次换护肤产品时都要进行肌肤测试之后才能选购。");
							}
							if (second_chose == 3) {
								SetInformation.fuzhiValue = "混合性肌肤";
								SetInformation.pifu.setText("混合性（敏感）肌肤");
								result_title.setText("混合性（敏感）肌肤");
								result_content
										.setText("用性质温和，具镇静、纾缓功效的深层清洁产品,用温水洁面.选择有机或天然，或者标明为敏感皮肤而设的产品。");
							}
							// Shown even when no option was tapped, leaving the result texts as
							// the layout had them.
							result_layout.setVisibility(View.VISIBLE);
						} else if (first_flag == 2) {
							if (second_chose == 1) {
								SetInformation.fuzhiValue = "敏感性肌肤";
								SetInformation.pifu.setText("敏感性肌肤");
								result_title.setText("敏感性肌肤");
								result_content.setText("一定要用抗过敏性的护肤产品，最好是天然的，每一次换护肤产品时都要进行肌肤测试之后才能选购。");
								result_layout.setVisibility(View.VISIBLE);
							}
							if (second_chose == 2) {
								SetInformation.fuzhiValue = "混合性肌肤";
								SetInformation.pifu.setText("混合性肌肤");
								result_title.setText("混合性肌肤");
								result_content
										.setText("T字部位用清爽的，控制出油量多的区域的油脂分泌，着重控油补水，脸颊和脸部边缘区要着重补水保湿");
								result_layout.setVisibility(View.VISIBLE);
							}
							if (second_chose == 3) {
								// Each press adds a new ThirdTest, whose init reassigns
								// ThirdTest.four_layout.
								ThirdTest tt = new ThirdTest(getContext());
								third_layout.addView(tt);
								third_layout.setVisibility(View.VISIBLE);
							}
						} else {
							// Choices 1 and 2 have no branch here, so Next does nothing for them.
							if (second_chose == 3) {
								ThirdTest tt = new ThirdTest(getContext());
								third_layout.addView(tt);
								third_layout.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		// 上一步
		v.findViewById(R.id.second_prev_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Emptying FirstTest's container detaches this view, which returns to the
						// first step.
						FirstTest.second_layout.removeAllViews();
						FirstTest.second_layout.setVisibility(View.GONE);
					}
				});
		// 结束测试
		v.findViewById(R.id.test_know).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static flag decides which screen's test panel is hidden.
				if (EditInformation.isEditInforation) {
					EditInformation.fuzhi_layout.setVisibility(View.GONE);
				} else {
					SetInformation.fuzhi_layout.setVisibility(View.GONE);
				}
			}
		});
		addView(v);
	}
}
