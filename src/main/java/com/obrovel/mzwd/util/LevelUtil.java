package com.obrovel.mzwd.util;

import android.widget.ImageView;

import com.obrovel.mzwd.R;

/**
 * 用户等级图标。0~3 为 V0~V3，4 达人，5 专家，6 顾问，7 小秘（官方）。
 * 其他值不改变当前图标。
 */
public class LevelUtil {

	/**
	 * 列表、详情中的等级图标
	 */
	public static void showLevel(ImageView imageView, int level) {
		switch (level) {
		case 0:
			imageView.setImageResource(R.drawable.tubiao_v0);
			break;
		case 1:
			imageView.setImageResource(R.drawable.tubiao_v1);
			break;
		case 2:
			imageView.setImageResource(R.drawable.tubiao_v2);
			break;
		case 3:
			imageView.setImageResource(R.drawable.tubiao_v3);
			break;
		case 4:
			imageView.setImageResource(R.drawable.tubiao_daren);
			break;
		case 5:
			imageView.setImageResource(R.drawable.tubiao_zhuanjia);
			break;
		case 6:
			imageView.setImageResource(R.drawable.tubiao_guwen);
			break;
		case 7:
			imageView.setImageResource(R.drawable.tubiao_xiaomi);
			break;
		default:
			break;
		}
	}

	/**
	 * 个人主页上的等级图标
	 */
	public static void showLevelOnHome(ImageView imageView, int level) {
		switch (level) {
		case 0:
			imageView.setImageResource(R.drawable.home_level0);
			break;
		case 1:
			imageView.setImageResource(R.drawable.home_level1);
			break;
		case 2:
			imageView.setImageResource(R.drawable.home_level2);
			break;
		case 3:
			imageView.setImageResource(R.drawable.home_level3);
			break;
		case 4:
			imageView.setImageResource(R.drawable.home_daren);
			break;
		case 5:
			imageView.setImageResource(R.drawable.home_zhuanjia);
			break;
		case 6:
			imageView.setImageResource(R.drawable.home_guwen);
			break;
		case 7:
			imageView.setImageResource(R.drawable.home_guanfang);
			break;
		default:
			break;
		}
	}
}
