/*
 * Drives third-party login through QQ, WeChat or Weibo for a LoginActivity. OpenIDOAuthLogin
 * stores the chosen login type. If FileStorage already holds an openId for that provider, it asks
 * the server for the bound account right away, using a GET_* request code. Otherwise it starts
 * that provider's SDK authorisation. The QQ and Weibo callbacks post the access token, openId and
 * expiry to the bind URLs with QQ_LOGIN or WB_LOGIN. wxLogin only sends the WeChat request, and
 * its result is not delivered to this class. The activity must forward onActivityResult here so
 * the Weibo SSO flow can finish.
 */
package com.ralroren.babamaipatient.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.activity.LoginActivity;
import com.ralroren.babamaipatient.application.PatientApplication;
import com.ralroren.babamaipatient.constant.Common;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenAuthLogin {
	/**
	 * Request codes handed to activity.request so its responses can be told apart. GET_* codes are
	 * lookups by a cached openId, and the others are binds after a fresh authorisation.
	 */
	public static final int QQ_LOGIN = 4;
	public static final int GET_QQ_LOGIN = 5;
	public static final int GET_WX_LOGIN = 6;
	public static final int WX_LOGIN = 7;
	public static final int GET_WB_LOGIN = 8;
	public static final int WB_LOGIN = 9;

	private BaseActivity<JSONBaseEntity> activity;
	private IWXAPI api;
	private SsoHandler mSsoHandler;
	/**
	 * Replaced with the stored value on every login call.
	 */
	private String openId;

	public OpenAuthLogin(LoginActivity loginActivity) {
		this.activity = loginActivity;
	}

	/**
	 * 第三方OpenID登陆
	 * 
	 * @param loginType
	 *            : 登陆方式， 1代表QQ登陆，2代表微信登陆，3代表微博登陆
	 */
	public void OpenIDOAuthLogin(int loginType) {
		Map<String, String> map = null;
		// loginType 1 is QQ, 2 is WeChat and 3 is Weibo. Any other value sends nothing and leaves
		// loginType in storage unchanged.
		switch (loginType) {
		case 1:// QQ登录
			// The type is saved as "1", "2" or "3" before branching, whether or not a cached
			// openId exists.
			FileStorage.getInstance().saveValue("loginType", String.valueOf(1));
			openId = FileStorage.getInstance().getValue("openId_qq");
			// A cached openId skips SDK authorisation entirely, and only the appid and openId go
			// to the server.
			if (!Utils.isEmpty(openId)) {
				map = new HashMap<String, String>();
				map.put("appid", "YOUR_QQ_APP_ID");
				map.put("openId", openId);
				activity.request(Common.GETQQBINDURL, PUtils.requestMapParamHttp(map), GET_QQ_LOGIN);
			} else {
				qqLogin();
			}
			break;
		case 2:// 微信登录
			FileStorage.getInstance().saveValue("loginType", String.valueOf(2));
			openId = FileStorage.getInstance().getValue("openId_wx");
			if (!Utils.isEmpty(openId)) {
				map = new HashMap<String, String>();
				map.put("appid", "YOUR_WECHAT_APP_ID");
				map.put("openId", openId);
				activity.request(Common.GETWXBINDURL, PUtils.requestMapParamHttp(map), GET_WX_LOGIN);
			} else {
				wxLogin();
			}
			break;
		case 3:// 新浪微博授权登陆
			FileStorage.getInstance().saveValue("loginType", String.valueOf(3));
			openId = FileStorage.getInstance().getValue("openId_wb");
			if (!Utils.isEmpty(openId)) {
				map = new HashMap<String, String>();
				map.put("appid", "YOUR_WB_APP_KEY");
				map.put("openId", openId);
				activity.request(Common.GETWBBINDURL, PUtils.requestMapParamHttp(map), GET_WB_LOGIN);
			} else {
				wbLogin();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 微信授权登陆
	 */
	public void wxLogin() {
		// A new IWXAPI is created and registered with the app id on every call, before the auth
		// request is sent.
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		final SendAuth.Req req = new SendAuth.Req();
		// The snsapi_userinfo scope asks for access to user info. The state value is echoed back
		// in WeChat's response.
		req.scope = "snsapi_userinfo";
		req.state = "demo_user";
		api.sendReq(req);
		
	}

	/**
	 * QQ授权登陆
	 */
	public void qqLogin() {
		// If the Tencent session is still valid, nothing happens and no request is sent.
		if (!PatientApplication.getTencent().isSessionValid()) {
			PatientApplication.getTencent().login(activity, "all", loginListener);
		}
	}

	IUiListener loginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			// A null or empty JSON response is ignored without any message.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			try {
				// getString throws if a key is absent. The catch below swallows that, so no bind
				// request is sent.
				String access_token = jsonResponse.getString("access_token");
				String expires = jsonResponse.getString("expires_in");
				String getOpenId = jsonResponse.getString("openid");
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("appid", "YOUR_QQ_APP_ID");
				map.put("accessToken", access_token);
				map.put("openId", getOpenId);
				map.put("expiresTime", expires);
				
				// The bind request goes out first. The token and openId are stored on the Tencent
				// instance only when all three values are non-empty.
				activity.request(Common.QQBINDURL, PUtils.requestMapParamHttp(map), QQ_LOGIN);
				
				if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(getOpenId)) {
					PatientApplication.getTencent().setAccessToken(access_token, expires);
					PatientApplication.getTencent().setOpenId(getOpenId);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onError(UiError arg0) {
		}

		@Override
		public void onCancel() {
		}
	};
	private AuthListener mLoginListener = new AuthListener();

	/**
	 * 微博授权登陆
	 */
	public void wbLogin() {
		AuthInfo mAuthInfo = new AuthInfo(activity, "YOUR_WB_APP_KEY", "http://www.redirect.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The handler is built once. Later calls reuse it, together with the AuthInfo it was
		// created with.
		if (mSsoHandler == null && mAuthInfo != null) {
			mSsoHandler = new SsoHandler(activity, mAuthInfo);
		}
		// The result arrives through mLoginListener, once onActivityResult passes the activity
		// result on.
		mSsoHandler.authorize(mLoginListener);
	}

	/**
	 * Has to be called from the hosting activity's onActivityResult, or Weibo SSO never reaches
	 * AuthListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			ULog.e("AuthListener", values.toString());
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// A missing or invalid token sends nothing and shows no message.
			if (null != accessToken && accessToken.isSessionValid()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("appid", "YOUR_WB_APP_KEY");
				map.put("accessToken", accessToken.getToken());
				map.put("openId", accessToken.getUid());
				// The expiry time is concatenated into a decimal string.
				map.put("expiresTime", accessToken.getExpiresTime() + "");
				
				activity.request(Common.WBBINDURL, PUtils.requestMapParamHttp(map), WB_LOGIN);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(activity, "微博授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(activity, "取消登陆 ", Toast.LENGTH_SHORT).show();
		}
	}
}
