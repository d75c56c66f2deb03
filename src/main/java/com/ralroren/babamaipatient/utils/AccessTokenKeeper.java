/*
 * Rebuilds a Weibo OAuth token from the private "com_weibo_sdk_android" preferences. It copies
 * uid, access_token and expires_in into a Bundle and lets Oauth2AccessToken.parseAccessToken build
 * the object.
 */
package com.ralroren.babamaipatient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 读取保存的微博授权（uid、access_token、过期时间）；没有保存时返回空的授权
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Bundle values = new Bundle();
		values.putString(KEY_UID, pref.getString(KEY_UID, ""));
		values.putString(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, ""));
		// 保存的是过期的时间点（毫秒），换算成剩余的秒数
		long expiresTime = pref.getLong(KEY_EXPIRES_IN, 0);
		// A stored 0, which is also the default when nothing was saved, leaves expires_in out of
		// the bundle, and a time already past gives a negative count. For example, a stored time
		// 7,200,000 ms ahead of now becomes "7200".
		if (expiresTime > 0) {
			values.putString(KEY_EXPIRES_IN, String.valueOf((expiresTime - System.currentTimeMillis()) / 1000));
		}
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
