/*
 * Reads an object from FileStorage and returns it only while its IOverdue timestamp is less than
 * one day old.
 */
package com.ralroren.babamaipatient.cache;

import com.ralroren.ralroren.storage.FileStorage;

/**
 * 本地缓存：取出key下存的对象，超过一天的视为过期
 */
public class CacheUtils {

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in int arithmetic before widening to
	 * long.
	 */
	private static final long OVERDUE_TIME = 24 * 60 * 60 * 1000;

	/**
	 * 缓存不存在或已过期时返回null
	 */
	public static Object getOverdue(String key, Class<?> clazz) {
		Object o = FileStorage.getInstance().getObjectValue(key, clazz);
		// The instanceof test also rejects null and any object that does not implement IOverdue.
		// For an object saved at time T, a read at T + 86,399,999 returns it, and a read at T +
		// 86,400,000 returns null.
		if (o instanceof IOverdue && System.currentTimeMillis() - ((IOverdue) o).getTimeStamp() < OVERDUE_TIME) {
			return o;
		}
		return null;
	}
}
