/*
 * Handles a tap on a push notification. It first marks the matching NotificationRecorder row as
 * read, then opens the activity that PUtils picks for the entity's funId, with the extras PUtils
 * builds. If a live, non-finishing current activity exists, it starts the target from there and
 * moves that task to the front. Otherwise it starts a fresh task with FragmentTabActivity at the
 * root and the target on top, so going back from the target lands on the tab screen.
 */
package com.ralroren.babamaipatient.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.db.entity.NotificationRecorder;
import com.ralroren.babamaipatient.db.util.DbHelper;

public class NotificationUtils {

	public static void whenNotificationClick(SocketEntity socketEntity) {

		// 标记通知为已读
		DbHelper<NotificationRecorder> db = new DbHelper<NotificationRecorder>();

		ContentValues contentValue = new ContentValues();
		contentValue.put("isRead", true);

		// Updates the rows whose notifyId equals the simplified form of the entity's id, not its
		// raw id.
		db.update(NotificationRecorder.class, contentValue, "notifyId",
				Utils.simplifyNotifyId(socketEntity.getNotifyId()));

		ULog.e("whenNotificationClick", "notifyId = " + Utils.simplifyNotifyId(socketEntity.getNotifyId()) + "标记为已读");

		// 应用已经在运行啦

		if (!(RalroRenApplication.getInstance().getCurrentActivity() == null)
				&& !RalroRenApplication.getInstance().getCurrentActivity().isFinishing()) {

			// The target class is resolved separately in each branch, and
			// makeIntent4SpecificActivity fills in the extras for that class.
			Class<? extends Activity> targetActivity = PUtils.FunIdConvertToActivity(socketEntity);

			Intent intent = PUtils.makeIntent4SpecificActivity(targetActivity, socketEntity);
			// setClass sets the component, using the current activity as the package context.
			intent.setClass(RalroRenApplication.getInstance().getCurrentActivity(), targetActivity);

			RalroRenApplication.getInstance().getCurrentActivity().startActivity(intent);

			// moveTaskToFront needs the REORDER_TASKS permission. Mode 0 means no extra flags.
			ActivityManager am = (ActivityManager) RalroRenApplication.getInstance()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// 0代表普通模式
			// 把当前界面所在的task移动到前台，应用就回到前台
			am.moveTaskToFront(RalroRenApplication.getInstance().getCurrentActivity().getTaskId(), 0);

			return;
		}
		// 应用没启动要启动应用
		else {

			Class<? extends Activity> targetActivity = PUtils.FunIdConvertToActivity(socketEntity);

			// Two intents are started in order: the first becomes the task root and the second
			// opens above it.
			Intent[] intents = new Intent[2];
			// makeRestartActivityTask sets FLAG_ACTIVITY_NEW_TASK and CLEAR_TASK, which
			// startActivities needs when called from the Application context, not from an
			// activity.
			intents[0] = Intent.makeRestartActivityTask(
					new ComponentName(RalroRenApplication.getInstance(), FragmentTabActivity.class));

			Intent intent = PUtils.makeIntent4SpecificActivity(targetActivity, socketEntity);
			intent.setClass(RalroRenApplication.getInstance(), targetActivity);
			intents[1] = intent;

			RalroRenApplication.getInstance().startActivities(intents);

			return;
		}
	}
}
