/*
 * Wraps asynchronous form POSTs made through the loopj AsyncHttpClient. Each call builds a fresh
 * client, turns the parameter map into RequestParams and supplies an anonymous response handler
 * that logs the request and routes the outcome. post reports to a screen held through a
 * WeakReference: it shows or hides a loading indicator and dispatches results or failures together
 * with the caller's request type. plainPost and momentPlainPost instead report to an HttpCallBack,
 * and they pick success or error from the value Utils.getM reads from the body. momentPlainPost
 * differs only in taking its timeout from the caller.
 */
package com.ralroren.ralroren.util;

import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseNetworkInterface;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络层工具类
 *
 */
public class HttpUtils {
	private static AsyncHttpClient client;

	/**
	 * Returns a new client on every call, so no settings or state carry over between requests. The
	 * timeout is 20 000 ms and the retry count is zero.
	 */
	private static AsyncHttpClient getClient() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(20 * 1000);
		client.setMaxRetriesAndTimeout(0, 20 * 1000);
		return client;
	}

	/**
	 * Same as getClient, but the timeout in milliseconds comes from sleep. The six-argument
	 * momentPlainPost passes 1000, which gives a one-second limit.
	 */
	private static AsyncHttpClient getMomentClient(int sleep) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(sleep);
		client.setMaxRetriesAndTimeout(0, sleep);
		return client;
	}

	//http请求方式为post方式封装
	public static void post(final String url, Map<String, String> mParam ,
							final WeakReference<BaseNetworkInterface> baseNetworkInterface, final boolean needProgressBar, final int type, final Class clazz) {
		RequestParams params = new RequestParams(mParam);

		getClient().post(url, params, new AsyncHttpResponseHandler() {

 
			@Override
			public void onStart() {
				super.onStart();
				// The screen is read through the weak reference in each callback, so the pending
				// request never holds it strongly. If the screen has been collected, the callback
				// only logs.
				BaseNetworkInterface network = baseNetworkInterface.get();
				if(needProgressBar){
					if (network!=null){
						network.showLoading();
					}else {
						ULog.e("HttpUtils -- onStart","请求实体已被回收");
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable throwable) {
				ULog.e("HttpUtils--post", "请求失败"
                        + "code = " + arg0 +"\n"
                        +"url:"+url  +"\n"
                        +"参数:"+params);
				// Only an Exception cause is forwarded. Any other Throwable reaches
				// dispatchFailureError as null, together with the caller's type.
				BaseNetworkInterface network = baseNetworkInterface.get();
				if (network!=null){
					// The cause tells no network (unknown host) from other failures.
					network.dispatchFailureError(throwable instanceof Exception ? (Exception) throwable : null, type);
				}else {
					ULog.e("HttpUtils -- onFailure","请求实体已被回收");
				}
				
			}

			@Override
			public void onSuccess(int arg0, Header[] header, byte[] arg2) {
			 
				// Decodes the body with the platform default charset.
				String result = new String(arg2);
				BaseNetworkInterface network = baseNetworkInterface.get();
				ULog.i("HttpUtils--post",
						"请求成功" 
								+ "code = " + arg0 + "\n" 
								+ "url:" + url+"\n"
								+"参数:"+params + "\n"
								+"返回结果:"+result);
					
					// The loading indicator is hidden here only when the body is empty. A
					// non-empty body leaves it showing and passes needProgressBar on to
					// dispatchCallBack along with the result.
					if (Utils.isEmpty(result) && needProgressBar) {
						if (network!=null){
							network.hideLoading();
						}else {
							ULog.e("HttpUtils -- onSuccess","请求实体已被回收");
						}
					}

					// dispatchCallBack runs for an empty body too, after the indicator has been
					// hidden.
					if (network!=null){
						network.dispatchCallBack(result, clazz, type,
								needProgressBar);
					}else {
						ULog.e("HttpUtils -- onSuccess","请求实体已被回收");
					}
				}
 

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				// The toast uses the application context, so showing it does not depend on the
				// requesting screen still existing.
				Toast.makeText(RalroRenApplication.getInstance() ,
                        "重试次数+"+retryNo+"\n"
                        +"url:"+url  +"\n"
                        +"参数:"+params+"\n",
                        Toast.LENGTH_SHORT).show();
			}

		});

	}


	//定制化方法，下面有 接口回调
	public static void plainPost(final String url,
                                 Map<String, String> mParam, final HttpCallBack callBack,
                                 final Object obj) {
		RequestParams params = new RequestParams(mParam);
		getClient().post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				ULog.e("HttpUtils--plainPost", "请求失败"
                        + "code = " + arg0 +"\n"
                        +"Throwable:"+arg3.getMessage() + "\n"
                        + "url:"+url  +"\n"
                        +"参数:"+params);
                // The error body may be null. It is turned into an empty string, so abNormal
                // always receives obj followed by a String.
                String result = "";
                if(arg2 != null) {
                    result = new String(arg2);
                }
                if (callBack!=null){
                    callBack.abNormal(obj ,result);
                }
 
			}

			@Override
			public void onSuccess(int arg0, Header[] header, byte[] arg2) {
				String result = new String(arg2);
					ULog.i("HttpUtils--plainPost",
							"请求成功" 
									+ "code = " + arg0 + "\n" 
									+ "url:" + url+"\n"
									+"参数:"+params + "\n"
									+"返回结果:"+result);
					// An empty body reaches neither callback, so the caller hears nothing in that
					// case. Otherwise a getM value of 1 calls httpFinished and any other value
					// calls abNormal. Both receive obj first and the raw body second.
					if (!Utils.isEmpty(result)) {
						int m = Utils.getM(result);
                        if (callBack!=null){
                            if (m == 1) {
                                callBack.httpFinished(obj ,result);
                            }else{
                                callBack.abNormal(obj, result);
                            }
                        }

				}
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				Toast.makeText(RalroRenApplication.getInstance() ,
                        "重试次数+"+retryNo+"\n"
                                +"url:"+url  +"\n"
                                +"参数:"+params+"\n",
                        Toast.LENGTH_SHORT).show();
			}

		});

	}

    public static void momentPlainPost(final String url,
                                       Map<String, String> mParam, final HttpCallBack callBack,
                                       final Object obj, boolean isMoment, final int type, int sleepTime) {
        RequestParams params = new RequestParams(mParam);
        // The client timeout and retry interval both come from sleepTime, in milliseconds.
        getMomentClient(sleepTime).post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                ULog.e("HttpUtils--momentPlainPost", "请求失败"
                        + "code = " + arg0 +"\n"
                        +"Throwable:"+arg3.getMessage() + "\n"
                        + "url:"+url  +"\n"
                        +"参数:"+params);
                String result = "";
                if(arg2 != null) {
                    result = new String(arg2);
                }
                if (callBack!=null){
                    callBack.abNormal(obj ,result);
                }

            }

            @Override
            public void onSuccess(int arg0, Header[] header, byte[] arg2) {
            	String result = new String(arg2);
            		ULog.i("HttpUtils--momentPlainPost",
            				"请求成功"
            						+ "code = " + arg0 + "\n"
            						+ "url:" + url+"\n"
            						+"参数:"+params + "\n"
            						+"返回结果:"+result);
            		// Same routing as plainPost: an empty body gives no callback, and a getM value
            		// of 1 means success.
            		if (!Utils.isEmpty(result)) {
            			int m = Utils.getM(result);
                        if (callBack!=null){
                            if (m == 1) {
                                callBack.httpFinished(obj ,result);
                            }else{
                                callBack.abNormal(obj, result);
                            }
                        }

            	}
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                Toast.makeText(RalroRenApplication.getInstance() ,
                        "重试次数+"+retryNo+"\n"
                                +"url:"+url  +"\n"
                                +"参数:"+params+"\n",
                        Toast.LENGTH_SHORT).show();
            }

        });

    }
    /**
     * Delegates with a 1000 ms timeout.
     */
    public static void momentPlainPost(final String url,
                                       Map<String, String> mParam, final HttpCallBack callBack,
                                       final Object obj, boolean isMoment, final int type) {

        momentPlainPost(url, mParam, callBack, obj, isMoment, type, 1000);
    }

	/**
	 * Callbacks take varargs. The helpers here always pass the caller's obj first and the response
	 * body string second.
	 */
	public interface HttpCallBack {

		// 成功回调
		void httpFinished(Object... objects);

		// 异常回调
		void abNormal(Object... objects);
	}

	/** 参数转为表单键值对，null 时为空列表 */
	static List<BasicNameValuePair> buildParams(Map<String, String> m) {
		// Pairs follow the map's iteration order, so a HashMap gives no fixed order.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (m != null) {
			for (Map.Entry<String, String> e : m.entrySet()) {
				list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		return list;
	}

}
