/*
 * Hosts an activity landing page in the shared web view screen and answers the page's protocol
 * calls. A pay call is decoded from `getP(url)` into `PayInfoIn`, passed to `BillsActivity` and
 * closes this screen. Token and user-info calls are answered by running the JavaScript callback
 * named by `getCallBack(url)` with a Gson-built JSON argument. The stored user is loaded in
 * `onCreate` and loaded again on demand if still absent. Leaving the screen resets "orderUnread".
 */
package com.ralroren.babamaipatient.webview;

import android.content.Intent;
import android.os.Bundle;

import com.ralroren.ralroren.base.BaseWebViewActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * 活动落地页
 */
public class ActivitiesWebViewActivity extends BaseWebViewActivity {

	
	private GetTokenOut getTokenOut;
	private GetUserInFoOut getUserInFoOut;
    private PayInfoIn payInfoIn;

	private UserInfo currentUserInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded once here; the user-info branch retries the load if this is still null.
		currentUserInfo = FileStorage.getInstance().getObjectValue(
				"current_userinfo", UserInfo.class);

	}
	
	@Override
	protected boolean parseBBMprotocol(String protocol, String url)
			throws UnsupportedEncodingException {
		// The protocol checks are separate ifs, so each call is tested against every branch; the
		// pay branch closes the page after starting `BillsActivity`.
		if (BBMPROTOCOL_PAY.equals(protocol)) {
			Gson gson = new Gson();
			payInfoIn = gson.fromJson(getP(url), PayInfoIn.class);
			Intent i = new Intent();
			i.setClass(ActivitiesWebViewActivity.this, BillsActivity.class);
			// The bill screen receives type "1" together with the page's cash price and order id.
			i.putExtra("type", "1");
			i.putExtra("totalMoney", payInfoIn.getCashPrice());
			i.putExtra("orderId", payInfoIn.getOrderId());
			startActivity(i);
			finish();
		}
		if (BBMPROTOCOL_GETTOKEN.equals(protocol)) {
			Gson gson = new Gson();
			getTokenOut = new GetTokenOut();
			getTokenOut
					.setToken(FileStorage.getInstance().getValue("token"));
			// The reply runs as "javascript:<callback>(<json>)", where json is the Gson form of
			// the `GetTokenOut` object.
			webView.loadUrl("javascript:" + getCallBack(url) + "("
					+ gson.toJson(getTokenOut) + ")");
		}
		if (BBMPROTOCOL_GETUSERINFO.equals(protocol)) {
			if (currentUserInfo == null) {
				currentUserInfo = FileStorage.getInstance().getObjectValue(
						"current_userinfo", UserInfo.class);
			}
			Gson gson = new Gson();
			getUserInFoOut = new GetUserInFoOut();
			// With no stored user, username and phone stay unset and only the empty location
			// fields are sent.
			if (currentUserInfo != null) {
				getUserInFoOut.setUsername(currentUserInfo.getNickname());
				getUserInFoOut.setPhone(currentUserInfo.getMobile());
			}
			// Location fields always go to the page as empty strings.
			getUserInFoOut.setProvinceId("");
			getUserInFoOut.setCityId("");
			getUserInFoOut.setCountryId("");
			getUserInFoOut.setAddress("");
            webView.loadUrl("javascript:" + getCallBack(url) + "("
                    + gson.toJson(getUserInFoOut) + ")");
		}
		// Returns true for every protocol, handled or not.
		return true;
	}

	@Override
	protected boolean onShouldOverrideUrlLoading() {

		return false;
	}

	@Override
	protected void finishLoading() {
		super.finishLoading();
		Intent intent = getIntent();
		String totalMoney = intent.getStringExtra("totalMoney");
		String orderId = intent.getStringExtra("orderId");
		String type = intent.getStringExtra("type");
		String status = intent.getStringExtra("status");
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so the value is reset whenever the page goes to the background.
		FileStorage.getInstance().saveValue("orderUnread", "0");
	}

	
	
	

}
