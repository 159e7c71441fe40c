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
 * @ClassName: FourTest
 * @Description: 第四题测试
 */
public class FourTest extends LinearLayout {
	// 标记第一次选择了第几个
	private int first_chose;
	/**
	 * 0 until an option is tapped; 1 ends the quiz here, 2 moves on to question five.
	 */
	private int second_chose;
	/**
	 * Static, reassigned on every init and on each press of next; Five_Test's back button hides
	 * whatever this last points to.
	 */
	public static LinearLayout five_layout; 
	private LinearLayout four_result_layout;
	private TextView result_title;
	private TextView result_content;
	
	public FourTest(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * first is an earlier answer; values 1 to 4 are handled, others make the next button do
	 * nothing.
	 */
	public FourTest(Context context, int first) {
		super(context);
		this.first_chose = first;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final View view = inflater.inflate(R.layout.four_test, null);
		five_layout = (LinearLayout) view.findViewById(R.id.five_layout);
		four_result_layout = (LinearLayout) view.findViewById(R.id.four_result_layout);
		result_title = (TextView) view.findViewById(R.id.four_result_title);
		result_content = (TextView) view.findViewById(R.id.four_result_content);
		final TextView four_a = (TextView) view.findViewById(R.id.four_a);
		final TextView four_b = (TextView) view.findViewById(R.id.four_b);
		four_a.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				four_a.setBackgroundResource(R.drawable.setting_baidi_2);
				four_b.setBackgroundDrawable(null);
				second_chose = 1;
			}
		});
		four_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				four_b.setBackgroundResource(R.drawable.setting_baidi_2);
				four_a.setBackgroundDrawable(null);
				second_chose = 2;
			}
		});

		view.findViewById(R.id.four_prev_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back hides the container that holds this question rather than removing
						// it.
						ThirdTest.four_layout.setVisibility(View.GONE);
					}
				});
		view.findViewById(R.id.four_next_button).setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Question five goes into this question's own container, which Five_Test's back
					// then hides; the question five shown before is replaced, not stacked.
					five_layout = (LinearLayout) view.findViewById(R.id.five_layout);
					five_layout.removeAllViews();
					// With option 1, first 1 or 2 ends as oily and first 3 or 4 as neutral; with
					// option 2, first is passed on to question five.
					if(first_chose == 1){
						// 他的皮肤是油性皮肤
						if(second_chose == 1){
							// 现在四题做完了，直接跳出，不必询问下面的
							SetInformation.fuzhiValue = "油性肌肤";
							SetInformation.pifu.setText("油性肌肤");
							four_result_layout.setVisibility(View.VISIBLE);
							result_title.setText("油性肌肤");
							result_content.setText("要保证肌肤的水油平衡，然后深入肌肤毛孔去除污垢和油脂。同时要定期给肌肤补水，控制水油平衡。");
						}
						// 他的肌肤属混合性或干性肌肤
						if(second_chose == 2){
							// 继续询问问题五
							Five_Test fiveTest = new Five_Test(getContext(), first_chose);
							five_layout.addView(fiveTest);
							five_layout.setVisibility(View.VISIBLE);
						}
					}
					if(first_chose == 2){
						// 他的皮肤是油性皮肤
						if(second_chose == 1){
							// 现在四题做完了，直接跳出，不必询问下面的
							SetInformation.fuzhiValue = "油性肌肤";
							SetInformation.pifu.setText("油性肌肤");
							result_title.setText("油性肌肤");
							result_content.setText("要保证肌肤的水油平衡，然后深入肌肤毛孔去除污垢和油脂。同时要定期给肌肤补水，控制水油平衡。");
							four_result_layout.setVisibility(View.VISIBLE);
						}
						// 他的肌肤属混合性或干性肌肤
						if(second_chose == 2){
							// 继续询问问题五
							Five_Test fiveTest = new Five_Test(getContext(), first_chose);
							five_layout.addView(fiveTest);
							five_layout.setVisibility(View.VISIBLE);
						}
					}
					if(first_chose == 3){
						// 他的皮肤是中性皮肤
						if(second_chose == 1){
							// 现在四题做完了，直接跳出，不必询问下面的
							SetInformation.fuzhiValue = "中性肌肤";
							SetInformation.pifu.setText("中性肌肤");
							result_title.setText("中性肌肤");
							result_content.setText("只要维持住肌肤的水分，就能有健康的水润的肤色。建议补水用化妆水，改善毛孔大小。");
							four_result_layout.setVisibility(View.VISIBLE);
						}
						// 他的肌肤属混合性或干性肌肤
						if(second_chose == 2){
							// 继续询问问题五
							Five_Test fiveTest = new Five_Test(getContext(), first_chose);
							five_layout.addView(fiveTest);
							five_layout.setVisibility(View.VISIBLE);
						}
					}
					if(first_chose == 4){
						// 他的皮肤是中性皮肤
						if(second_chose == 1){
							// 现在四题做完了，直接跳出，不必询问下面的
							SetInformation.fuzhiValue = "中性肌肤";
							SetInformation.pifu.setText("中性肌肤");
							result_title.setText("中性肌肤");
							result_content.setText("只要维持住肌肤的水分，就能有健康的水润的肤色。建议补水用化妆水，改善毛孔大小。");
							four_result_layout.setVisibility(View.VISIBLE);
						}
						// 他的肌肤属混合性或干性肌肤
						if(second_chose == 2){
							// 继续询问问题五
							Five_Test fiveTest = new Five_Test(getContext(), first_chose);
							five_layout.addView(fiveTest);
							five_layout.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		view.findViewById(R.id.four_test_know).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the quiz on whichever screen hosts it, chosen by the edit flag.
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
