/*
 * Answers an unread-count request by rebroadcasting stored counts: the incoming intent names a
 * page class, and the reply goes to that page's own action, only inside this app, through
 * LocalBroadcastManager.
 */
package com.ralroren.ralroren.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;

/**
 * 收到 "com.ralroren.unread" 后，把当前的未读数发给 extra "className" 对应页面的 action
 */
public class UnReadCountReceiver extends BroadcastReceiver {
    private static final String[] KEYS = {"askAnswerUnread", "orderUnread", "pulsehallUnread", "voucherUnread"};

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing className extra is concatenated as "null", giving an action that ends in
        // "null".
        Intent out = new Intent(Utils.getActionsByClass(intent.getStringExtra("className")));
        for (String key : KEYS) {
            // Each count is copied as FileStorage holds it and under the same key name, so
            // receivers read these four keys.
            out.putExtra(key, FileStorage.getInstance().getValue(key));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(out);
    }
}
