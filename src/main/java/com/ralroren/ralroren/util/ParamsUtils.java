/*
 * Shared helpers for request parameters, URLs, the app version and the login redirect. Two
 * builders turn a caller's map into the form map sent to the server, and each adds the stored
 * token under t. Other helpers compare URL endings, read one query parameter and swap a trailing
 * thumbnail or original suffix. One more starts the login screen after clearing the stored token.
 */
package com.ralroren.ralroren.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.storage.FileStorage;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * 公用的工具类
 *
 */
public class ParamsUtils extends Utils {

    /**
     * 封装的http请求参数--参数封装为json格式
     * 
     * @param params
     * @return
     */
    public static Map<String, String> requestMapParam4Http(
            Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        
        
        // On any exception the map is returned as filled so far.
        try {
            JSONObject json = new JSONObject();
            if (params != null) {
                for (String key : params.keySet()) {

                    // JSONObject.put with a null value drops the key, so null-valued parameters
                    // are absent from the JSON string.
                    json.put(key,
                            params.get(key) == null ? null : params.get(key));
                }
            }
            // All parameters become one JSON string under d. For example, {id=5} gives d holding
            // {"id":"5"}, plus t set to the stored token.
            map.put("d", json.toString());
            map.put("t", FileStorage.getInstance().getValue("token"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        return map;
    }

    /**
     * 封装的http请求参数--参数普通请求方式
     *
     * @param params
     * @return
     */
    public static Map<String, String> requestMapParamHttp(
            Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        try {

            if (params != null) {
                for (String key : params.keySet()) {

                    map.put(key,
                            params.get(key) == null ? null : params.get(key));
                }
            }
            // The token is put after the copy, so a caller key named t is overwritten.
            map.put("t", FileStorage.getInstance().getValue("token"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * 获取版本号名字
     * @return versionnane
     */
    public static String getVersion (){
        PackageManager packageManager = RalroRenApplication.getInstance().getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            // Flag 0 asks for the basic package info, which is enough for versionName.
            packInfo = packageManager.getPackageInfo(RalroRenApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;

    }

    /**
     * 判断两个请求是否相像
     * @param urlFrom
     * @param urlTo
     * @return
     */
    public static boolean isSimilarUrl (String urlFrom, String urlTo){
        String[] froms = urlFrom.split("/");
        String[] fromss = froms[froms.length-1].split("\\?");
        String url1 = fromss[0];
        String[] tos = urlTo.split("/");
        String[] toss = tos[tos.length-1].split("\\?");
        String url2 = toss[0];
        boolean b = url2.equals(url1);
        return b;
    }

    /**
     * 根据key拿到参数
     * @param key 想要拿到等号右面的参数的那个数的字符串
     * @return
     */
    public static String getParamsFromUrl(String url, String key){
        URI uri = null;
        String result = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return result;
        }
        // Parameters are decoded as UTF-8; a URL that failed to parse has already returned null.
        List<NameValuePair> list = URLEncodedUtils.parse(uri, "UTF-8");
        // There is no break, so when a key repeats the last value wins: k=1&k=2 gives 2. An absent
        // key gives null.
        for (NameValuePair nameValuePair : list) {
            if (nameValuePair.getName().equals(key)){
                result = nameValuePair.getValue();
            }
        }
        return result;
    }

    public static void needLogin(Activity activity){
        activity.startActivity(buildLoginIntent());
    }
    
    public static void needLogin(Fragment fragment){
    	fragment.startActivity(buildLoginIntent());
    }
    
    public static void needLogin(android.support.v4.app.Fragment fragment){
    	fragment.startActivity(buildLoginIntent());
    }
    
    private static Intent buildLoginIntent(){
    	Intent intent = new Intent();
    	// Client type u selects one login action and adds type=1; any other client type selects
    	// the other action.
    	if("u".equals(Utils.getClientType())) {
    		intent.setAction("com.ralroren.babamaipatient.login");
    		intent.putExtra("type", 1); 
    	}else {
    		intent.setAction("com.ralroren.babamaidoctor.login");
    	}
    	// Clears the stored token every time a login intent is built, before the screen is
    	// started.
    	FileStorage.getInstance().saveValue("token", "");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("ParamsUtils", true);
		return intent;
    }

    /**
     * 缩略图片带s后缀，原图带o后缀
     */
    public static String getOriginalPicUrl(String url){
        // Only the last character is swapped, so pic_s becomes pic_o. A URL that does not end in s
        // comes back unchanged.
        if (url.endsWith("s")){
            url = url.substring(0,url.length()-1);
            url = url + "o";
        }
        return url;
    }

    public static String getThumbnailPicUrl(String url){
        // Inverse of getOriginalPicUrl: a trailing o becomes s, and any other URL is returned as
        // is.
        if (url.endsWith("o")){
            url = url.substring(0,url.length()-1);
            url = url + "s";
        }
        return url;
    }



}
