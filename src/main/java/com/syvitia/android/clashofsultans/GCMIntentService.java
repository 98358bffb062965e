/*
 * Builds and posts the notification for an incoming push message, overriding the base push
 * service's title, icon and notification step. generateNotification packs the message id and
 * extension into the tap intent, registers that intent with IGGMessageMarker, then picks one of
 * three builds by API level: a channel-based notification on Android 8.0 and up,
 * Notification.Builder above KitKat, and a bare Notification filled in by reflection below that.
 * The static notifyId counter supplies ids for the two older paths; on 8.0 and up the id comes
 * from the message id.
 */
package com.syvitia.android.clashofsultans;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.push.IGGGCMIntentService;
import com.syvitia.sdk.push.IGGMessageMarker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public class GCMIntentService extends IGGGCMIntentService {
    /**
     * Shared across calls and advanced once per message, wrapping from 10000 back to 1000, so ids
     * stay in 1000 to 9999: the first message gets 1001, and the one after 9999 gets 1000.
     */
    protected static int notifyId = 1000;

    @Override
    protected String notificationTitle(Context context) {
        return context.getString(R.string.application_name);
    }

    @Override
    protected int notificationIcon(Context context) {
        return R.drawable.icon;
    }
    
    @SuppressWarnings("deprecation")
	@Override
	protected boolean generateNotification(Context context, String message, String messageId, String extension, Class<?> activity) {
    	Log.i("generateNotification", "push rewrite");
        int icon = notificationIcon(context);
        Log.i("generateNotification", message); 
        
        String title = notificationTitle(context);
        Intent notificationIntent = new Intent(context, activity);
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putString("messageState", extension);
        notificationIntent.putExtras(bundle);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward and
        // delivers the extras to it through onNewIntent instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // One PendingIntent per messageId, so a tap delivers its own message's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, Objects.hashCode(messageId), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        IGGMessageMarker.onMessage(notificationIntent);
        
        notifyId++;
		if(notifyId >= 10000){
			notifyId = 1000;
		}
		
		int version = 0;
		try {
			version = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Above N_MR1 means API 26 (Android 8.0) and up, where a notification without a channel is
		// not shown.
		if(version > Build.VERSION_CODES.N_MR1){
            //android8以上
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("1","Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
            // Calling this on every message is allowed; an existing channel with id "1" is kept
            // rather than duplicated.
            mNotificationManager.createNotificationChannel(channel);

            Notification.Builder mBuilder = new Notification.Builder(context,"1");
            Bitmap bm = BitmapFactory.decodeResource(getResources(), notificationIcon(context));
            mBuilder.setSmallIcon(notificationIcon(context))
                    .setLargeIcon(bm)
                    .setContentIntent(contentIntent)
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setNumber(3);
            // The id is the integer after the first colon, e.g. "abc:42:x" gives 42; a message id
            // with no colon, a non-numeric second part or a null value throws here.
            int xiaomiid = Integer.parseInt(messageId.split(":")[1]);
            mNotificationManager.notify(xiaomiid,mBuilder.build());
        }else {

            Notification notification = null;
            // Reached for API 20 to 25; KitKat and older take the reflective path.
            if(version > Build.VERSION_CODES.KITKAT){

                BitmapFactory.decodeResource(getResources(), notificationIcon(context));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    //只有API level高于16时才可以使用
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setWhen(System.currentTimeMillis());//设置时间
                    builder.setContentTitle(title);//设置标题
                    builder.setContentText(message);//设置详细信息
                    builder.setSmallIcon(notificationIcon(context));
                    builder.setContentIntent(contentIntent);
                    notification = builder.build();
                }
            }else {
                notification = new Notification();
                notification.icon = icon;
                try {
                    // setLatestEventInfo is looked up by reflection because newer SDKs no longer
                    // declare it, so a direct call would not compile; if the lookup fails, the
                    // notification keeps only its icon.
                    Method deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                    deprecatedMethod.invoke(notification, context, title, message, contentIntent);
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    Log.w("GCMIntentService", "Method not found", e);
                }
            }
            // Auto-cancel removes the notification when tapped; defaults is assigned, not
            // combined, so only the default lights are used.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            Log.e("onHandleIntent", "messageId=>" + messageId);
            mNotificationManager.notify(notifyId, notification);

        }
			return true;
	}
}
