/*
 * Fragment counterpart of the base activities. It sends requests through HttpUtils.post with a
 * weak reference to itself and routes results through the same code-based dispatchCallBack. The
 * spinner and error dialogs are shown on the host activity. Its lifecycle is lighter: there is no
 * activity registration, analytics or guide lookup, and the spinner is dismissed in onDestroyView.
 * initLoadProgressDialog must run while the fragment is attached, and showLoading does nothing
 * until it has.
 */
package com.ralroren.ralroren.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.AlertDialogUtils;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.UpdateUtils;
import com.ralroren.ralroren.util.Utils;
import com.google.gson.Gson;
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础的Fragment类
 */
public class BaseFragment<T extends JSONBaseEntity> extends Fragment implements
        BaseInterface, BaseNetworkInterface<T>, View.OnClickListener, GuideInterface {
    /**
     * Set when the fragment is constructed, from the application instance, so that instance must
     * already exist when any fragment is created.
     */
    protected LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());

    /**
     * Public, and null until initLoadProgressDialog; while null, showLoading and hideLoading do
     * nothing.
     */
    public ProgressDialog loadProgressDialog;
    /**
     * Reassigned on every initLoadProgressDialog call, before its null check.
     */
    public AnimationDrawable anim_2;

    /**
     * Null until initHandler.
     */
    public Handler mfHandler;//handler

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
    public void onClick(View v) {
        // Subclasses that register this fragment as a click listener get the view id in
        // pressEvent.
        final int id = v.getId();
        pressEvent(id);
    }

    public void sign(Map<String, String> params) {
    }

    @Override
    public void socketRequest(String message) {

    }

    /**
     * 自动处理了progress的展示
     */
    @Override
    public void request(String apiUrl, final Map params, int type) {
        // The relative apiUrl is expanded by Utils.packageUrl, then the full-URL overload sends
        // it.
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
        // false here and true in the request family; the flag returns as showProgress. HttpUtils
        // holds this fragment only weakly.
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
        // The spinner is always hidden. The dialog needs a host activity that is not finishing, so
        // a detached fragment, where getActivity() is null, shows nothing.
        hideLoading();
        if (getActivity() != null && !getActivity().isFinishing()) {
            AlertDialogUtils.showDialog(getActivity(), Utils.getErrorMsg(m));
        }
    }

    @Override
    public void initLoadProgressDialog() {
        // getResources on a detached fragment throws, and the dialog takes the activity as its
        // context, so this must run while attached.
        anim_2 = (AnimationDrawable) getResources().getDrawable(R.anim.zdh);
        if (loadProgressDialog == null) {
            loadProgressDialog = new ProgressDialog(getActivity());
            loadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 圆形，不能用ProgressDialog.STYLE_HORIZONTAL
            loadProgressDialog.setMessage(getString(R.string.net_loading));
            loadProgressDialog.setIndeterminateDrawable(anim_2);
            loadProgressDialog.setCancelable(false);
        }
    }

    @Override
    public void showLoading() {
        // Skips a dialog that is already showing, so repeated calls do not restart the animation.
        if (loadProgressDialog != null && !loadProgressDialog.isShowing()) {
            loadProgressDialog.show();
            anim_2.start();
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
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed together with the view; the object is kept, so a later showLoading can show it
        // again.
        if (loadProgressDialog != null) {
            loadProgressDialog.dismiss();
        }
    }


    public void initHandler() {
        // Built once, on the looper of the calling thread; every message goes to handleMessage
        // below.
        if (mfHandler == null) {
            mfHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    BaseFragment.this.handleMessage(msg);
                }
            };
        }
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
            // false.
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
            // Token-invalid (-40) hides the spinner if this request showed it, then goes to login.
            if (showProgress) {
                hideLoading();
            }
            ParamsUtils.needLogin(this);
            ULog.e("dispatchCallBack", "token不可用");
        } else if (m == -9999) {
            // Unlike BaseActivity4Support, code -9999 here hides the spinner and sets the
            // force-update flag even while the host is finishing.
            if (showProgress) {
                hideLoading();
            }
            UpdateUtils.isForceUpdate = true;
            UmengUpdateAgent.update(RalroRenApplication.getInstance());
        } else {
            // Any other code, including 0, goes to onMInvalidate.
            onMInvalidate(m, type);
        }
    }

    /**
     * Empty by default; gets each message delivered to mfHandler.
     */
    public void handleMessage(Message msg) {

    }

    @Override
    public void dispatchFailureError(Exception e, int type) {
        // An unresolvable host maps to 16777215 and every other failure maps to 16777213.
        if (e instanceof UnknownHostException) {
            onMInvalidate(16777215, type);
        } else {
            onMInvalidate(16777213, type);
        }
    }

    /**
     * Nothing in this class calls generateGuide or afterGuide.
     */
    @Override
    public void generateGuide() {

    }

    @Override
    public void afterGuide() {

    }
}
