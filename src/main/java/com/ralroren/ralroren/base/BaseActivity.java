/*
 * Base activity that screens extend to get a portrait, title-less window, a shared loading spinner
 * and one HTTP request and response path. A subclass calls a request overload, which hands a weak
 * reference to this activity to HttpUtils.post. The result comes back through dispatchCallBack or
 * dispatchFailureError, which route on the numeric result code to the empty success hooks, to
 * login, to a forced update, or to an error dialog. The spinner exists only after
 * initLoadProgressDialog, which needs anim_2 from onCreate, so subclasses create it from initView
 * or later. Lifecycle callbacks register the activity with the application, report to analytics
 * and may call generateGuide.
 */
package com.ralroren.ralroren.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.exceptions.NetworkAbnomalException;
import com.ralroren.ralroren.util.AlertDialogUtils;
import com.ralroren.ralroren.util.GuideUtils;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.UpdateUtils;
import com.ralroren.ralroren.util.Utils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONObject;

/**
 * base activity
 */

public class BaseActivity<T extends JSONBaseEntity> extends Activity implements BaseInterface, BaseNetworkInterface<T>, View.OnClickListener, GuideInterface {
    /**
     * Bound to the application context rather than this activity, and left for subclasses to send
     * or receive in-process broadcasts.
     */
    protected LocalBroadcastManager lbm;
    /**
     * Created lazily by initLoadProgressDialog; while it is null, showLoading and hideLoading do
     * nothing.
     */
    private ProgressDialog loadProgressDialog;

    /**
     * Frame animation loaded in onCreate and set as the spinner's indeterminate drawable;
     * showLoading restarts it on every show.
     */
    public AnimationDrawable anim_2;
    public Handler mHandler;

    /**
     * Obtained in onCreate, which then calls onAppStart on every creation of any subclass.
     */
    protected PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 强制竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Paired with removeActivity in onDestroy.
        RalroRenApplication.getInstance().addActivity(this);

