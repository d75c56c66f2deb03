/*
 * Shows a message by starting CommonAlertActivity from the application's tracked current activity,
 * with the cancel button hidden. Nothing is shown when there is no current activity or the app is
 * not in the foreground.
 */
package com.ralroren.ralroren.util;

import android.app.Activity;
import android.content.Intent;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.CommonAlertActivity;

public class AlertDialogUtils {

    public static void showDialog(Activity mActivity, String message) {
        if(RalroRenApplication.getInstance().getCurrentActivity()==null
                ||!RalroRenApplication.getInstance().isAppForeground()){
            return;
        }
        Intent intent = new Intent(RalroRenApplication.getInstance().getCurrentActivity(), CommonAlertActivity.class);
        intent.putExtra("isHideCancel", true);
        intent.putExtra("msg", message);
        RalroRenApplication.getInstance().getCurrentActivity().startActivity(intent);
    }
}
