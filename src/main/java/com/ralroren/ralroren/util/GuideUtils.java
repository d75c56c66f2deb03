package com.ralroren.ralroren.util;

import android.util.Log;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.storage.FileStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取引导配置的工具类
 */
public class GuideUtils {

    /**
     * Starts as an empty map, and init falls back to an empty map when nothing is stored under
     * guide_info.
     */
    private static Map<String, String> map = new HashMap<String, String>();

    public static Map<String, String> getMap() {
        if (map == null) {
            init();
        }
        return map;
    }

    public static void init() {
        // Gson builds a generic map of whatever values were saved, not necessarily strings.
        map = FileStorage.getInstance().getObjectValue("guide_info", Map.class);
        if (map == null) {
            map = new HashMap<String, String>();
        }
    }

    /*根据页面更新*/
    public static void update(String key) {
        if (map == null) {
            init();
        }
        // Marks the page's guide as already shown; the whole map is saved again on each call.
        map.put(key, "false");
        FileStorage.getInstance().saveObjectValue("guide_info", map);
    }

    /*用guide.config中的配置更新引导信息*/
    public static void updateConfig() {
        Log.e("GuideUtils", "读取配置文件......");
        Properties pro = new Properties();
        try {
            InputStream is = RalroRenApplication.getInstance().getAssets().open("guide.config");
            pro.load(is);
            // Entries from guide.config overwrite stored values of the same key, so a page marked
            // "false" may become active again.
            for (Object key : pro.keySet()) {
                // Unlike update, no null check is done first; init always leaves a map in place.
                map.put(key.toString(), pro.getProperty(key.toString()));
            }
            FileStorage.getInstance().saveObjectValue("guide_info", map);
            ULog.e("GuideUtils", "GuideUtils读取配置文件完毕");
        } catch (IOException e) {
            Log.e("ConfigUtils", "读取配置文件出错 ,error:" + e.getMessage());
        }
    }

}
