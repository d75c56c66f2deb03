/*
 * Starts the patient app's shared services and keeps a local record of push notifications.
 * onCreate sets up screen scaling, launches a worker thread that initializes the map SDK and the
 * QQ Tencent instance, and installs a push registration callback that posts the login token and
 * device registration id to the REGMAPPING endpoint. It then sets the push intent service and
 * initializes BroadcastReceiverCenter; exit unloads that center before the base exit. The
 * notification overrides use DbHelper over NotificationRecorder rows keyed by notifyId, so a
 * record written by saveNotification is later checked for sending and reading and removed after
 * two days.
 */
package com.ralroren.babamaipatient.application;

import android.os.Looper;
import android.util.Log;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.db.entity.NotificationRecorder;
import com.ralroren.babamaipatient.db.util.DbHelper;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.receiver.BroadcastReceiverCenter;
import com.ralroren.babamaipatient.utils.MyPushIntentService;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ScreenUtils;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.tauth.Tencent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientApplication extends RalroRenApplication {
	
	/**
	 * Static reference to the registration callback created in onCreate.
	 */
	public static IUmengRegisterCallback mRegisterCallback;
	
	@Override
	public void onCreate() {
		// Start time for the startup duration logged at the end of onCreate.
		long time = System.currentTimeMillis();
		super.onCreate();
		ScreenUtils.setContext(this);//屏幕的迁移公式换算
		// Returns at once because the SDK setup runs on its own thread, so getTencent may still
		// return null right after onCreate.
		othersInit();//其他东西初始化
		//友盟推送的注册回调
		mRegisterCallback = new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
            	ULog.e("mPushAgent", "onRegistered success!");
                // On registration the current device id is posted with the stored token so the
                // server can link the login to this device.
                String deviceId = UmengRegistrar.getRegistrationId(
						RalroRenApplication
								.getInstance());
				// 启动注册接口
				Map<String, String> params = new HashMap<String, String>();
				params.put("token",
						FileStorage.getInstance().getValue("token"));
				params.put("deviceId", deviceId);
				// Both outcomes are only logged, and a failed registration is not retried here.
				HttpUtils.plainPost(Utils.packageUrl(Constants.REGMAPPING), PUtils.requestMapParam4Http(params),
						new HttpUtils.HttpCallBack() {
					@Override
					public void httpFinished(Object... objects) {
						ULog.e("PatientApplication","启动推送注册成功");
					}
					@Override
					public void abNormal(Object... objects) {
						ULog.e("PatientApplication","启动推送注册失败");
					}
				}, null);
            }
        };
		//设置推送监听到通知之后，立马配置相应的类
		mPushAgent.setRegisterCallback(mRegisterCallback);
		// Registered after the callback so incoming push messages are routed to
		// MyPushIntentService.
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		//BroadcastReceiver中心
		BroadcastReceiverCenter.init(this,lbm);
		Log.e("patientApplication--onCreate", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~启动耗时1 : " + (System.currentTimeMillis() - time));
		
	}

	// 第三方
	private static Tencent mTencent;

	/**
	 * Returns null until the worker thread in othersInit has created the instance.
	 */
	public static Tencent getTencent() {
		return mTencent;
	}
	
	/** 
	 * 判断这个通知是否被发送过
	 */ 
	@Override
	public boolean isNotificationSended(String notifyId) {
		DbHelper<NotificationRecorder> dbHelper = new DbHelper<NotificationRecorder>();
		// Any row with this notifyId counts as sent, so duplicates also return true.
		List<NotificationRecorder> list = dbHelper.queryForEq(NotificationRecorder.class, "notifyId", notifyId);
		return list.size()>0;
	}
	
	/** 
	 * 判断通知是否被阅读过
	 */ 
	@Override
	public boolean isNotificationRead(String notifyId) {
		DbHelper<NotificationRecorder> dbHelper = new DbHelper<NotificationRecorder>();
		List<NotificationRecorder> list = dbHelper.queryForEq(NotificationRecorder.class, "notifyId", notifyId);
		// Only the first matching row's read flag is used, and no match gives false.
		return list.size()>0?list.get(0).isRead():false;
	}
	

	/** 
	 * 保存通知
	 */ 
	@Override
	public void saveNotification(String notificationId, String notifyBody) {
		DbHelper<NotificationRecorder> dbHelper = new DbHelper<NotificationRecorder>();
		NotificationRecorder notificationRecorder = new NotificationRecorder();
		notificationRecorder.setNotifyId(notificationId);
		notificationRecorder.setNotifyBody(notifyBody);
		// The creation time stamped here is what clearNotification measures age against.
		notificationRecorder.setCreateTime(System.currentTimeMillis());
		dbHelper.create(notificationRecorder);
		ULog.e("patientApplication--saveNotification", "notifyId ： "+notificationId + "保存通知完成");
	}
	/** 
	 * 在后台线程中删除超过两天的通知记录
	 */ 
	@Override
	public void clearNotification() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ULog.e("PatientApplication", "开始删除过期的通知数据");
				// Cleanup runs only when a current user's info is stored; otherwise every record
				// is kept.
				if(FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class)!=null){//当且仅当存在用户的时候，这种方法才有用
					//删除过期的通知
					long current = System.currentTimeMillis();//获取当前时间
					// Two days in milliseconds: 24 × 3600 × 1000 × 2 = 172,800,000.
					long eff = 24l * 3600l * 1000l*2;
					DbHelper<NotificationRecorder> dbHelper = new DbHelper<NotificationRecorder>();
					List<NotificationRecorder> list = dbHelper.queryForAll(NotificationRecorder.class);
					for (NotificationRecorder notificationRecorder : list) {
						// Strictly older than two days: a record created 50 hours ago is removed,
						// one created 47 hours ago stays.
						if (current - notificationRecorder.getCreateTime() > eff) {
							dbHelper.remove(notificationRecorder);
							ULog.e("patientApplication-clearNotification", "notifyId = "+notificationRecorder.getNotifyId() + "过期了，删除完毕");
						}
					}
				}
			}
		}).start();
	}
	
	/**其他三方支持包的初始化
	 * 
	 */
	private void othersInit(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				//百度
				Looper.prepare();
				SDKInitializer.initialize(getInstance());
				//qq
				if (mTencent == null) {
					mTencent = Tencent.createInstance(
							"YOUR_TENCENT_APP_ID", getInstance());
				}
			}
		}).start();
		
	}
	
	@Override
	public void exit() {
		//BRC中心需要卸载
		BroadcastReceiverCenter.unload(this, lbm);
		super.exit();
	}

}
