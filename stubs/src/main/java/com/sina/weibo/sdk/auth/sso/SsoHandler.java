// Stand-in for the Weibo SDK's SsoHandler (Weibo is not installed on this host): authorize ends in the
// listener's onWeiboException; no Weibo screen is started, so authorizeCallBack has nothing to deliver.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onWeiboException(new WeiboException("Weibo is not installed")));
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
