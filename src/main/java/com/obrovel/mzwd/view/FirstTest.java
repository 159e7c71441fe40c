package com.obrovel.mzwd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovel.mzwd.R;

/**
 * @ClassName: FirstTest
 * @Description: 第一次测试
 */
public class FirstTest extends LinearLayout {
	// 标记第一次选择了第几个
	private int first_chose;
	/**
	 * Static, so it is reassigned on every init and always points at the container of the most
	 * recently built FirstTest.
	 */
	public static LinearLayout second_layout; 
	// 第一次选择了第三个
	public static boolean isThirdChose = false;

	public FirstTest(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FirstTest(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with a null parent drops the root's layout_ attributes; the view is attached
		// later by addView at the end of init.
		final View view = inflater.inflate(R.layout.first_test, null);
		second_layout = (LinearLayout) view.findViewById(R.id.second_layout);
		final TextView first_a = (TextView) view.findViewById(R.id.first_a);
		final TextView first_b = (TextView) view.findViewById(R.id.first_b);
		final TextView first_c = (TextView) view.findViewById(R.id.first_c);
		first_a.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tapped option keeps the highlight; first_chose records 1, 2 or 3 for
				// the next button.
				first_a.setBackgroundResource(R.drawable.setting_baidi_2);
				first_b.setBackgroundDrawable(null);
				first_c.setBackgroundDrawable(null);
				first_chose = 1;
			}
		});
		first_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				first_b.setBackgroundResource(R.drawable.setting_baidi_2);
				first_a.setBackgroundDrawable(null);
				first_c.setBackgroundDrawable(null);
				first_chose = 2;
			}
		});
		first_c.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				first_c.setBackgroundResource(R.drawable.setting_baidi_2);
				first_a.setBackgroundDrawable(null);
				first_b.setBackgroundDrawable(null);
				first_chose = 3;
			}
		});
		view.findViewById(R.id.first_prev_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getContext(), "已经是第一题了.",
								Toast.LENGTH_SHORT).show();
					}
				});
		view.findViewById(R.id.first_next_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The question shown before is replaced, not stacked under the new one.
						second_layout.removeAllViews();
						isThirdChose = false;
						// 向用户询问第二个问题，第一次选的是第一个选项
						if (first_chose == 1) {
							// Options 1 and 2 go on to SecondTest with that index; if nothing was
							// picked (first_chose is 0), next does nothing.
							SecondTest secondTest = new SecondTest(
									getContext(), 1);
							second_layout.addView(secondTest);
							second_layout.setVisibility(View.VISIBLE);
						}
						
						if (first_chose == 2) {
							SecondTest secondTest = new SecondTest(
									getContext(), 2);
							second_layout.addView(secondTest);
							second_layout.setVisibility(View.VISIBLE);
						}
						
						// 第一次选的是第三个选项，直接询问第三题
						if (first_chose == 3) {
							// Set only on the third option, which skips straight to ThirdTest;
							// the next press clears it first.
							isThirdChose = true;
							ThirdTest thirdTest = new ThirdTest(getContext());
							second_layout.addView(thirdTest);
							second_layout.setVisibility(View.VISIBLE);
						}
					}
				});
		addView(view);
	}


}
