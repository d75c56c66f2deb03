/*
 * Returns the default display's width and height in pixels, through the WindowManager taken from a
 * static Context. setContext must be called first, because both getters call that context without
 * checking for null.
 */
package com.ralroren.babamaipatient.utils;

import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕工具类
 * 
 */
public class ScreenUtils {

	/**
	 * One context shared by every caller of this class. Each setContext call replaces it.
	 */
	private static Context context;

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Display.getWidth and getHeight are deprecated, but they still return the default
		// display's size in pixels.
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	public static int getScreenHeight() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ScreenUtils.context = context;
	}

}
