/*
 * Reads server settings from assets/app.config once, when the class is first used, and builds API
 * urls and app storage folders from them. Loading needs the running application instance, so
 * touching Constants before RalroRenApplication.onCreate has set it makes class initialization
 * fail. A missing key gives null, and string joining turns that into a leading "null" in each API
 * url.
 */
package com.ralroren.ralroren.base;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * 常量：服务器地址取自 assets/app.config（urlHead1、urlHead2、socketIp），接口地址为 URL_HEAD_1 + "/" + 小写的常量名
 */
public class Constants {
    /**
     * Declared first because static fields initialize in text order, so CONFIG must exist before
     * the fields below read it.
     */
    private static final Properties CONFIG = loadConfig();

    /** 接口服务器根地址，无结尾的 "/" */
    public static final String URL_HEAD_1 = CONFIG.getProperty("urlHead1");
    /** H5 页面根地址，无结尾的 "/" */
    public static final String URL_HEAD_2 = CONFIG.getProperty("urlHead2");
    /** 长连接服务器，端口 8992 在 SocketService 中 */
    public static final String SOCKETIP = CONFIG.getProperty("socketIp");
    /** 上传/文件服务器（scheme://host[:port]），替换代码中写死的上传地址的主机部分 */
    public static final String FILE_HOST = CONFIG.getProperty("fileHost");

    /** 应用的存储目录（图片、log），无结尾的 "/" */
    public static final String SD_PATH = appDir("ralroren");
    /** 语音文件目录，无结尾的 "/" */
    public static final String voicePath = appDir("voice");

    /**
     * Example: urlHead1 = X gives X/getip.
     */
    public static final String GETIP = URL_HEAD_1 + "/getip";
    public static final String REGMAPPING = URL_HEAD_1 + "/regmapping";
    public static final String CANCELMAPPING = URL_HEAD_1 + "/cancelmapping";
    public static final String SEARCH_DOCTORS = URL_HEAD_1 + "/search_doctors";
    public static final String FOLLOWADD = URL_HEAD_1 + "/followadd";
    public static final String FOLLOWCANCEL = URL_HEAD_1 + "/followcancel";
    public static final String ISFOLLOW = URL_HEAD_1 + "/isfollow";
    public static final String SHARECOUNT = URL_HEAD_1 + "/sharecount";

    private static Properties loadConfig() {
        Properties pro = new Properties();
        try {
            InputStream is = RalroRenApplication.getInstance().getAssets().open("app.config");
            pro.load(is);
            is.close();
        } catch (Exception e) {
            // Any read failure, including a null application instance, stops class initialization
            // instead of leaving the urls empty.
            throw new IllegalStateException("assets/app.config 读取失败", e);
        }
        return pro;
    }

    private static String appDir(String name) {
        RalroRenApplication app = RalroRenApplication.getInstance();
        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal files folder is used.
        File root = app.getExternalFilesDir(null);
        File dir = new File(root != null ? root : app.getFilesDir(), name);
        dir.mkdirs();
        if ("ralroren".equals(name)) {
            new File(dir, "inquiryImg").mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
