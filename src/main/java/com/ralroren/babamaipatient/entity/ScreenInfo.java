/*
 * Reads the screen width in pixels once, when the object is built, from the activity's default
 * display. Later size changes such as rotation are not reflected.
 */
package com.ralroren.babamaipatient.entity;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸, 取自 Activity 的显示参数.
 */
public class ScreenInfo {
	private int width;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
	}

	/** 屏幕宽度 (px) */
	public int getWidth() {
		return width;
	}
}
