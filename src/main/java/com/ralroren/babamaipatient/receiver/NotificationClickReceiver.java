/*
 * Turns a notification tap into a SocketEntity by parsing the "socketEntity" JSON extra with Gson,
 * and hands it to NotificationUtils.whenNotificationClick.
 */
package com.ralroren.babamaipatient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.babamaipatient.utils.NotificationUtils;
import com.google.gson.Gson;

/**
 * 通知栏点击（patient.notification.click）：extra "socketEntity" 为推送内容的JSON
 */
public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Gson returns null for a null string, so a tap without the extra passes null on.
		SocketEntity socketEntity = new Gson().fromJson(intent.getStringExtra("socketEntity"), SocketEntity.class);
		NotificationUtils.whenNotificationClick(socketEntity);
	}
}
