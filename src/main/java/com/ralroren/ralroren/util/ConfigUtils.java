/*
 * Reads assets/app.config as Properties and copies four flags into FileStorage as strings, logging
 * each one: isProductEnv, isLogOpen, isSendLog and debug. Statistics reads isProductEnv once at
 * class load, so this must run before Statistics is first used for that flag to take effect.
 */
package com.ralroren.ralroren.util;

import android.util.Log;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.storage.FileStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件的工具类
 */
public class ConfigUtils {

    /**
     * 读取配置文件
     */
    public static void loadProperties() {
        Log.e("ConfigUtils", "读取配置文件......");
        Properties pro = new Properties();
        try {
            // If open or load throws, nothing below is saved and the previously stored values
            // remain.
            InputStream is = RalroRenApplication.getInstance().getAssets().open("app.config");
            pro.load(is);
            //当前环境
            FileStorage.getInstance().saveValue("isProductEnv", pro.getProperty("isProductEnv"));
            // Boolean.valueOf is true only for "true", ignoring case; any other text is logged as
            // the test environment.
            Log.e("ConfigUtils", "当前环境：" + (Boolean.valueOf(pro.getProperty("isProductEnv")) ? "生产环境" : "测试环境"));

            //log记录
            FileStorage.getInstance().saveValue("isLogOpen", pro.getProperty("isLogOpen"));
            Log.e("ConfigUtils", "log记录：" + (Boolean.valueOf(pro.getProperty("isLogOpen")) ? "是" : "否"));

            //log记录发送到服务器
            FileStorage.getInstance().saveValue("isSendLog", pro.getProperty("isSendLog"));
            Log.e("ConfigUtils", "log记录发送到服务器：" + (Boolean.valueOf(pro.getProperty("isSendLog")) ? "是" : "否"));

            //debug
            FileStorage.getInstance().saveValue("debug", pro.getProperty("debug"));
            Log.e("ConfigUtils", "debug：" + (Boolean.valueOf(pro.getProperty("debug")) ? "是" : "否"));
            Log.e("ConfigUtils", "读取配置文件完成");
        } catch (IOException e) {
            Log.e("ConfigUtils", "读取配置文件出错 ,error:" + e.getMessage());
        }
    }

}
