/*
 * Receives WeChat SDK callbacks for login and share results, then routes each outcome. onCreate
 * passes the launching intent to the SDK, which calls back onReq or onResp. A successful login
 * sends the auth code to the bind endpoint. Its reply arrives in onSuccessResponse and is
 * rebroadcast with the token and openId. A successful share posts a count request, and every other
 * result ends the activity after an optional toast.
 */
package com.ralroren.babamaipatient.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.utils.PUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity<JSONBaseEntity> implements IWXAPIEventHandler {

	public static final int LOGIN = 2;
	private static final int SHARE = 3;
	/**
	 * Equals LOGIN (2), so the bind request's reply is routed to the LOGIN case in
	 * onSuccessResponse and onMInvalidate.
	 */
	private static final int WXBIND = 2;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Without this call, no onReq or onResp callback fires for the intent that started this
		// activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		ULog.d("WXEntryActivity", "req:" + req.toString());
		req.getType();

	}

	@Override
	public void onResp(BaseResp resp) {
		afterOnResp(resp);
	}

	private void afterOnResp(BaseResp resp) {
		int type;
		// Only an auth response counts as login; any other response type is treated as a share
		// result.
		if (resp instanceof SendAuth.Resp) {
			type = LOGIN;
		} else {
			type = SHARE;
		}
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 授权被拒绝
			Toast.makeText(this, "请求被拒绝", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户主动取消操作返回
			// The cancel toast text depends on whether the response was a login or a share.
			if (type == LOGIN)
				Toast.makeText(this, "取消登录", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			if (type == LOGIN) { // 登录
				String code = ((SendAuth.Resp) resp).code;
				ULog.d("WXEntryActivity", "code received");
				Map<String, String> params = new HashMap<String, String>();
				params.put("appid", "YOUR_WECHAT_APP_ID");
				params.put("code", code);
				// The activity is not finished here; it stays open until onSuccessResponse or
				// onMInvalidate handles the bind reply.
				request(Common.WXBINDURL, PUtils.requestMapParamHttp(params), WXBIND);
			} else { // 分享
				Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
				Map<String, String> params = new HashMap<String, String>();
				params.put("threadId", FileStorage.getInstance().getValue("WXThreadId"));
				params.put("type", FileStorage.getInstance().getValue("WXtype"));
				// The thread id and type were stored in FileStorage before sharing started; null
				// callbacks mean the result of the count post is ignored.
				HttpUtils.plainPost(Constants.SHARECOUNT, PUtils.requestMapParam4Http(params), null, null);
				finish();
			}
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	public void onSuccessResponse(String data2, int m) {
		super.onSuccessResponse(data2, m);
		switch (m) {
		case LOGIN:
			try {
				JSONObject object = new JSONObject(data2);
				Intent intent = new Intent();
				intent.setAction("wx_login_action");
				// Expects a reply of the form {"obj":{"token":...,"openId":...}}. A missing key
				// throws JSONException, which is only logged, and the activity is then left open.
				intent.putExtra("token", object.getJSONObject("obj").getString("token"));
				intent.putExtra("openId", object.getJSONObject("obj").getString("openId"));
				// Delivers the broadcast synchronously, so registered receivers run before
				// finish() below.
				lbm.sendBroadcastSync(intent);
				WXEntryActivity.this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}



	@Override
	public void onMInvalidate(int m, int i) {
		super.onMInvalidate(m, i);
		// Compares the second argument, not the first, with LOGIN (2) to decide whether to show
		// the login failure toast and finish.
		switch (i) {
		case LOGIN:
			Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}
}
