// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI (WeChat is not installed on this host):
// every request sent is answered through the app's wxapi.WXPayEntryActivity (pay) or wxapi.WXEntryActivity
// (sign-in, share), as WeChat would, with pay failed (ERR_COMM) or refused (ERR_AUTH_DENIED); only
// setTestAnswer gives another answer, once.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_EXT = "_wxapi_payresp_extdata";
	private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

	private static Integer testErrCode;
	private static String testAuthCode;

	/** Test hook: the next request is answered with this errCode (and, for sign-in, this auth code). */
	public static synchronized void setTestAnswer(int errCode, String authCode) {
		testErrCode = errCode;
		testAuthCode = authCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		// May be an activity that is not attached yet (field initialisers); used only when a request is sent.
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			int type = req.getType();
			int errCode = type == 5 ? BaseResp.ErrCode.ERR_COMM : BaseResp.ErrCode.ERR_AUTH_DENIED;
			String code = null;
			synchronized (WXAPIFactory.class) {
				if (testErrCode != null) {
					errCode = testErrCode;
					code = testAuthCode;
					testErrCode = null;
					testAuthCode = null;
				}
			}
			String pkg = context.getPackageName();
			Intent intent = new Intent().setClassName(pkg, pkg + (type == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
			intent.putExtra(EXTRA_TYPE, type);
			intent.putExtra(EXTRA_ERR, errCode);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof PayReq) {
				intent.putExtra(EXTRA_EXT, ((PayReq) req).extData);
			}
			intent.putExtra(EXTRA_CODE, code);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (!intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp;
			if (type == 5) {
				PayResp pay = new PayResp();
				pay.extData = intent.getStringExtra(EXTRA_EXT);
				resp = pay;
			} else if (type == 1) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				resp = auth;
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
