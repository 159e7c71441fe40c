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

/**
 * @ClassName: Five_Test
 * @Description: 第五题测试
 */
public class Five_Test extends LinearLayout {
	// 标记第一次选择了第几个
	private int first_chose;
	/**
	 * 0 until an option is tapped, then 1 for the first option and 2 for the second.
	 */
	private int second_chose;
	private LinearLayout five_result_layout;
	private TextView result_title;
	private TextView result_content;

	public Five_Test(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * first is carried in from FourTest; only values 1 to 4 lead to a result.
	 */
	public Five_Test(Context context, int first) {
		super(context);
		this.first_chose = first;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.five_test, null);
		five_result_layout = (LinearLayout) view.findViewById(R.id.five_result_layout);
		result_title = (TextView) view.findViewById(R.id.five_result_title);
		result_content = (TextView) view.findViewById(R.id.five_result_content);
		final TextView five_a = (TextView) view.findViewById(R.id.five_a);
		final TextView five_b = (TextView) view.findViewById(R.id.five_b);
		five_a.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				five_a.setBackgroundResource(R.drawable.setting_baidi_2);
				five_b.setBackgroundDrawable(null);
				second_chose = 1;
			}
		});
		five_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				five_b.setBackgroundResource(R.drawable.setting_baidi_2);
				five_a.setBackgroundDrawable(null);
				second_chose = 2;
			}
		});

		view.findViewById(R.id.five_prev_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the static five_layout of the latest FourTest; the added Five_Test
						// view stays inside it.
						FourTest.five_layout.setVisibility(View.GONE);
					}
				});
		view.findViewById(R.id.five_next_button).setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mapping: first 1 or 2 with option 1 gives combination-oily; first 1 or 2
					// with option 2, or first 3 or 4 with option 1, gives combination-dry; first 3
					// or 4 with option 2 gives dry.
					if(first_chose == 1 || first_chose == 2){
						if(second_chose == 1){
							// 现在五题做完了，直接跳出，不必询问下面的
							SetInformation.fuzhiValue = "混合偏油肌肤";
							// The result goes into SetInformation's static value and label as well
							// as into this panel.
							SetInformation.pifu.setText("混合偏油肌肤");
							result_title.setText("混合偏油肌肤");
							result_content.setText("T字部位用清爽的，控制出油量多的区域的油脂分泌，着重控油补水，脸颊和脸部边缘区要着重补水保湿");
						}
						if(second_chose == 2){
							// 现在五题做完了，直接跳出，不必询问下面的
							SetInformation.fuzhiValue = "混合偏干肌肤";
							SetInformation.pifu.setText("混合偏干肌肤");
							result_title.setText("混合偏干肌肤");
							result_content.setText("T字部位用清爽的，干燥部位用保湿、营养的护肤品，干燥的部分要着重保湿，用热敷促进新陈代谢，用化妆水，保湿乳液加强保湿，以补足水分");
						}
					}
					if(first_chose == 3 || first_chose == 4){
						if(second_chose == 1){
							// 现在五题做完了，直接跳出，不必询问下面的
							SetInformation.fuzhiValue = "混合偏干肌肤";
							SetInformation.pifu.setText("混合偏干肌肤");
							result_title.setText("混合偏干肌肤");
							result_content.setText("T字部位用清爽的，干燥部位用保湿、营养的护肤品，干燥的部分要着重保湿，用热敷促进新陈代谢，用化妆水，保湿乳液加强保湿，以补足水分");
						}
						// 他的皮肤是干性皮肤
						if(second_chose == 2){
							// 现在五题做完了，直接跳出，不必询问下面的
							SetInformation.fuzhiValue = "干性肌肤";
							SetInformation.pifu.setText("干性肌肤");
							result_title.setText("干性肌肤");
							result_content.setText("最重要的就是补水保湿，建议用补水精华和补水霜，能有效补充水分。必须定期做补水面膜");
						}
						
					}
					// Runs even when no option was picked, so the panel then opens with its texts
					// unchanged.
					five_result_layout.setVisibility(View.VISIBLE);
				}
			});
		view.findViewById(R.id.five_test_know).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quiz can sit on either screen; the flag decides which screen's fuzhi_layout
				// to close.
				if (EditInformation.isEditInforation) {
					EditInformation.fuzhi_layout.setVisibility(View.GONE);
				} else {
					SetInformation.fuzhi_layout.setVisibility(View.GONE);
				}
			}
		});
		addView(view);
	}
}
