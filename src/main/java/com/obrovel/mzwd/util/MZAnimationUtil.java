package com.obrovel.mzwd.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.obrovel.mzwd.R;

/**
 * 选项面板与半透明背景的显示、隐藏动画。
 * 可见性在调用时立即改变，动画照常播放。
 */
public class MZAnimationUtil {

	/** 面板上下滑动的时长（毫秒） */
	private static final int UP_DOWN_DURATION = 300;

	/**
	 * 淡入显示半透明背景
	 */
	public static void showAlphaBackGround(Context context, View view) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_back_ground_animation));
	}

	/**
	 * 淡出隐藏半透明背景
	 */
	public static void hideAlphaBackGround(Context context, View view) {
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.hide_back_ground_animation));
		view.setVisibility(View.GONE);
	}

	/**
	 * 显示面板，纵向从 fromY 滑到 toY（像素，相对自身位置）
	 */
	public static void showUpDown(Context context, View view, int fromY, int toY) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(upDown(fromY, toY));
	}

	/**
	 * 隐藏面板，纵向从 fromY 滑到 toY（像素，相对自身位置）
	 */
	public static void hideUpDown(Context context, View view, int fromY, int toY) {
		view.startAnimation(upDown(fromY, toY));
		view.setVisibility(View.GONE);
	}

	private static TranslateAnimation upDown(int fromY, int toY) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(UP_DOWN_DURATION);
		return animation;
	}
}
