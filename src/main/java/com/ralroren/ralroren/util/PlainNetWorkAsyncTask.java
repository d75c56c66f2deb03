/*
 * Sends one form-encoded POST in the background and reports the raw response body to an
 * HttpUtils.HttpCallBack, passing obj back untouched. doInBackground picks the client from
 * isMoment and timeToWait, and any non-200 status or caught exception leaves the result as an
 * empty string. onPostExecute then calls httpFinished only when the body is non-empty and
 * Utils.getM gives 1; every other case goes to abNormal.
 */
package com.ralroren.ralroren.util;

import android.os.AsyncTask;

import com.ralroren.ralroren.base.RalroRenApplication;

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
 * 无需改变任何参数，访问网络返回http结果值, 任何意义的参数都由使用者自定义
 */
class PlainNetWorkAsyncTask extends AsyncTask<Map<String, String>, Void,
        String> {
    private String url;//url
    private HttpUtils.HttpCallBack callBack;//异步访问类似于接口参数返回值
    private Object obj;//回调时原样传回给使用者
    /**
     * When true, the request goes through the moment client from RalroRenApplication instead of
     * the shared client, and timeToWait takes effect.
     */
    private boolean isMoment;
    /**
     * Read only when isMoment is true.
     */
    private int timeToWait;

    public PlainNetWorkAsyncTask(String url, HttpUtils.HttpCallBack callBack, Object obj, boolean isMoment, int timeToWait) {
        this.url = url;
        this.callBack = callBack;
        this.obj = obj;
        this.isMoment = isMoment;
        this.timeToWait = timeToWait;
    }

    @Override
    protected String doInBackground(Map<String, String>... mapParams) {
        String result = "";
        HttpPost mHttpPost = new HttpPost(url);
        BufferedReader reader = null;
        try {
            HttpResponse mHttpResponse;
            // Only the first map is sent as UTF-8 form fields, so at least one must be passed.
            List<BasicNameValuePair> params = HttpUtils.buildParams(mapParams[0]);
            mHttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            if (!isMoment) {
                mHttpResponse = RalroRenApplication.getInstance().getHttpClient().execute(mHttpPost);
            } else {
                // timeToWait 为 -1 时使用默认的客户端超时
                if (timeToWait == -1) {
                    mHttpResponse = RalroRenApplication.getInstance().getMomentClient().execute(mHttpPost);
                } else {
                    mHttpResponse = RalroRenApplication.getInstance().getMomentClient(timeToWait).execute(mHttpPost);
                }
            }


            // Unlike NetWorkAsyncTask, no status raises an exception here: a non-200 response is
            // only logged and leaves result empty, so the callback cannot tell it apart from a
            // network failure.
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                //获取响应数据
                reader = new BufferedReader(new InputStreamReader(
                        mHttpResponse.getEntity().getContent(), "UTF-8"));

                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so lines are joined with nothing between them.
                    sb.append(line);
                }
                result = sb.toString();
                ULog.e("HttpUtils", "url:" + url + "\n参数:" + mapParams[0] + "\n返回结果:" + result);
            } else {
                ULog.e("HttpUtils", "url:" + url + "\n参数:" + mapParams[0] + "\n返回结果:  " + "请求异常 responseCode = " + mHttpResponse.getStatusLine().getStatusCode());
            }

        } catch (UnsupportedEncodingException e) {
            ULog.e("HttpUtils", e.getMessage() + "");
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            ULog.e("HttpUtils", e.getMessage() + "");
        } catch (IOException e) {
            ULog.e("HttpUtils", e.getMessage() + "");
        } finally {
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

        if (!Utils.isEmpty(s)) {
            int m = Utils.getM(s);//1 为业务成功，其他为业务失败
            if (callBack != null) {
                if (m == 1) {//成功回调success
                    callBack.httpFinished(obj, s);
                } else {//失败回调fail
                    callBack.abNormal(obj, s);
                }
            }
        } else if (callBack != null) {//请求异常回调fail
            // s is the empty string here, not null, because doInBackground starts result at "" and
            // never sets it to null.
            callBack.abNormal(obj, s);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // This task never publishes progress, so this only defers to AsyncTask.
        super.onProgressUpdate(values);
    }
}
