/*
 * Shows a post-payment page and lets the user share it. `parseUrl` builds the start address from
 * the intent's "url" plus a `d` query holding JSON of token, order id and goods type, and a `t`
 * query holding the token. Pay and user-info protocol calls are handled: pay goes to
 * `BillsActivity`, and user info is sent back through the page's JavaScript callback. A bottom
 * share sheet is built on first use and reused; each button passes `shareInfo` to
 * `ShareUtils.share` with its own channel code or opens the link in a browser. Pausing clears
 * "pulsehallUnread" only for the `Common.BMTINDEX` page.
 */
package com.ralroren.babamaipatient.webview;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.ralroren.ralroren.base.BaseWebViewActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.ShareUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class AfterPayWebActivity extends BaseWebViewActivity {

	/**
	 * Holds the most recent pay request decoded from the page.
	 */
	private PayInfoIn payInfoIn;
	private UserInfo currentUserInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUserInfo = FileStorage.getInstance().getObjectValue(
				"current_userinfo", UserInfo.class);
		
	}
	
	@Override
	protected boolean parseBBMprotocol(String protocol, String url)
			throws UnsupportedEncodingException {
        // The request is decoded by Gson from `getP(url)`; `BillsActivity` gets type "1", the cash
        // price and the order id, and this screen then finishes.
        if (BBMPROTOCOL_PAY.equals(protocol)) {
			Gson gson = new Gson();
			payInfoIn = gson.fromJson(getP(url), PayInfoIn.class);
			Intent i = new Intent();
			i.setClass(AfterPayWebActivity.this, BillsActivity.class);
			i.putExtra("type", "1");
			i.putExtra("totalMoney", payInfoIn.getCashPrice());
			i.putExtra("orderId", payInfoIn.getOrderId());
			startActivity(i);
			finish();
		}
		// Reloads the stored user if `onCreate` found none, so a user saved later is still picked
		// up.
		if (BBMPROTOCOL_GETUSERINFO.equals(protocol)) {
			if (currentUserInfo == null) {
				currentUserInfo = FileStorage.getInstance().getObjectValue(
						"current_userinfo", UserInfo.class);
			}
			Gson gson = new Gson();
			getUserInFoOut = new GetUserInFoOut();
			// Without a stored user, only the four empty location fields reach the page.
			if (currentUserInfo != null) {
				getUserInFoOut.setUsername(currentUserInfo.getNickname());
				getUserInFoOut.setPhone(currentUserInfo.getMobile());
			}
			getUserInFoOut.setProvinceId("");
			getUserInFoOut.setCityId("");
			getUserInFoOut.setCountryId("");
			getUserInFoOut.setAddress("");
            webView.loadUrl("javascript:" + getCallBack(url) + "("
                    + gson.toJson(getUserInFoOut) + ")");
		}
		// Every protocol, matched or not, is reported as handled.
		return true;
	}

	@Override
	protected boolean onShouldOverrideUrlLoading() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void shareDialog() {
		// The sheet is built only on the first call; later calls reuse it and its listeners. The
		// listeners read `shareInfo` at click time, not when they are attached.
		if (shareDialog == null) {
			shareDialog = new Dialog(this, R.style.dialogstyle_width_full); 
			View sview = View.inflate(this, R.layout.popuwindow_share, null);
			shareDialog.setContentView(sview);
			shareDialog.setCancelable(true);
			shareDialog.setCanceledOnTouchOutside(true); 
			Window window = shareDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			// Full screen width, content height, anchored at the bottom with the dialogstyle
			// animation.
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
			window.setWindowAnimations(R.style.dialogstyle); 
			sview.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							shareDialog.dismiss();
						}
					});
			sview.findViewById(R.id.qq_friend).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Channel codes by button: qq_friend 1, qq_zone 2, sina_share 3,
							// weixin 4, winxin_friend 5.
							ShareUtils.share(AfterPayWebActivity.this, 1, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.sina_share).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtils.share(AfterPayWebActivity.this, 3, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.weixin).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtils.share(AfterPayWebActivity.this, 4, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.qq_zone).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtils.share(AfterPayWebActivity.this, 2, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.winxin_friend).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtils.share(AfterPayWebActivity.this, 5, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.browser).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hands the share link to any app that handles ACTION_VIEW for that
							// URI.
							Uri uri = Uri.parse(shareInfo.getLink());  
						    Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						    startActivity(it);  
						}
					});
		}
		// Shown on every call, whether the sheet was just built or reused.
		shareDialog.show();
	}
	
	/**
	 * 拼装url，注入公用参数
	 */
	@Override
	protected void parseUrl() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// The same token goes both inside the JSON and in the separate `t` parameter.
		String token = FileStorage.getInstance().getValue("token");
		String orderId = intent.getStringExtra("orderId");
		String goodsType = intent.getStringExtra("goodsType");
		ParamsKeeper params = new ParamsKeeper();
		params.token = token;
		params.orderId = orderId;
		params.goodsType = goodsType;
		Gson gson = new Gson();
		// Gson by default leaves out null fields, so a missing "orderId" or "goodsType" extra is
		// simply absent from the JSON.
		String jsonParams = gson.toJson(params);
		url = url + "?d=" + jsonParams + "&t=" + token;
		ULog.e("afterPayWebActivity-parseUrl", url);
		webView.loadUrl(url);
	}
	
	/**
	 * Shape of the `d` parameter; Gson uses these field names as the JSON keys.
	 */
	class ParamsKeeper{
		String goodsType;
		String orderId;
		String token;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		String url = getIntent().getStringExtra("url");
		// Calling equals on the constant keeps this from failing when the "url" extra is null.
		if (Common.BMTINDEX.equals(url)) {
			FileStorage.getInstance().saveValue("pulsehallUnread", "0");
		}
	}
	
}
