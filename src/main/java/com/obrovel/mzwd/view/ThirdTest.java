/*
 * The third step of the skin test. Four options each highlight themselves, clear the others and
 * store 1 to 4 in third_value. Next builds a FourTest from that value and adds it to the static
 * four_layout. Prev goes back one of two ways, chosen by FirstTest.isThirdChose: clear FirstTest's
 * second_layout, or hide SecondTest's third_layout.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovel.mzwd.R;

public class ThirdTest extends LinearLayout {
	/**
	 * 0 until an option is tapped; it is passed to FourTest unchanged.
	 */
	private int third_value;
	/**
	 * Static and reassigned in every init, so it points at the most recently built instance's
	 * container.
	 */
	public static LinearLayout four_layout;

	public ThirdTest(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThirdTest(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.third_test, null);
		four_layout = (LinearLayout) v.findViewById(R.id.four_layout);
		final TextView third_a, third_b, third_c, third_d;
		third_a = (TextView) v.findViewById(R.id.third_a);
		third_b = (TextView) v.findViewById(R.id.third_b);
		third_c = (TextView) v.findViewById(R.id.third_c);
		third_d = (TextView) v.findViewById(R.id.third_d);
		// Each option highlights itself and clears the other three, leaving one marked choice.
		third_a.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				third_a.setBackgroundResource(R.drawable.setting_baidi_2);
				third_b.setBackgroundDrawable(null);
				third_c.setBackgroundDrawable(null);
				third_d.setBackgroundDrawable(null);
				third_value = 1;
			}
		});
		third_b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				third_b.setBackgroundResource(R.drawable.setting_baidi_2);
				third_a.setBackgroundDrawable(null);
				third_c.setBackgroundDrawable(null);
				third_d.setBackgroundDrawable(null);
				third_value = 2;
			}
		});
		third_c.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				third_c.setBackgroundResource(R.drawable.setting_baidi_2);
				third_a.setBackgroundDrawable(null);
				third_b.setBackgroundDrawable(null);
				third_d.setBackgroundDrawable(null);
				third_value = 3;
			}
		});
		third_d.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				third_d.setBackgroundResource(R.drawable.setting_baidi_2);
				third_a.setBackgroundDrawable(null);
				third_b.setBackgroundDrawable(null);
				third_c.setBackgroundDrawable(null);
				third_value = 4;
			}
		});

		// 下一步
		v.findViewById(R.id.third_next_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Another FourTest is added on each press, built with the current choice,
						// or 0 if none was tapped.
						FourTest ft = new FourTest(getContext(), third_value);
						four_layout.addView(ft);
						four_layout.setVisibility(View.VISIBLE);

					}
				});
		// 上一步
		v.findViewById(R.id.third_prev_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// When set, the whole second_layout is emptied and hidden; otherwise only
						// SecondTest.third_layout is hidden and its children stay attached.
						if (FirstTest.isThirdChose) {
							FirstTest.second_layout.removeAllViews();
							FirstTest.second_layout.setVisibility(View.GONE);
						} else {
							SecondTest.third_layout.setVisibility(View.GONE);
						}

					}
				});
		addView(v);
	}

}
