/*
 * Records click events as comma-separated lines appended to one text file per day under the
 * clicklog directory, and later uploads and deletes every day file except today's. The static
 * block creates that directory and starts an IP lookup. The IP field is filled by the HTTP
 * callback and read by the writer threads, so a line written before the lookup returns carries an
 * empty IP. getName builds the file name from the current date and the isProductEnv flag, and
 * upload relies on that date string being part of the name.
 */
package com.ralroren.ralroren.statistics;

import android.os.Build;

import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Statistics {


    /**
     * 日志短文件存放目录
     */
    private static final String PATH = Constants.SD_PATH + File.separator + "clicklog";
    /**
     * Read once at class load; Boolean.valueOf is false for an empty or missing value, so the file
     * names then get the -test suffix.
     */
    private static final boolean isProductEnv = Boolean.valueOf(FileStorage.getInstance().getValue("isProductEnv"));
    /**
     * Filled asynchronously by the Getip callback and stays empty until a lookup succeeds.
     */
    private static String IP = "";

    static {
        File file = new File(PATH);
        if(!file.exists()) {
            ULog.e("Statistics","clicklog不存在,创建");
            file.mkdirs();
        }
        Getip();
    }


    public static void click(final String eventId){
        click(eventId,"");
    }
    /**
     * Each call starts its own thread, so the caller never waits on file I/O; lines from
     * concurrent clicks are appended independently.
     */
    public static void click(final String eventId,final String clickName){
        if(Utils.isEmpty(IP)) {
            // This retry does not wait for the response, so the line written by this call still
            // uses the empty IP.
            Getip();
        }
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                FileWriter fw = null;
                try {
                    // The file name is worked out on each write, so a click after midnight goes
                    // into the new day's file.
                    File file = new File(PATH + File.separator + getName());
                    if(!file.exists()) {
                        file.createNewFile();
                        ULog.e("Statistics","创建 " + file.getAbsolutePath());
                    }
                    // Append mode keeps the lines already written earlier that day.
                    fw = new FileWriter(file,true);
                    // The id argument is not read by buildLogs; the user id comes from getId
                    // instead.
                    fw.append(buildLogs(eventId,"",clickName));
                    ULog.e("Statistics","click保存完成! lasts : " + (System.currentTimeMillis() - start));
                } catch (IOException e) {
                    // 写入失败时忽略本次记录
                } finally {
                    if(fw != null) {
                        try {
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        task.start();
    }

    /**
     * Any file whose name contains today's date string is skipped, because click may still be
     * appending to it; the single-thread executor sends the remaining files one after another.
     */
    public static void upload() {
        String currentFilePrefix = Utils.getYTDTime(System.currentTimeMillis());
        ExecutorService pool = Executors.newSingleThreadExecutor();
        File base = new File(PATH);
        if(base.exists()){
            File[] logs = base.listFiles();
            for(final File log : logs){
                if(!log.getName().contains(currentFilePrefix)){
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            Utils.upLoadTxt(Utils.packageUrl("http://pic.clicklog.example/statistics/upload"), log.getAbsolutePath());
                            // The file is deleted as soon as upLoadTxt returns, so a later upload
                            // call does not send it again.
                            log.delete();
                        }
                    });
                }
            }
        }
    }

    /**
     * 获取ip地址
     */
    public static void Getip(){
        // The response JSON is read at d.obj to get the address; a parse failure leaves IP
        // unchanged, and abNormal ignores failed requests.
        HttpUtils.plainPost(Utils.packageUrl(Constants.GETIP), null, new HttpUtils.HttpCallBack() {
            @Override
            public void httpFinished(Object... mParams) {
                try {
                    IP = new JSONObject(mParams[1].toString()).getJSONObject("d").getString("obj");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void abNormal(Object... mParams) {

            }
        }, null);
    }

    /**
     每行格式如下
     时间,SDK,SDK,平台,客户端类型,客户端版本号,userid,ip,按钮名字,按钮id,时间戳;
     */

    private static String buildLogs(String eventId,String id,String clickName){
        // Writes the fields in the order given by the format comment, each followed by a comma;
        // the line ends with ';' and CRLF. The same now value supplies both the formatted time and
        // the trailing millisecond timestamp.
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();
        sb.append(Utils.getYTDHrsTime(now) + ",");
        sb.append(Build.VERSION.SDK_INT + ",");
        sb.append(Build.VERSION.SDK_INT + ",");
        sb.append("android,");
        sb.append(Utils.getClientType() + ",");
        sb.append(ParamsUtils.getVersion() + ",");
        sb.append(getId() + ",");
        sb.append(IP + ",");
        sb.append(clickName + ",");
        sb.append(eventId + ",");
        sb.append(now + ";");
        sb.append("\r\n");
        ULog.e("Statistics --- buildLogs", sb.toString());
        return sb.toString();
    }

    /**
     * Client type "u" takes uid from current_userinfo, and "d" takes did from doctorInfo; any
     * other type, or a value that fails to parse as JSON, leaves the id as "".
     */
    private static String getId() {
        String id = "";
        if ("u".equals(Utils.getClientType())) {
            String userinfo = FileStorage.getInstance().getValue("current_userinfo");
            try {
                id = new JSONObject(userinfo).getString("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if ("d".equals(Utils.getClientType())) {
            String userinfo = FileStorage.getInstance().getValue("doctorInfo");
            try {
                id = new JSONObject(userinfo).getString("did");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * For example, a test build produces android-statistics-<date>-test.txt, and a production
     * build produces the same name without -test.
     */
    private static String getName(){
        String name =  "android-statistics-" + Utils.getYTDTime(System.currentTimeMillis());
        if(!isProductEnv) {
            name = name + "-test";
        }
        return name + ".txt";
    }
}
