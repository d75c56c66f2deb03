/*
 * Declares how a page sends requests by url and parameter map and gets their results back. Request
 * overloads differ by an optional response class and a judgeNetwork flag, and each one has a
 * requestNoProcessBar twin. Results arrive as a raw string or as a parsed JSONBaseEntity subtype,
 * and failures arrive as an exception. Requests and result callbacks both carry an int type.
 */
package com.ralroren.ralroren.base;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.Map;

/**
 * 网络请求与回调的接口，HttpUtils 通过它回调页面
 */
public interface BaseNetworkInterface<T extends JSONBaseEntity> {

    void showLoading();

    void hideLoading();

    void dispatchFailureError(Exception e, int type);

    /**
     * Receives the raw body together with the class it should be parsed into.
     */
    void dispatchCallBack(String body, Class<? extends T> cls, int type, boolean showProgress);

    void request(String apiUrl, Map params, int type);

    void requestNoProcessBar(String apiUrl, Map params, int type);

    void request(String apiUrl, Map params, Class<? extends T> c, int type);

    void requestNoProcessBar(String apiUrl, Map params, Class<? extends T> c, int type);

    void request(String url, Map params, boolean judgeNetwork, int type);

    void requestNoProcessBar(String url, Map params, boolean judgeNetwork, int type);

    void request(String url, Map params, boolean judgeNetwork, Class<? extends T> c, int type);

    void requestNoProcessBar(String url, Map params, boolean judgeNetwork, Class<? extends T> c, int type);

    void onSuccessResponse(String d, int type);

    void onSuccessResponse(T bean, int type);

    void onSuccessResponseNoProcessBar(T bean, int type);

    void onMInvalidate(int m, int type);

    void socketRequest(String message);

    void initLoadProgressDialog();
}
