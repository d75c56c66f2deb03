/*
 * Logging front end whose four entry points all go through log. log rereads its switches from
 * FileStorage on every call, so a change takes effect at once. Output can go to logcat, to a daily
 * file, to both or to neither.
 */
package com.ralroren.ralroren.util;

import android.util.Log;

import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具类：isLogOpen 或 debug 时输出到 logcat，isSendLog 时追加到 SD_PATH 下当天的 log 文件
 * （UpLoadFileServices 上传非当天的文件）
 */
public class ULog {

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // The stack trace is appended after a newline and logged at ERROR like any other message.
        log(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        try {
            FileStorage fs = FileStorage.getInstance();
            // parseBoolean is true only for "true" in any letter case, so a missing value counts
            // as off.
            if (Boolean.parseBoolean(fs.getValue("isLogOpen")) || Boolean.parseBoolean(fs.getValue("debug"))) {
                // String.valueOf turns a null msg into "null", since Log.println rejects a null
                // message.
                Log.println(priority, tag, String.valueOf(msg));
            }
            if (Boolean.parseBoolean(fs.getValue("isSendLog"))) {
                Date now = new Date();
                // Opened in append mode on each call and closed after one line of the form
                // "HH:mm:ss tag: msg"; the file name changes with the local day.
                FileWriter w = new FileWriter(Constants.SD_PATH + "/" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now) + ".log", true);
                w.write(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now) + " " + tag + ": " + msg + "\n");
                w.close();
            }
        } catch (Throwable t) {
            // 日志不能影响调用方
        }
    }
}
