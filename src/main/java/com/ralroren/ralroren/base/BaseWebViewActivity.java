package com.ralroren.ralroren.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralroren.ralroren.R;
import com.ralroren.ralroren.util.ULog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 加载 H5 页面的基类。页面通过跳转 bbm://命令?p=URL编码的json&amp;callback=js回调名 调用应用：
 * 命令交给 parseBBMprotocol，回调用 webView.loadUrl("javascript:回调名(json)") 返回；
 * bbm://share 由基类处理（p 为 ShareInfo），显示分享按钮
 */
public abstract class BaseWebViewActivity extends Activity {
    /**
     * Prefix that marks an app command url; shouldOverrideUrlLoading strips it off before it reads
     * the command name.
     */
    public static final String BBMPROTOCOL = "bbm://";
    public static final String BBMPROTOCOL_PAY = "pay";
    public static final String BBMPROTOCOL_GETTOKEN = "getToken";
    public static final String BBMPROTOCOL_GETUSERINFO = "getUserInfo";
    public static final String BBMPROTOCOL_SHARE = "share";
    public static final String FORWARDLOGIN = "forwardLogin";
    public static final String FORWARDORDERDETAIL = BBMPROTOCOL + "forwardOrderDetail";
    public static final String FORWARDINDEX = BBMPROTOCOL + "forwardIndex";
    public static final String FORWARDCASE = BBMPROTOCOL + "forwardCase";
    public static final String FORWARDRECHARGEENTRY = BBMPROTOCOL + "forwardRechargeEntry";
    public static final String FORWARDRECHARGEPANEL = BBMPROTOCOL + "forwardRechargePanel";
    public static final String CLOSEWEBVIEW = BBMPROTOCOL + "closeWebview";

    protected WebView webView;
    protected Dialog shareDialog;
    protected ShareInfo shareInfo;
    protected GetUserInFoOut getUserInFoOut;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        final TextView title = (TextView) findViewById(R.id.title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on for the javascript: callbacks to run; DOM storage lets pages use
        // localStorage and sessionStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the bar's default maximum.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                title.setText(t);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(BBMPROTOCOL)) {
                    try {
                        String protocol = url.substring(BBMPROTOCOL.length()).split("[?/]")[0];
                        if (BBMPROTOCOL_SHARE.equals(protocol)) {
                            // Set before parseBBMprotocol runs, so the subclass already sees the
                            // new shareInfo. If p is malformed, Gson throws JsonSyntaxException,
                            // which is caught below; then the button is not shown and the subclass
                            // is not called.
                            shareInfo = new Gson().fromJson(getP(url), ShareInfo.class);
                            findViewById(R.id.share).setVisibility(View.VISIBLE);
                        }
                        parseBBMprotocol(protocol, url);
                    } catch (UnsupportedEncodingException e) {
                        ULog.e("BaseWebViewActivity", e.getMessage());
                    } catch (JsonSyntaxException e) {
                        ULog.e("BaseWebViewActivity", e.getMessage());
                    }
                    return true;
                }
                // 返回 true 的页面由这里在本 WebView 中打开链接
                if (onShouldOverrideUrlLoading()) {
                    view.loadUrl(url);
                    return true;
                }
                // false lets the WebView load the link itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A subclass that overrides finishLoading must call super, or the progress bar
                // stays visible.
                finishLoading();
            }
        });
        // Runs last, after both clients are installed, so the first page load already goes through
        // them.
        parseUrl();
    }

    /** 处理 bbm:// 命令，protocol 为命令名，url 为完整的协议地址 */
    protected abstract boolean parseBBMprotocol(String protocol, String url) throws UnsupportedEncodingException;

    /** 普通链接是否由应用在本页中打开 */
    protected abstract boolean onShouldOverrideUrlLoading();

    /** 页面加载完成 */
    protected void finishLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /** 点击分享按钮，子类按 shareInfo 弹出分享框 */
    protected void shareDialog() {
    }

    /** 加载 extra "url" */
    protected void parseUrl() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** 协议地址中的 json 参数 p */
    protected String getP(String url) throws UnsupportedEncodingException {
        return getQueryParameter(url, "p");
    }

    /** 协议地址中的 js 回调名 callback */
    protected String getCallBack(String url) throws UnsupportedEncodingException {
        return getQueryParameter(url, "callback");
    }

    private static String getQueryParameter(String url, String key) throws UnsupportedEncodingException {
        int q = url.indexOf('?');
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    // URLDecoder also turns + into a space.
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page's own history before leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }

    /** 页面传来的支付信息 */
    public static class PayInfoIn {
        private String cashPrice;
        private String orderId;

        public String getCashPrice() {
            return cashPrice;
        }

        public String getOrderId() {
            return orderId;
        }
    }

    /** 返回给页面的 token */
    public static class GetTokenOut {
        private String token;

        public void setToken(String token) {
            this.token = token;
        }
    }

    /** 返回给页面的用户信息 */
    public static class GetUserInFoOut {
        private String username;
        private String phone;
        private String provinceId;
        private String cityId;
        private String countryId;
        private String address;

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setProvinceId(String provinceId) {
            this.provinceId = provinceId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /** 页面要求分享的内容 */
    public static class ShareInfo {
        /**
         * Filled by the default Gson in shouldOverrideUrlLoading, so the JSON keys in p must match
         * these field names exactly.
         */
        private String title;
        private String desc;
        private String imgUrl;
        private String link;
        private String bbmBussId;
        private String bbmBussType;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getLink() {
            return link;
        }

        public String getBbmBussId() {
            return bbmBussId;
        }

        public String getBbmBussType() {
            return bbmBussType;
        }
    }
}
