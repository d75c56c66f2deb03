/*
 * Contract CacheUtils checks: a cached object is returned only within one day of getTimeStamp.
 */
package com.ralroren.babamaipatient.cache;

/**
 * 可过期的缓存对象：getTimeStamp 为存入缓存的时间（毫秒）
 */
public interface IOverdue {
	long getTimeStamp();
}
