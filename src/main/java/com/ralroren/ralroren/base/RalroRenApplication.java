/*
 * Holds process-wide state: a static instance, a list of live activities whose last entry counts
 * as current, and a count of resumed activities that decides foreground state. The list and the
 * count change only through addActivity/removeActivity and activityResumed/activityPaused, so they
 * are only as accurate as the calls activities make to them. On create it sets up the image
 * loader, the push agent and the update listener. It also hands out one shared pooled HttpClient,
 * or new short-timeout clients.
 */
package com.ralroren.ralroren.base;

import android.app.Activity;
import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralroren.ralroren.util.ConfigUtils;
import com.ralroren.ralroren.util.UpdateUtils;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类：保存运行中的实例、存活的 Activity 列表、前台状态与共享的 HttpClient
 */
public abstract class RalroRenApplication extends Application {
    private static RalroRenApplication instance;

    protected PushAgent mPushAgent;
    protected LocalBroadcastManager lbm;

    private final List<Activity> activityList = new ArrayList<Activity>();
    /** 处于 resumed 状态的 Activity 个数 */
    private int resumedCount;
    private HttpClient httpClient;

    public static RalroRenApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // 最先赋值：FileStorage、SocketUtils、SQLiteHelperOrm 等都把它当 Context 用
        instance = this;
        super.onCreate();
        ConfigUtils.loadProperties();
        // Every displayImage call that has no options of its own caches in memory and on disk.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());
        lbm = LocalBroadcastManager.getInstance(this);
        mPushAgent = PushAgent.getInstance(this);
        // 服务器返回 -9999 时 isForceUpdate 为 true，弹强制更新
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse response) {
                if (status != UPDATE_YES) {
                    return;
                }
                if (UpdateUtils.isForceUpdate) {
                    UpdateUtils.showForceUpdateByUMeng(response);
                } else {
                    UpdateUtils.showUpdateByUMeng(response);
                }
            }
        });
        // Runs inside onCreate, so a subclass's clearNotification must not rely on state that the
        // subclass sets up only after it calls super.onCreate.
        clearNotification();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /** 最上层的存活 Activity，没有时为 null */
    public Activity getCurrentActivity() {
        // Returns the most recently added activity still in the list, which is the top one only if
        // each activity adds itself on create and removes itself on destroy.
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    public void activityResumed() {
        resumedCount++;
    }

    public void activityPaused() {
        // Clamped at zero so an extra pause cannot push the count negative; for example pause,
        // pause, resume gives 0, 0, 1, which counts as foreground.
        if (resumedCount > 0) {
            resumedCount--;
        }
    }

    public boolean isAppForeground() {
        return resumedCount > 0;
    }

    /** 共享的线程安全 HttpClient，超时 20 秒 */
    public synchronized HttpClient getHttpClient() {
        // Built lazily under the method's lock, so concurrent first callers share one client; the
        // pooling manager lets that client serve several threads.
        if (httpClient == null) {
            httpClient = HttpClientBuilder.create()
                    .setConnectionManager(new PoolingHttpClientConnectionManager())
                    .setDefaultRequestConfig(timeouts(20 * 1000)).build();
        }
        return httpClient;
    }

    /** 短超时的 HttpClient，默认 1 秒 */
    public HttpClient getMomentClient() {
        return getMomentClient(1000);
    }

    public HttpClient getMomentClient(int timeout) {
        // Builds a new client on every call, which is neither pooled nor cached. One timeout
        // covers connecting, reading and waiting for a connection; for example, getMomentClient()
        // uses 1000 ms for all three.
        return HttpClientBuilder.create().setDefaultRequestConfig(timeouts(timeout)).build();
    }

    private static RequestConfig timeouts(int ms) {
        return RequestConfig.custom().setConnectTimeout(ms).setSocketTimeout(ms).setConnectionRequestTimeout(ms).build();
    }

    /** 通知是否已阅读 */
    public abstract boolean isNotificationRead(String notifyId);

    /** 通知是否已发送过 */
    public abstract boolean isNotificationSended(String notifyId);

    public abstract void saveNotification(String notifyId, String notifyBody);

    /** 清理过期的通知记录，onCreate 时调用 */
    public abstract void clearNotification();

    /** 关闭所有 Activity，退出应用 */
    public void exit() {
        // Loops over a copy so the loop stays valid if finish leads an activity to call
        // removeActivity.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
