/*
 * Receives push messages from the Umeng SDK and turns each new one into a local notification.
 * onMessage parses the "body" extra as JSON into a UMessage and reads notifyId and funId from its
 * extras. It asks the application whether that notifyId was already recorded: if so the message is
 * dropped, otherwise it builds a SocketEntity from the "d" extra plus the message text, records
 * the id and hands the entity to SocketUtils.generateNotifications. isNotificationSended and
 * saveNotification do the same lookup and insert on NotificationRecorder rows through DbHelper,
 * but onMessage calls the application's methods, not these.
 */
package com.ralroren.babamaipatient.utils;

import android.content.Context;
import android.content.Intent;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.entity.SocketInfo;
import com.ralroren.ralroren.util.SocketUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.babamaipatient.db.entity.NotificationRecorder;
import com.ralroren.babamaipatient.db.util.DbHelper;
import com.google.gson.Gson;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
	private final static String TAG = MyPushIntentService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The base class handles the intent before the custom parsing runs.
		super.onMessage(context, intent);
		try {
			String message = intent.getStringExtra("body");
			// If "body" is not valid JSON, the exception goes to the catch below and no
			// notification is produced.
			UMessage msg = new UMessage(new JSONObject(message));
			ULog.e(TAG, "message=" + message);
			ULog.e(TAG, "custom=" + msg.custom);
			
			// 拿出通知的唯一标识id 由服务段定义
			String notifyId = msg.extra.get("notifyId");
			
			String funId = msg.extra.get("funId");

			// Deduplicates by notifyId, so a message delivered twice with the same id raises only
			// one notification.
			if (RalroRenApplication.getInstance().isNotificationSended(notifyId)) {
				ULog.e(TAG, "onMessage--此通知已经发过了");

			} else {
				Gson gson = new Gson();
				
				// The "d" extra carries SocketInfo as JSON. Its content, title and ticker are then
				// overwritten with the message's own text, title and ticker.
				SocketInfo socketInfo = gson.fromJson(msg.extra.get("d"), SocketInfo.class);
				
				socketInfo.setContent(msg.text);
				socketInfo.setTitle(msg.title);
				socketInfo.setTicker(msg.ticker);
											
				
				SocketEntity socketEntity = new SocketEntity();
				
				// funId must be a numeric string. A missing or non-numeric value throws here,
				// before the id is recorded, so nothing is saved for that message.
				socketEntity.setFunId(Integer.parseInt(funId));
				socketEntity.setNotifyId(notifyId);
				socketEntity.setD(socketInfo);

				// The id is recorded before the notification is generated, so a repeat of it is
				// suppressed even if generation later fails. The stored body is a fixed
				// placeholder, not the message content.
				RalroRenApplication.getInstance().saveNotification(notifyId, "notifybody");
				
				SocketUtils.generateNotifications(socketEntity, false);
			}

		} catch (Exception e) {
			// Every failure is only logged, with the exception message.
			ULog.e(TAG, e.getMessage());
		}
	}

	/**
	 * 判断这条通知是否已经发出
	 * */
	public boolean isNotificationSended(String notifyId) {
		DbHelper<NotificationRecorder> db = new DbHelper<NotificationRecorder>();
		// Any row whose notifyId column equals the argument counts as already sent.
		List<NotificationRecorder> list = db.queryForEq(NotificationRecorder.class, "notifyId", notifyId);
		return list.size() > 0;
	}

	/**
	 * 保存通知
	 * 
	 */
	public void saveNotification(String notifyId, String notifyBody) {
		DbHelper<NotificationRecorder> db = new DbHelper<NotificationRecorder>();
		NotificationRecorder notificationRecorder = new NotificationRecorder();
		notificationRecorder.setNotifyId(notifyId);
		notificationRecorder.setNotifyBody(notifyBody);
		// Creation time in milliseconds since the epoch.
		notificationRecorder.setCreateTime(System.currentTimeMillis());
		db.create(notificationRecorder);
		ULog.e("patientApplication--saveNotification", "notifyId ： " + notifyId + "保存通知完成");
	}

}
