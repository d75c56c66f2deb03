/*
 * Runs a web page whose protocol calls and URL prefixes drive navigation. Depending on the call,
 * it sends the user to login, returns the token through a JavaScript callback, or opens the order
 * list, main tabs or recharge screen. It can also return result 1 to the caller or simply close.
 * `parseUrl` loads the intent's "url" with a `d` query holding JSON of token and order id, plus
 * the token as `t`.
 */
package com.ralroren.babamaipatient.webview;

import android.content.Intent;

import com.ralroren.ralroren.base.BaseWebViewActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaipatient.activity.ChargeActivity;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.me.activity.MyOrderActivity;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class QuaiQianWebViewActivity extends BaseWebViewActivity {

	private GetTokenOut getTokenOut;
	
	@Override
	protected boolean parseBBMprotocol(String protocol,String url) throws UnsupportedEncodingException {
		if (FORWARDLOGIN.equals(protocol)) { // 跳转去登录
			PUtils.needLogin(QuaiQianWebViewActivity.this);
			finish();
		}
		// Replies with "javascript:<callback>(<json>)", using the Gson form of `GetTokenOut`.
		if (BBMPROTOCOL_GETTOKEN.equals(protocol)) {
			Gson gson = new Gson();
			getTokenOut = new GetTokenOut();
			getTokenOut.setToken(FileStorage.getInstance().getValue("token"));
			webView.loadUrl("javascript:" + getCallBack(url) + "(" + gson.toJson(getTokenOut) + ")");
		}
		// The prefix checks are independent ifs that run after the protocol checks, so a URL
		// matching several prefixes runs each matching branch.
		if (url.startsWith(FORWARDORDERDETAIL)) {
			Intent i = new Intent();
			i.setClass(QuaiQianWebViewActivity.this, MyOrderActivity.class);
			startActivity(i);
			finish();
		}		
		if (url.startsWith(FORWARDINDEX)) {
			Intent i = new Intent();
			i.setClass(QuaiQianWebViewActivity.this, FragmentTabActivity.class);
			// REORDER_TO_FRONT brings an existing tab activity instance forward instead of
			// stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
		}
		if (url.startsWith(FORWARDCASE)) {
			// Gives the caller result code 1 before closing.
			setResult(1);
			finish();
		}
		if (url.startsWith(FORWARDRECHARGEENTRY)) {
			finish();
		}
		if (url.startsWith(FORWARDRECHARGEPANEL)) {
			Intent i = new Intent();
			i.setClass(QuaiQianWebViewActivity.this, ChargeActivity.class);
			startActivity(i);
			finish();
		}
		if (url.startsWith(CLOSEWEBVIEW)) {
			finish();
		}
		return true;
	}

	@Override
	protected boolean onShouldOverrideUrlLoading() {
		return false;
	}
	/**
	 * Kept as a field and reused; each `parseUrl` call overwrites both of its values.
	 */
	private ParamsKeeper params = new ParamsKeeper();
	@Override
	protected void parseUrl() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String token = FileStorage.getInstance().getValue("token");
		String orderId = intent.getStringExtra("orderId");
		params.token = token;
		params.orderId = orderId;
		Gson gson = new Gson();
		String jsonParams = gson.toJson(params);
		// "?" is always appended, so the incoming url should carry no query; null token or order
		// id is left out of the JSON by Gson's default.
		url = url + "?d=" + jsonParams + "&t=" + token;
		webView.loadUrl(url);
	}
	
	class ParamsKeeper{
		String orderId;
		String token;
	}

}
