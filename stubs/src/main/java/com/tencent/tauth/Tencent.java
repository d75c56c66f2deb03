// Stand-in for the QQ SDK's Tencent (QQ is not installed on this host): sign-in and sharing end in the
// listener's onError; a session is valid only while a token set with setAccessToken/setOpenId has not expired.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	private String accessToken;
	private String openId;
	private long expiresAt;

	public static Tencent createInstance(String appId, Context context) {
		// appId and context are ignored here; the QQ SDK binds the instance to them.
		return new Tencent();
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	/** expiresIn: seconds */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		refuse(listener);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		refuse(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		refuse(listener);
	}

	private static void refuse(IUiListener listener) {
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(() -> listener.onError(new UiError(-1, "QQ is not installed", null)));
	}
}
