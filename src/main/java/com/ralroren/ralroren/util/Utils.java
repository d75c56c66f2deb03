/*
 * Static helpers shared across the app: text and number checks, money and time formatting,
 * error-code messages, device ids, keyboard handling and HTTP file transfer. Every upload goes
 * through postFile, which writes a multipart body by hand and moves the request to
 * Constants.FILE_HOST; the list upload runs postFile on an AsyncTask and pulls each "d" out with
 * getD. Transfers return "" instead of throwing, so callers test the result rather than catch.
 * getCustomUUID keeps one persistent id in FileStorage, while getUUID is new on every call.
 */
package com.ralroren.ralroren.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * 通用工具类（ParamsUtils 继承它）
 */
public class Utils {

    public static boolean isEmpty(String s) {
        // Only null and "" count as empty; a string of spaces does not.
        return s == null || s.length() == 0;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 金额显示：最多两位小数，去掉末尾的 0 */
    public static String getMoney(double value) {
        // "0.##" keeps at most two decimals and drops trailing zeros: 5.0 gives "5" and 3.10 gives
        // "3.1".
        DecimalFormat df = new DecimalFormat("0.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
        // BigDecimal.valueOf uses the double's decimal string, so HALF_UP rounds 2.675 to "2.68"
        // rather than working on the binary value.
        return df.format(BigDecimal.valueOf(value));
    }

    /** 数字文本按 getMoney(double) 显示，其他文本原样返回 */
    public static String getMoney(String value) {
        return isNumber(value) ? getMoney(Double.parseDouble(value)) : value;
    }

    public static boolean isNumber(String s) {
        try {
            // parseDouble also accepts surrounding whitespace, exponents such as "1e3", "NaN" and
            // "Infinity"; null throws inside the try and gives false, so getMoney(null) returns
            // null.
            Double.parseDouble(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 客户端类型：患者端为 "u" */
    public static String getClientType() {
        return "u";
    }

    /** 完整的 http 地址原样返回，相对路径加上接口服务器地址 */
    public static String packageUrl(String url) {
        // The prefix test is case-sensitive; "user/info" and "/user/info" both become URL_HEAD_1 +
        // "/user/info".
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return Constants.URL_HEAD_1 + (url.startsWith("/") ? "" : "/") + url;
    }

    /** 返回结果中的 m，无法解析时为 0 */
    public static int getM(String json) {
        try {
            // Unparsable JSON, a missing "m" or a non-integer "m" all give 0, the same value as a
            // real m of 0.
            return new JSONObject(json).getInt("m");
        } catch (Exception e) {
            return 0;
        }
    }

    /** 错误码对应的提示语 */
    public static String getErrorMsg(int m) {
        // Besides 404 and 502, three large positive codes map to network texts and a set of
        // negative codes to specific messages; any other code, 0 included, gets the generic
        // failure text.
        switch (m) {
            case 16777215:
                return "网络不可用，请检查网络后重试";
            case 16777213:
            case 16777212:
                return "请求失败，请稍后重试";
            case 404:
                return "资源未找到";
            case 502:
                return "服务器繁忙，请稍后重试";
            case -3:
                return "没有更多数据了";
            case -5:
                return "验证码输入错误";
            case -9:
                return "资料填写不全";
            case -15:
                return "余额不足";
            case -18:
                return "已达到问答次数上限";
            case -40:
                return "登录已失效，请重新登录";
            case -60:
                return "账号不存在，请先注册";
            case -61:
                return "密码错误，请重新输入";
            case -62:
                return "帐号已经注册过";
            case -63:
                return "帐号不可用";
            case -1010:
                return "已达到该商品的限购上限";
            default:
                return "操作失败，请稍后重试";
        }
    }

    /** yyyyMMdd */
    public static String getYTDTime(long time) {
        return getYTDTime(time, "yyyyMMdd");
    }

    public static String getYTDTime(long time, String pattern) {
        // A new formatter per call, so calls from different threads never share one; it uses the
        // default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }

    public static String getYTDHrsTime(long time) {
        return getYTDTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getYMDTime(long time) {
        return getYTDTime(time, "yyyy-MM-dd HH:mm");
    }

    /** 问答的显示时间：刚刚、N分钟前、今天/昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd */
    public static String getShowTime(long time) {
        // A negative difference, a time in the future, also counts as "刚刚".
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 3600 * 1000L) {
            // Whole minutes, truncated: 150 s ago gives 2 and "2分钟前".
            return diff / 60000 + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Times from another calendar year show the full date, so the last day of one year seen on
        // the first day of the next shows a date, not "昨天".
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return getYTDTime(time, "yyyy-MM-dd");
        }
        // Day-of-year difference within the same year: 0 is today, 1 is yesterday and anything
        // larger shows month, day and time.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return "今天 " + getYTDTime(time, "HH:mm");
        }
        if (days == 1) {
            return "昨天 " + getYTDTime(time, "HH:mm");
        }
        return getYTDTime(time, "MM-dd HH:mm");
    }

    /** 大致的相对时间：刚刚、N分钟前、N小时前、N天前、N个月前、N年前 */
    public static String getEstimateTime(long time) {
        // Every step truncates: 90 minutes gives "1小时前" and 45 days gives "1个月前"; a month counts
        // as 30 days and a year as 365.
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days < 30) {
            return days + "天前";
        }
        if (days < 365) {
            return days / 30 + "个月前";
        }
        return days / 365 + "年前";
    }

    /** 周岁 */
    public static int getAge(long birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        // Year difference, less one when today's day of year comes before the birthday's.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    public static boolean isDate(String s, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // Non-lenient parsing rejects out-of-range fields such as a 30th of February.
        sdf.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        // Checks null before parsing, and requires the parse to consume the whole string, so
        // trailing text after a valid date fails.
        return s != null && sdf.parse(s, pos) != null && pos.getIndex() == s.length();
    }

    /** 11 位手机号 */
    public static boolean isPhoneNumberValid(String s) {
        // matches needs the whole string: a 1, a digit from 3 to 9, then nine more digits.
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /** 每次调用都生成新的随机 id */
    public static String getUUID() {
        // 32 hex characters once the four dashes are removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 本机固定的设备 id，首次生成后保存 */
    public static String getCustomUUID() {
        // The first call creates and stores the id; later calls return the stored one until
        // storage is cleared.
        String id = FileStorage.getInstance().getValue("customUUID");
        if (isEmpty(id)) {
            id = getUUID();
            FileStorage.getInstance().saveValue("customUUID", id);
        }
        return id;
    }

    /** 通知 id 的简短形式（MD5），作为本地已读/已发送记录的键 */
    public static String simplifyNotifyId(String notifyId) {
        // String.valueOf lets a null notifyId hash as "null" instead of throwing; the key is 32
        // lowercase hex characters.
        return MD5(String.valueOf(notifyId));
    }

    /** 向服务器确认收到推送，异步，不抛异常 */
    public static void messageConfirm(String notifyId, String funId) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("notifyId", notifyId);
            params.put("funId", funId);
            // Both ids go as the form values notifyId and funId to a relative path, which
            // packageUrl prefixes with URL_HEAD_1.
            HttpUtils.plainPost(packageUrl("/messageconfirm"), ParamsUtils.requestMapParam4Http(params), null, null);
        } catch (Exception e) {
            ULog.e("Utils-messageConfirm", e.getMessage());
        }
    }

    /** 页面的未读数广播 action */
    public static String getActionsByClass(String className) {
        // UnReadCountReceiver sends to this same string, so a page has to register exactly this
        // action to get its counts.
        return "com.ralroren.unread." + className;
    }

    public static boolean isSdcardExisting() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public static void delete(String path) {
        if (path != null) {
            // The result of delete is ignored, so a missing file raises no error.
            new File(path).delete();
        }
    }

    public static String MD5(String s) {
        try {
            // UTF-8 bytes are hashed, and "%02x" keeps leading zeros, so byte 0x0a becomes "0a";
            // every Java platform supports MD5 and UTF-8, so the wrapped exception is not
            // expected, while a null s throws.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void hideSoftKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available.
        View v = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showSoftkeyboard(View v) {
        // Focus is requested first so the input method has a focused view to attach to.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static Bitmap convertViewToBitmap(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 图片上传的回调，都在主线程执行 */
    public interface ImageUploadCallBack {
        /**
         * Called from onPreExecute, before any upload starts.
         */
        void onStart();

        /** result 为图片地址（多张用 "," 连接），失败时为 "" */
        void onSuccess(String result);
    }

    /** 同步上传图片，返回服务器的 json（d 为图片地址），失败返回 "" */
    public static String uploadImage(String uploadUrl, String filePath) {
        // The host of uploadUrl is replaced by postFile, so only its path and query matter.
        return postFile(uploadUrl, filePath, null);
    }

    public static void uploadImage(String filePath, ImageUploadCallBack callBack) {
        List<String> paths = new ArrayList<String>();
        paths.add(filePath);
        uploadImage(paths, callBack);
    }

    /** 异步逐张上传，回调得到 "," 连接的图片地址 */
    public static void uploadImage(final List<String> paths, final ImageUploadCallBack callBack) {
        // AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
        // worker, so this should be called from the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                callBack.onStart();
            }

            @Override
            protected String doInBackground(Void... voids) {
                StringBuilder urls = new StringBuilder();
                // Files are sent one after another; a failed file is skipped, so the result can
                // hold fewer addresses than paths, and it is "" when all fail.
                for (String path : paths) {
                    // A failed post returns "", which getD turns into "", so the file is simply
                    // left out.
                    String d = getD(postFile(Constants.FILE_HOST + "/pic/upload", path, null));
                    if (!isEmpty(d)) {
                        // A comma goes only between entries, giving "a,b" and never a leading
                        // comma.
                        urls.append(urls.length() > 0 ? "," : "").append(d);
                    }
                }
                return urls.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                callBack.onSuccess(result);
            }
        }.execute();
    }

    /** 上传语音文件及时长，返回服务器的 json（d 为语音地址），失败返回 "" */
    public static String uploadVoiceFile(String url, String filePath, String seconds) {
        Map<String, String> fields = new HashMap<String, String>();
        // The duration is sent as the text field "length", ahead of the file part.
        fields.put("length", seconds);
        return postFile(url, filePath, fields);
    }

    /** 下载语音到 voicePath/MD5(url).mp3，返回 MD5(url)，失败返回 "" */
    public static String downLoadVoiceFile(String url) {
        // The name depends only on the URL, so the same URL always maps to the same file, and a
        // new download overwrites the old one.
        String name = MD5(url);
        File file = new File(Constants.voicePath, name + ".mp3");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            InputStream in = conn.getInputStream();
            // Constants.voicePath must already exist; otherwise FileOutputStream throws and the
            // method returns "".
            OutputStream out = new FileOutputStream(file);
            copy(in, out);
            in.close();
            out.close();
            return name;
        } catch (Exception e) {
            ULog.e("Utils-downLoadVoiceFile", e.getMessage());
            // A partly written file is removed so that a truncated mp3 is never found later.
            file.delete();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 上传 log 文件，返回服务器的 json */
    public static String upFile(String url, String filePath) {
        return postFile(url, filePath, null);
    }

    /** 同步上传点击日志文件 */
    public static void upLoadTxt(String url, String filePath) {
        // The server's reply is discarded; failures are only logged by postFile.
        postFile(url, filePath, null);
    }

    private static String getD(String json) {
        try {
            // Returns "d" as text; bad JSON or a missing key gives "".
            return new JSONObject(json).getString("d");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * multipart/form-data 上传，文件在 "file" 段；地址的 scheme://host 换成配置的 fileHost。返回响应内容，失败返回 ""
     */
    private static String postFile(String url, String filePath, Map<String, String> fields) {
        // A random UUID in the boundary keeps it from matching bytes inside the uploaded file.
        String boundary = "----ralroren" + getUUID();
        HttpURLConnection conn = null;
        try {
            // An absolute http or https URL has its scheme, host and port replaced by FILE_HOST
            // while the path and query are kept; quoteReplacement keeps any "$" or "\" in the host
            // literal, and a URL with no match is used unchanged.
            String target = url.replaceFirst("^https?://[^/]+", Matcher.quoteReplacement(Constants.FILE_HOST));
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            StringBuilder head = new StringBuilder();
            // Text fields come before the file part; each part opens with "--boundary", and its
            // headers end with a blank CRLF line.
            if (fields != null) {
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                            .append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
                }
            }
            File file = new File(filePath);
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // Headers are encoded as UTF-8, so a non-ASCII file name goes out as UTF-8 bytes.
            out.write(head.toString().getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
            // The closing "--boundary--" marks the end of the body for the server.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is logged and returns "", so other 2xx codes count as
            // failure too.
            if (conn.getResponseCode() != 200) {
                ULog.e("Utils-postFile", url + " responseCode = " + conn.getResponseCode());
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream is = conn.getInputStream();
            copy(is, body);
            is.close();
            // The response body is decoded as UTF-8.
            return body.toString("UTF-8");
        } catch (Exception e) {
            ULog.e("Utils-postFile", url + " " + e.getMessage());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        // Copies in 8 KB chunks until end of stream and closes neither stream; callers close both.
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
    }
}