        // Loaded through the overridden getResources below, so default configuration values apply.
        // It must come before initView because initLoadProgressDialog reads anim_2.
        anim_2 = (AnimationDrawable) getResources().getDrawable(R.anim.zdh);// R.anim.zdh,这个是序列帧
        lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());


        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        // Runs last so subclass setup already sees lbm, anim_2 and mPushAgent assigned.
        initView();
    }

    @Override
    public void onClick(View v) {
        // Subclasses that register this activity as a click listener get the clicked view's id in
        // pressEvent.
        int id = v.getId();
        pressEvent(id);
    }


    /**
     * 自动处理了progress的展示
     */
    @Override
    public void request(String apiUrl, final Map params, int type) {
        // The relative apiUrl is expanded by Utils.packageUrl, then the full-URL overload below
        // sends it.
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
        // The request and requestNoProcessBar families differ only in the boolean given to
        // HttpUtils.post (false here, true in request). That flag returns as showProgress in
        // dispatchCallBack. HttpUtils holds this activity only weakly, so a pending request does
        // not keep it reachable.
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

    @Override
    public void onMInvalidate(int m, int type) {
        // The spinner is hidden first, then the message Utils.getErrorMsg gives for m is shown.
        // The dialog is skipped once the activity is finishing, so nothing is attached to a window
        // being torn down.
        hideLoading();
        if (!isFinishing()) {
            AlertDialogUtils.showDialog(this, Utils.getErrorMsg(m));
        }
    }

    @Override
    public void dispatchCallBack(String apiResult, Class<? extends T> aClass, int type, boolean showProgress) {
        // Any positive code counts as success. The payload is the string under "d": it is parsed
        // by Gson into aClass when one is given and passed raw otherwise.
        int m = Utils.getM(apiResult);
        if (m > 0) {
            // If the body is not JSON or has no "d" field, d stays null and is still handed to the
            // success hook.
            String d = null;
            try {
                d = new JSONObject(apiResult).getString("d");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With showProgress, the spinner is hidden before the hook runs. Without it, a typed
            // result goes to onSuccessResponseNoProcessBar, while an untyped one still goes to
            // onSuccessResponse(String, int).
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
            // For code -40 the spinner is hidden. Login is then requested unless type is 16777215,
            // 16777213 or 16777212 or the activity is finishing, in which case onMInvalidate shows
            // the error dialog. For example, type 5 leads to needLogin, and type 16777212 leads to
            // onMInvalidate(-40, 16777212). Both client-type branches apply this same rule.
            if (showProgress) hideLoading();

            if(Utils.getClientType().equals("u")){
                if (type != 16777215 && type != 16777213 && type != 16777212 && !isFinishing()) {
                    ParamsUtils.needLogin(this);
                } else {
                    onMInvalidate(m, type);
                }
            }else{
                if (type != 16777215 && type != 16777213 && type != 16777212 && !isFinishing()) {
                    ParamsUtils.needLogin(this);
                } else {
                    onMInvalidate(m, type);
                }
            }

        } else if (m == -9999) {
            if (showProgress) hideLoading();
            // Code -9999 sets the static force-update flag and starts an update check with the
            // application context, not this activity.
            UpdateUtils.isForceUpdate = true;
            UmengUpdateAgent.update(RalroRenApplication.getInstance());
        } else {
            // Every other code, including 0, ends in the error dialog.
            onMInvalidate(m, type);
        }
    }

    @Override
    public void socketRequest(String message) {

    }

    /**
     * Empty success hooks for subclasses, called from dispatchCallBack according to showProgress
     * and whether aClass was null.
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

    /**
     * 分发异常
     */
    @Override
    public void dispatchFailureError(Exception e, int type) {
        // Each failure becomes a code for onMInvalidate: an unresolvable host gives 16777215, a
        // NetworkAbnomalException gives its own code, and anything else gives 16777213.
        if (e instanceof UnknownHostException) {
            onMInvalidate(16777215, type);
        } else if (e instanceof NetworkAbnomalException) {
            onMInvalidate(((NetworkAbnomalException) e).getCode(), type);
        } else {
            onMInvalidate(16777213, type);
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

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        RalroRenApplication.getInstance().activityResumed();
        // Strips any "$" suffix, so an inner or anonymous subclass such as
        // com.example.FooActivity$1 looks up com.example.FooActivity.
        String nameStr = getClass().getName().split("\\$")[0];
        // A missing key yields null, which Boolean.parseBoolean reads as false. Only an entry
        // equal to "true", in any letter case, calls generateGuide, and it does so on every
        // resume.
        boolean needGuide = Boolean.parseBoolean((String) GuideUtils.getMap().get(nameStr));
        if (needGuide) {
            generateGuide();
        }
    }

    public void initHandler() {
        // The handler is built once, on the looper of the thread that calls this. Repeated calls
        // keep the first instance, and every message it receives is forwarded to handleMessage
        // below.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    BaseActivity.this.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Empty by default; gets each message delivered to mHandler after initHandler.
     */
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here because hideLoading does nothing while finishing.
        if (loadProgressDialog != null) {
            loadProgressDialog.dismiss();
        }
        RalroRenApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume and activityResumed in onResume.
        MobclickAgent.onPause(this);
        RalroRenApplication.getInstance().activityPaused();
    }

    public void sign(Map<String, String> params) {
    }

    @Override
    public void initLoadProgressDialog() {
        // Builds the dialog once, and later calls change nothing. It needs anim_2 from onCreate.
        // Because it is not cancelable, the back key does not close it; it closes through
        // hideLoading or onDestroy.
        if (loadProgressDialog == null) {
            loadProgressDialog = new ProgressDialog(this);
            loadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 圆形，不能用ProgressDialog.STYLE_HORIZONTAL
            loadProgressDialog.setMessage(getString(R.string.net_loading));
            loadProgressDialog.setIndeterminateDrawable(anim_2);
            loadProgressDialog.setCancelable(false);
        }
    }

    @Override
    public void showLoading() {
        // Does nothing before initLoadProgressDialog or while finishing.
        if (loadProgressDialog != null && !isFinishing()) {
            loadProgressDialog.show();
            anim_2.start();
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses only a visible dialog, and not while finishing; onDestroy covers that case.
        if (loadProgressDialog != null && loadProgressDialog.isShowing() && !isFinishing()) {
            loadProgressDialog.dismiss();
        }
    }

    @Override
    public void generateGuide() {

    }

    @Override
    public void afterGuide() {

    }

    @Override
    public Resources getResources() {
        // Resets the configuration to its defaults on every call, so for example font scale goes
        // back to 1 whatever the system setting is. Every resource lookup in this activity uses
        // those values.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
