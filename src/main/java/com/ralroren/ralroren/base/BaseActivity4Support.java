/*
 * FragmentActivity counterpart of BaseActivity, for screens hosting support fragments, with the
 * same request overloads, spinner and result-code routing. Requests give HttpUtils.post a weak
 * reference to this activity, and results come back through dispatchCallBack or
 * dispatchFailureError to the empty success hooks, login or an error dialog. Several rules differ
 * from BaseActivity: code -9999 is acted on only while not finishing and leaves the spinner
 * showing, failures map to just two codes, the spinner can show while finishing, and onResume does
 * no guide lookup or push setup.
 */
package com.ralroren.ralroren.base;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.AlertDialogUtils;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.UpdateUtils;
import com.ralroren.ralroren.util.Utils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * base activity4 support,这里extends FragmentActivity
 */

public class BaseActivity4Support<T extends JSONBaseEntity> extends FragmentActivity implements
        BaseInterface, BaseNetworkInterface<T>, View.OnClickListener, GuideInterface {

    /**
     * Bound to the application context, not this activity, for in-process broadcasts.
     */
    protected LocalBroadcastManager lbm;

    /**
     * Public, and created lazily by initLoadProgressDialog; while it is null, showLoading and
     * hideLoading do nothing.
     */
    public ProgressDialog loadProgressDialog;
    public Handler mHandler;

    /**
     * Loaded in onCreate; initLoadProgressDialog and showLoading both call start on it.
     */
    private AnimationDrawable loadingAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());

        // 禁掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 强制竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Paired with removeActivity in onDestroy.
        RalroRenApplication.getInstance().addActivity(this);
        // Goes through the overridden getResources, so default configuration values apply; it must
        // be set before initView runs.
        loadingAnim = (AnimationDrawable) getResources().getDrawable(R.anim.zdh);

        // Runs last so subclass setup sees lbm and loadingAnim already assigned.
        initView();
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id reaches pressEvent in subclasses that register this activity as
        // the listener.
        final int id = v.getId();
        pressEvent(id);
    }

    /**
     * 自动处理了progress的展示
     */
    @Override
    public void request(String apiUrl, final Map params, int type) {
        // Expands the relative apiUrl with Utils.packageUrl, then sends it through the full-URL
        // overload.
        request(Utils.packageUrl(apiUrl), params, true, type);
    }

    /**
     * 不需要显示progress的请求
     */
    @Override
    public void requestNoProcessBar(String apiUrl, final Map params, int type) {
        requestNoProcessBar(Utils.packageUrl(apiUrl), params, true, type);
    }

    /**
     * 自动处理了base类中的progress的展示，返回数据解析为aClass对象
     */
    @Override
    public void request(String apiUrl, final Map params, Class<? extends T> aClass, int type) {
        request(Utils.packageUrl(apiUrl), params, true, aClass, type);
    }

    /**
     * 不需要显示progress的请求
     */
    @Override
    public void requestNoProcessBar(String apiUrl, final Map params, Class<? extends T> aClass, int type) {
        requestNoProcessBar(Utils.packageUrl(apiUrl), params, true, aClass, type);
    }

    @Override
    public void requestNoProcessBar(String url, Map params, boolean judgeNetwork, int type) {
        // Passes false to HttpUtils.post, and the request family passes true; that flag returns as
        // showProgress. The weak reference keeps a pending request from holding this activity.
        HttpUtils.post(url, params, new WeakReference<BaseNetworkInterface>(this), false, type, null);
    }

    @Override
    public void request(String url, Map params, boolean judgeNetwork, int type) {
        HttpUtils.post(url, params, new WeakReference<BaseNetworkInterface>(this), true, type, null);
    }

    @Override
    public void request(String url, Map params, boolean judgeNetwork, Class<? extends T> aClass, int type) {
        HttpUtils.post(url, params, new WeakReference<BaseNetworkInterface>(this), true, type, aClass);
    }

    @Override
    public void requestNoProcessBar(String url, Map params, boolean judgeNetwork, Class<? extends T> aClass, int type) {
        HttpUtils.post(url, params, new WeakReference<BaseNetworkInterface>(this), false, type, aClass);
    }

    /**
     * Empty success hooks that dispatchCallBack calls after a positive result code.
     */
    @Override
    public void onSuccessResponse(String result, int type) {

    }

    @Override
    public void onSuccessResponse(T bean, int type) {

    }

    @Override
    public void onSuccessResponseNoProcessBar(T bean, int type) {

    }

    @Override
    public void onMInvalidate(int m, int type) {
        // Hides the spinner, then shows the text for code m unless the activity is finishing.
        hideLoading();
        if (!isFinishing()) {
            AlertDialogUtils.showDialog(this, Utils.getErrorMsg(m));
        }
    }

    @Override
    public void initLoadProgressDialog() {
        // Builds the dialog once. Unlike BaseActivity, it starts the animation at creation, before
        // the dialog is ever shown.
        if (loadProgressDialog == null) {
            loadProgressDialog = new ProgressDialog(this);
            loadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 圆形，不能用ProgressDialog.STYLE_HORIZONTAL
            loadProgressDialog.setMessage(getString(R.string.net_loading));
            loadProgressDialog.setIndeterminateDrawable(loadingAnim);
            loadProgressDialog.setCancelable(false);
            loadingAnim.start();
        }
    }

    @Override
    public void showLoading() {
        // Needs only the dialog to exist; there is no finishing check here, unlike BaseActivity.
        if (loadProgressDialog != null) {
            loadProgressDialog.show();
            loadingAnim.start();
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses only a dialog that is showing.
        if (loadProgressDialog != null && loadProgressDialog.isShowing()) {
            loadProgressDialog.dismiss();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initView(View v, LayoutInflater inflater) {

    }

    @Override
    public void pressEvent(int id) {

    }

    public void initHandler() {
        // Built once, on the looper of the calling thread; it forwards every message to
        // handleMessage below.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    BaseActivity4Support.this.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Empty by default; gets each message delivered to mHandler.
     */
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed as the activity goes, whether or not it is showing.
        if (loadProgressDialog != null) {
            loadProgressDialog.dismiss();
        }
        RalroRenApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics and application resume tracking only; this class never calls generateGuide.
        MobclickAgent.onResume(this);
        RalroRenApplication.getInstance().activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        RalroRenApplication.getInstance().activityPaused();
    }

    public void sign(Map<String, String> params) {
    }

    @Override
    public void socketRequest(String message) {

    }


    @Override
    public void dispatchCallBack(String apiResult, Class<? extends T> aClass, int type, boolean showProgress) {
        // Any positive code is success, and the "d" string is parsed by Gson into aClass when one
        // is given.
        int m = Utils.getM(apiResult);
        if (m > 0) {
            // Only a JSONException is caught; if one occurs, d stays null and still reaches the
            // success hook.
            String d = null;
            try {
                d = new JSONObject(apiResult).getString("d");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A typed result goes to onSuccessResponseNoProcessBar only when showProgress is
            // false; an untyped one always goes to onSuccessResponse(String, int).
            if (showProgress) {
                hideLoading();
                if (aClass == null) {
                    this.onSuccessResponse(d, type);
                } else {
                    Gson gson = new Gson();
                    T t = gson.fromJson(d, aClass);
                    this.onSuccessResponse(t, type);
                }
            } else {
                if (aClass == null) {
                    this.onSuccessResponse(d, type);
                } else {
                    Gson gson = new Gson();
                    T t = gson.fromJson(d, aClass);
                    this.onSuccessResponseNoProcessBar(t, type);
                }
            }
        } else if (m == -40) {
            // Token-invalid (-40) always triggers login here after hiding the spinner, and
            // without the type exemptions BaseActivity applies.
            if (showProgress) {
                hideLoading();
            }
            ParamsUtils.needLogin(this);
            ULog.e("dispatchCallBack", "token不可用");
        } else if (m == -9999 && !isFinishing()) {
            // This branch is taken only while not finishing, and it does not touch the spinner. A
            // finishing activity falls through to onMInvalidate(-9999, type), which hides the
            // spinner and skips the dialog.
            UpdateUtils.isForceUpdate = true;
            UmengUpdateAgent.update(RalroRenApplication.getInstance());
        } else {
            // Any other code, including 0, shows the error dialog.
            onMInvalidate(m, type);
        }
    }

    @Override
    public void dispatchFailureError(Exception e, int type) {
        // NetworkAbnomalException is not handled separately here, so it maps to 16777213 like any
        // failure other than an unknown host.
        if (e instanceof UnknownHostException) {
            onMInvalidate(16777215, type);
        } else {
            onMInvalidate(16777213, type);
        }
    }

    /**
     * Nothing in this class calls generateGuide or afterGuide; subclasses may call or override
     * them.
     */
    @Override
    public void generateGuide() {

    }

    @Override
    public void afterGuide() {

    }

    @Override
    public Resources getResources() {
        // Resets the configuration to defaults on every call, so for example font scale is 1
        // whatever the system setting is.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
