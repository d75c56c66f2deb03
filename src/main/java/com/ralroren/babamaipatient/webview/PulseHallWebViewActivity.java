/*
 * Shows pulse-hall pages in the shared web view without handling any protocol call:
 * `parseBBMprotocol` does nothing and returns true. Opening the screen resets "pulsehallUnread".
 * When the intent carries share "1", it builds `shareInfo` from the title, content and url extras
 * and shows the share button. The share sheet is built lazily, reused, and sends `shareInfo` to
 * `ShareUtils.share` with a per-button channel code or opens the link in a browser.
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
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.utils.ShareUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

public class PulseHallWebViewActivity extends BaseWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved before `super.onCreate`, so the reset happens ahead of the base screen setup.
		FileStorage.getInstance().saveValue("pulsehallUnread", "0");
		super.onCreate(savedInstanceState);
		// 列表打开的文章（share 为 "1"）：按带来的 title、content、url 分享
		if ("1".equals(getIntent().getStringExtra("share"))) {
			// Passing a `JsonObject` through Gson sets `ShareInfo` fields by key name; the
			// "content" extra fills desc, and a missing extra leaves its field null.
			JsonObject json = new JsonObject();
			json.addProperty("title", getIntent().getStringExtra("title"));
			json.addProperty("desc", getIntent().getStringExtra("content"));
			json.addProperty("link", getIntent().getStringExtra("url"));
			shareInfo = new Gson().fromJson(json, ShareInfo.class);
			// On this path the share button is made visible here.
			findViewById(R.id.share).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected boolean parseBBMprotocol(String protocol, String url)
			throws UnsupportedEncodingException {
		
		// Accepts every protocol call without acting on it.
		return true;
	}
	
	@Override
	protected boolean onShouldOverrideUrlLoading() {
		// Unlike the other web screens, this one returns true to the base class hook.
		return true;
	}
	
	@Override
	protected void shareDialog() {
		// Created once; later calls reuse the dialog and listeners, which read `shareInfo` when
		// clicked.
		if (shareDialog == null) {
			shareDialog = new Dialog(this, R.style.dialogstyle_width_full); 
			View sview = View.inflate(this, R.layout.popuwindow_share, null);
			shareDialog.setContentView(sview);
			shareDialog.setCancelable(true);
			shareDialog.setCanceledOnTouchOutside(true); 
			Window window = shareDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			// Full width, content height, shown at the bottom of the screen.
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
							ShareUtils.share(PulseHallWebViewActivity.this, 1, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.sina_share).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtils.share(PulseHallWebViewActivity.this, 3, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.weixin).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtils.share(PulseHallWebViewActivity.this, 4, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.qq_zone).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtils.share(PulseHallWebViewActivity.this, 2, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.winxin_friend).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareUtils.share(PulseHallWebViewActivity.this, 5, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
						}
					});
			sview.findViewById(R.id.browser).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The current share link is opened by whichever app handles
							// ACTION_VIEW for it.
							Uri uri = Uri.parse(shareInfo.getLink());  
						    Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						    startActivity(it);  
						}
					});
		}
		// Shown every time, whether newly built or reused.
		shareDialog.show();
	}
}
