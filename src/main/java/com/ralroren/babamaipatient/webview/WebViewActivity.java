/*
 * Hosts the app's web pages and answers the custom protocol calls they make, then opens a bottom
 * share sheet on request. The overridden protocol parser handles two calls. A pay call decodes the
 * order JSON and hands off to the bills screen. A user-info call returns the stored user's name
 * and phone to a JavaScript callback. The cached user info is read on create and read again lazily
 * if it was missing. The share dialog reads the shared shareInfo when a button is tapped, not when
 * the dialog is built.
 */
package com.ralroren.babamaipatient.webview;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ralroren.ralroren.base.BaseWebViewActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.ShareUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class WebViewActivity extends BaseWebViewActivity {

    /**
     * Comes from FileStorage under "current_userinfo" and may be null when nothing has been stored
     * yet.
     */
    private UserInfo currentUserInfo;
    /**
     * Holds the last decoded pay request, kept so its price and order id can be forwarded to
     * BillsActivity.
     */
    private PayInfoIn payInfoIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUserInfo = FileStorage.getInstance().getObjectValue("current_userinfo",UserInfo.class);
    }

    @Override
    protected boolean parseBBMprotocol(String bbmprotocol, String url) throws UnsupportedEncodingException {
        if (BBMPROTOCOL_PAY.equals(bbmprotocol)){
            Gson gson = new Gson();
            // getP(url) supplies the JSON payload; a payload that decodes to null would make the
            // getters below throw.
            payInfoIn = gson.fromJson(getP(url),PayInfoIn.class);

            Intent intent = new Intent();
            intent.setClass(this, BillsActivity.class);
            // Marks the bills screen with type "1" and passes the cash price and order id;
            // finish() then closes this page so Back does not return to it.
            intent.putExtra("type", "1");
            intent.putExtra("totalMoney", payInfoIn.getCashPrice());
            intent.putExtra("orderId", payInfoIn.getOrderId());
            startActivity(intent);
            finish();
        }
        if (BBMPROTOCOL_GETUSERINFO.equals(bbmprotocol)) {
            // The load is retried here because storage may have been empty during onCreate, for
            // example before login completed.
            if (currentUserInfo == null) {
                currentUserInfo = FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class);
            }
            Gson gson = new Gson();
            getUserInFoOut = new GetUserInFoOut();
            // If no user is stored, username and phone stay unset and only the four empty region
            // fields are sent.
            if (currentUserInfo != null) {
                getUserInFoOut.setUsername(currentUserInfo.getNickname());
                getUserInFoOut.setPhone(currentUserInfo.getMobile());
            }
            getUserInFoOut.setProvinceId("");
            getUserInFoOut.setCityId("");
            getUserInFoOut.setCountryId("");
            getUserInFoOut.setAddress("");
            // Builds a call of the form callbackName({...json...}); getCallBack(url) must name a
            // function the page defines, or the call does nothing visible.
            webView.loadUrl("javascript:" + getCallBack(url) + "(" + gson.toJson(getUserInFoOut) + ")");
        }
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
        // The dialog is built once and cached in shareDialog, so later calls only show it again.
        if (shareDialog == null) {
            shareDialog = new Dialog(this, R.style.dialogstyle_width_full);
            final View sview = View.inflate(this, R.layout.popuwindow_share,
                    null);
            shareDialog.setContentView(sview);
            shareDialog.setCancelable(true);
            shareDialog.setCanceledOnTouchOutside(true);
            Window window = shareDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // Full width and content height, anchored to the bottom of the screen as a slide-up
            // sheet.
            window.setLayout(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画

            sview.findViewById(R.id.cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            shareDialog.dismiss();
                        }
                    });

            sview.findViewById(R.id.qq_friend).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The listeners read shareInfo each time they are clicked, so they use
                            // the current page's share data even though they were created once.
                            // The integer passed to ShareUtils.share selects the channel: 1, 3, 4,
                            // 2 and 5 for the respective buttons.
                            ShareUtils.share(WebViewActivity.this, 1, shareInfo.getTitle(),
                                    shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(),
                                    shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
                        }
                    });
            sview.findViewById(R.id.sina_share).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ShareUtils.share(WebViewActivity.this, 3, shareInfo.getTitle(),
                                    shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(),
                                    shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
                        }
                    });
            sview.findViewById(R.id.weixin).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ShareUtils.share(WebViewActivity.this, 4, shareInfo.getTitle(),
                                    shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(),
                                    shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
                        }
                    });
            sview.findViewById(R.id.qq_zone).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ShareUtils.share(WebViewActivity.this, 2, shareInfo.getTitle(),
                                    shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(),
                                    shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
                        }
                    });
            sview.findViewById(R.id.winxin_friend).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ShareUtils.share(WebViewActivity.this, 5, shareInfo.getTitle(),
                                    shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink(),
                                    shareInfo.getBbmBussId(), shareInfo.getBbmBussType());
                        }
                    });
            // 使用系统浏览器打开
            sview.findViewById(R.id.browser).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Hands the share link to any app that can view it; a null link from
                            // shareInfo would fail here.
                            Uri uri = Uri.parse(shareInfo.getLink());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    });
        }
        shareDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pages opened with the url extra equal to Common.BMTINDEX reset "pulsehallUnread" to
        // "0". This happens on every pause, so leaving that page clears the stored count.
        if (Common.BMTINDEX.equals(getIntent().getStringExtra("url"))) {
            FileStorage.getInstance().saveValue("pulsehallUnread", "0");
        }
    }
}
