/*
 * Runs one form-encoded POST off the UI thread and routes the outcome to a BaseNetworkInterface.
 * doInBackground sends the first parameter map as UTF-8 form fields through the shared client from
 * RalroRenApplication, reads a 200 body into a string, and records any caught failure in error and
 * isNormal. onPostExecute then runs on the UI thread and uses that string and flag to choose
 * between dispatchFailureError and dispatchCallBack. type and clazz are not read here; they are
 * only handed back so the receiver can tell requests apart and parse the body.
 */
package com.ralroren.ralroren.util;

import android.os.AsyncTask;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseNetworkInterface;
import com.ralroren.ralroren.exceptions.NetworkAbnomalException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 访问网络
 */
class NetWorkAsyncTask extends AsyncTask<Map<String, String>, Void,
        String> {
    /**
     * When true, loading is shown through publishProgress at the start and hidden again on an
     * empty result.
     */
    private boolean needProgressBar;
    private String url;
    private BaseNetworkInterface baseNetworkInterface;
    private int type;
    /**
     * Set to true only in the catch blocks, so it marks a failed request; it is read on the UI
     * thread after doInBackground has returned.
     */
    private boolean isNormal;
    private Class clazz;
    private Exception error;

    public NetWorkAsyncTask(boolean needProgressBar, String url, BaseNetworkInterface baseNetworkInterface, int type, Class clazz) {
        this.needProgressBar = needProgressBar;
        this.url = url;
        this.baseNetworkInterface = baseNetworkInterface;
        this.type = type;
        this.clazz = clazz;
    }

    @Override
    protected String doInBackground(Map<String, String>... mapParams) {
        // Calling publishProgress from the worker thread makes AsyncTask run onProgressUpdate on
        // the UI thread, which is where showLoading is called.
        if (needProgressBar) {
            publishProgress();
        }

        String result = "";
        HttpPost mHttpPost = new HttpPost(url);
        BufferedReader reader = null;
        try {
            // Only the first map is read, so callers must pass at least one; an empty call throws
            // ArrayIndexOutOfBoundsException, which none of the catches handle.
            List<BasicNameValuePair> params = HttpUtils.buildParams(mapParams[0]);
            mHttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse mHttpResponse = RalroRenApplication.getInstance().getHttpClient().execute(mHttpPost);
            // Only 200 yields a body; 404, 502 and any other status become exceptions and mark
            // the task failed.
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                //获取响应数据
                reader = new BufferedReader(new InputStreamReader(
                        mHttpResponse.getEntity().getContent(), "UTF-8"));

                StringBuffer sb = new StringBuffer();
                String line;
                // readLine drops line breaks, so a body of two lines "a" and "b" comes back as
                // "ab".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                ULog.i("HttpUtils", "url:" + url + "\n参数:" + mapParams[0] + "\n返回结果:" + result);
            } else if (mHttpResponse.getStatusLine().getStatusCode() == 404) {
                throw new NetworkAbnomalException("资源未找到", 404);
            } else if (mHttpResponse.getStatusLine().getStatusCode() == 502) {
                throw new NetworkAbnomalException("bad gateway", 502);
            } else {
                ULog.e("HttpUtils", "url:" + url + "\n参数:" + mapParams[0] + "\n返回结果:  " + "请求异常 responseCode = " + mHttpResponse.getStatusLine().getStatusCode());
                throw new NetworkAbnomalException("请求异常", mHttpResponse.getStatusLine().getStatusCode());
            }

        } catch (UnsupportedEncodingException e) {
            ULog.e("HttpUtils", e.getMessage() + "");
            e.printStackTrace();
            // Each catch leaves result as the empty string and saves the exception, which
            // onPostExecute then passes to dispatchFailureError together with type.
            isNormal = true;
            error = e;
        } catch (ClientProtocolException e) {
            ULog.e("HttpUtils", e.getMessage() + "");
            isNormal = true;
            error = e;
        } catch (IOException e) {
            ULog.e("HttpUtils", e.getMessage() + "");
            isNormal = true;
            error = e;
        } catch (NetworkAbnomalException e) {
            ULog.e("HttpUtils", e.getMessage() + "");
            isNormal = true;
            error = e;
        } finally {
            // The reader exists only after a 200 response, so every other path skips the close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        // An empty result covers both a caught error and a 200 response with an empty body;
        // only the first gets dispatchFailureError, the second just hides the loading view.
        if (Utils.isEmpty(s)) {
            if (needProgressBar && baseNetworkInterface != null) {
                baseNetworkInterface.hideLoading();
            }
            if (isNormal && baseNetworkInterface != null) {
                baseNetworkInterface.dispatchFailureError(error, type);
            }
        } else {
            if (baseNetworkInterface != null) {
                // needProgressBar goes along with the body, so hiding the loading view after a
                // success is left to the receiver.
                baseNetworkInterface.dispatchCallBack(s, clazz, type, needProgressBar);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (baseNetworkInterface != null)
            baseNetworkInterface.showLoading();
    }
}
