/*
 * Builds a skin-age self-test screen from a checklist of sixteen statements, adding a styled
 * checkbox and a thin divider row for each into the layout. A shared counter tracks how many boxes
 * are ticked. The submit button turns that counter into one of four age-band messages shown as a
 * toast, or a prompt when nothing is ticked, and then closes the activity.
 */
package com.obrovel.mzwd;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

public class JiFuNianLing extends BaseActivity {

	private LinearLayout root_layout;
	/**
	 * Each entry becomes one checkbox, and its index is also used as that checkbox's view id, so
	 * the ids run from 0 to list.length - 1.
	 */
	private String[] list = { "1、皮肤无光泽,粗糙。", "2、原来有雀斑,班痕颜色加深，数量或面积加大。",
			"3、肌肉松驰,颧骨增高,嘴角下垂。", "4、肌肤脆弱,遇冷热刺激会发红、疼痛、甚至脱屑。", "5、出现双下巴。", "6、颈部出现皱纹。",
			"7、面部毛孔变粗,特别是鼻尖鼻翼。", "8、面色暗淡、发黄、休息后也难以恢复。", "9、眼和嘴角出现细小皱纹、笑时更为明显。",
			"10、出现眼袋。", "11、出现黑眼圈。", "12、洗面后皮肤有紧绷感,靠涂乳液才能舒缓。", "13、面部蒸发水分较快,乳液也不够滋润。",
			"14、平时无保养习惯,也不做面膜。", "15、经常做“蒸面”。", "16、不易上妆,易脱妆。" };
	/**
	 * Number of boxes currently ticked; the listeners keep it between 0 and list.length (16).
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifunianling);
		root_layout = (LinearLayout) findViewById(R.id.layout);
		// One shared params object for every checkbox: full width, height wrapping the text, and a
		// 5px margin on every side.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.topMargin = 5;
		param.bottomMargin = 5;
		param.leftMargin = 5;
		param.rightMargin = 5;
		// Divider params: 1px high and full width, with 8px above and below so the line sits
		// between two statements.
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		param2.topMargin = 8;
		param2.bottomMargin = 8;
		for (int i = 0; i < list.length; i++) {
			LinearLayout item_layout = new LinearLayout(this);
			item_layout.setLayoutParams(param2);
			item_layout.setBackgroundResource(R.drawable.setting_long_line);
			CheckBox ck = new CheckBox(this);
			ck.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			ck.setButtonDrawable(R.drawable.checkbox_selector);
			ck.setPadding(75, 0, 0, 0);
			ck.setId(i);
			ck.setText(list[i]);
			ck.setTextColor(Color.parseColor("#606366"));
			ck.setLayoutParams(param);
			ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The listener fires only when the state actually changes, so adding 1 on
					// check and subtracting 1 on uncheck keeps count equal to the number of ticked
					// boxes.
					if (isChecked) {
						count++;
					} else {
						count--;
					}
				}
			});
			// The checkbox is added before its divider, so every statement, including the last, is
			// followed by a line.
			root_layout.addView(ck);
			root_layout.addView(item_layout);
		}

		findViewById(R.id.tijiao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bands: 0 prompts for a choice, 1-2 gives under 24, 3-8 gives 25-30, 9-12 gives
				// 30-35, and 13-16 gives over 35; for example, 5 ticks falls into the 25-30
				// message.
				if (count == 0) {
					Toast.makeText(JiFuNianLing.this, "您还没有选择.", Toast.LENGTH_SHORT).show();
				} else if (count <= 2) {
					Toast.makeText(
							JiFuNianLing.this,
							"肌肤年龄在24岁以下。新陈代谢及修复能力非常理想，即使出现一些小毛病，也能迅速修复。",
							Toast.LENGTH_SHORT).show();
				} else if (count >= 3 && count <= 8) {
					Toast.makeText(
							JiFuNianLing.this,
							"肌肤年龄在25-30岁。你的皮肤已开始走下坡路，皮肤水分逐渐减少，容易出现一些小问题，但皮肤本身仍有较强的抵抗力，弹性还不错。",
							Toast.LENGTH_SHORT).show();
				} else if (count >= 9 && count <= 12) {
					Toast.makeText(
							JiFuNianLing.this,
							"肌肤年龄在30-35岁。你的肌肤弹性和保湿性已明显衰退，由于结婚、生育的影响引起内分泌的变坏，激素分泌容易紊乱，皮肤易出现皱纹、黑斑等现。",
							Toast.LENGTH_SHORT).show();
				} else if (count > 12) {
					Toast.makeText(
							JiFuNianLing.this,
							"肌肤年龄在35岁以上。你的皮肤已经进入衰老的阶段，所以，特别要注意平时的皮肤保养，建议用一些含有维生素E等维生素或其他特殊营养成分的滋润化妆品，同时更要注意定期做一次整个的皮肤护理。",
							Toast.LENGTH_SHORT).show();
				}
				// Runs after every branch, so the screen also closes after the "nothing selected"
				// prompt.
				finish();
			}
		});

	}
}
