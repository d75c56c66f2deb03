/*
 * Launches UpdateActivity from the application context with the UpdateResponse attached. The two
 * methods differ only in the "isForce" extra, which selects the optional or the forced prompt.
 */
package com.ralroren.ralroren.util;

import android.content.Intent;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.umeng.update.UpdateResponse;

public class UpdateUtils {

	public static boolean isForceUpdate = false;

	public static void showUpdateByUMeng(UpdateResponse updateResponse) {
			Intent intent = new Intent();
			intent.putExtra("isForce", false);
			intent.setClass(RalroRenApplication.getInstance(), UpdateActivity.class);
			intent.putExtra("updateInfo", updateResponse);
			// Required because the activity is started from the application context rather than
			// from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			RalroRenApplication.getInstance().startActivity(intent);
	}
	
	public static void showForceUpdateByUMeng(UpdateResponse updateResponse) {
		Intent intent = new Intent();
		intent.putExtra("isForce", true);
		intent.setClass(RalroRenApplication.getInstance(), UpdateActivity.class);
		intent.putExtra("updateInfo", updateResponse);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RalroRenApplication.getInstance().startActivity(intent);
	}
}
