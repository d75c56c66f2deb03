/*
 * Builds and immediately posts system notifications, and cancels them by id. The shorter
 * makeNotification overloads delegate to the full one with no ticker text; each option they do not
 * take stays off. The NotificationManager is fetched lazily and cached in a static field that all
 * methods share. It comes from the passed context on the first post, or from the application
 * instance on the first cancel.
 */
package com.ralroren.ralroren.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralroren.ralroren.base.RalroRenApplication;

/**
 * Notification相关的各种工具
 */
public class NotificationsUtils {

    /**
     * Null until the first call that needs it. After that it is reused, whichever context supplied
     * it first.
     */
    private static NotificationManager nManager;

    public static Notification makeNotification(String title,String content,int smallIcon,Context context,int notifyId){
        return makeNotification(title,content,null,smallIcon,false,false,context,notifyId,null);
    }

    public static Notification makeNotification(String title,String content,int smallIcon,Context context,int notifyId ,PendingIntent contentItent ){
        return makeNotification(title,content,null,smallIcon,false,false,context,notifyId,contentItent);
    }

    public static Notification makeNotification(String title,String content,int smallIcon,boolean isVibrate,boolean isSound,Context context,int notifyId){
        return makeNotification(title,content,null,smallIcon,isVibrate,isSound,context,notifyId,null);
    }


    /**
     * 创建一个Notification
     * @param title
     * @param content
     * @param smallIcon
     * @param isVibrate
     * @param isSound
     * @param context
     * @param notifyId
     * @return Notification
     */
    public static Notification makeNotification(String title,String content,String tickerText,int smallIcon,boolean isVibrate,boolean isSound,Context context,int notifyId  ,PendingIntent contentItent){
        if (nManager == null){
            nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Auto-cancel dismisses the notification when it is tapped, and with ongoing off the user
        // can also swipe it away.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .setOngoing(false)
                .setAutoCancel(true);
        if (tickerText!=null){
            builder.setTicker(tickerText);
        }
        // 震动和声音可以同时开启，合并为一个defaults标志
        int defaults = 0;
        if (isVibrate){
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (isSound){
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (defaults != 0){
            builder.setDefaults(defaults);
        }
        if (contentItent!=null){
            builder.setContentIntent(contentItent);
        }
        Notification build = builder.build();
        // Posting under an existing notifyId replaces that notification instead of adding another.
        nManager.notify(notifyId,builder.build() );
        return build;
    }

    public static void cancel(int notifyId){
        if (nManager == null){
            nManager = (NotificationManager) RalroRenApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Removes only the notification this app posted under this id.
        nManager.cancel(notifyId);
    }

    public static void cancelAll(){
    	if (nManager == null){
    		nManager = (NotificationManager) RalroRenApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    	nManager.cancelAll();
    }
}
