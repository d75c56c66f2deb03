/*
 * Ties screens' unread-count receivers to their lifecycle and records which screen classes are
 * currently resumed. init registers the app-wide UnReadCountReceiver for "com.ralroren.unread". A
 * screen calls onResume to register its receiver and send its update intent, then onPaused with
 * the same receiver and class to undo both; after that, isOnLine reports the class as not resumed.
 */
package com.ralroren.ralroren.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.brocast.UnReadCountReceiver;

import java.util.HashMap;
import java.util.Map;

public class UnReadCountUtils {
	/**
	 * Keyed by the screen's Class, so two live instances of one Activity share an entry, and
	 * pausing either one removes it for both.
	 */
	private static Map<Class, Boolean> stateMap = new HashMap<Class, Boolean>();
	public static void init(LocalBroadcastManager lbm) {
		UnReadCountReceiver unReadCountReceiver = new UnReadCountReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralroren.unread");
		lbm.registerReceiver(unReadCountReceiver, intentFilter);
	}

	/**
	 * 该页面执行的onResume方法
	 * @param currently    该页面对应的Class
	 */
	public static void onResume (LocalBroadcastManager lbm, Intent intent, BroadcastReceiver receiver, Class currently) {
		onResume(lbm, intent, receiver, null, currently);
	}
	
	/**
	 * 该页面执行的onResume方法
	 * @param actions		与父类页面的广播通信用Action
	 * @param currently     该页面对应的Class
	 */
	public static void onResume(LocalBroadcastManager lbm,
			Intent intent, BroadcastReceiver receiver, String[] actions, Class currently) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Utils.getActionsByClass(currently.getName()));
		//遍历actions,设置相关action
		if(actions != null) {
			for (String action : actions) {
				intentFilter.addAction(action);
			}
		}
		lbm.registerReceiver(receiver, intentFilter);
		//发送广播,更新未读消息数
		lbm.sendBroadcast(intent);
		stateMap.put(currently, true);
	}
	
	/**
	 * 该页面执行的onPause方法
	 * @param currently
	 */
	public static void onPaused(LocalBroadcastManager lbm, BroadcastReceiver receiver, Class currently) {
		lbm.unregisterReceiver(receiver);
		stateMap.remove(currently);
	}
	
	/**
	 * 判断某个Activity是否处于onResume状态
	 * @param currently
	 * @return
	 */
	public static boolean isOnLine(Class currently) {
		return stateMap.get(currently) != null;
	}
}
