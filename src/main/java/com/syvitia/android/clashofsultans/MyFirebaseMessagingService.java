/*
 * Builds and posts the system notification for an incoming push message on behalf of the push SDK
 * base service. getIGGPushMessageHandler supplies a handler whose generateNotification wraps the
 * message id and its ext state into an Intent for the activity class it is given. When two
 * AsyncTask classes can be loaded, it also reports that Intent to IGGMessageMarker. It then picks
 * one of three notification-building paths by API level, each posting under one per-call code that
 * is also the PendingIntent request code.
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

import com.syvitia.sdk.push.IGGFCMMessagingService;
import com.syvitia.sdk.push.IGGMessageMarker;
import com.syvitia.sdk.push.IGGPushMessageHandler;

import java.lang.reflect.InvocationTargetException;

public class MyFirebaseMessagingService extends IGGFCMMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        // A new handler, bound to the application context, is returned on every call.
        return new IGGPushMessageHandler(getApplicationContext()) {

            @Override
            protected int notificationIcon() {
                // The same drawable id is the small icon and, decoded to a Bitmap, the large icon
                // on API 20 and up.
                return R.drawable.icon;
            }

            @Override
            protected String notificationTitle() {
                return MyFirebaseMessagingService.this.getApplicationContext().getString(R.string.application_name);
            }

            @Override
            protected boolean generateNotification(Context context, String message, String messageId, String ext, Class<?> cls) {
                int icon = notificationIcon();
                CharSequence contentTitle = notificationTitle();
                long when = System.currentTimeMillis();
                // Low 32 bits of the current time plus a random 0 to 99, with int wrap on
                // overflow; e.g. if (int) when is 1000000 and Math.random() returns 0.4273, the
                // code is 1000000 + 42 = 1000042.
                int notifyCode = (int) when + (int) (Math.random() * 100);
                PendingIntent contentIntent;

                Log.v("----msgId:", messageId);
                Intent notificationIntent = new Intent(context, cls);
                Bundle bundle = new Bundle();
                bundle.putString("messageId", messageId);
                bundle.putString("messageState", ext);
                notificationIntent.putExtras(bundle);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and
                // clears those above it; a running top instance gets the Intent through
                // onNewIntent instead of being recreated.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The notification's id is the request code, so each notification keeps its own
                // PendingIntent with its own messageId and messageState extras.
                contentIntent = PendingIntent.getActivity(context, notifyCode, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                // isJar ends true if either AsyncTask class fails to load, and any Throwable
                // counts as a miss; only when both load is the Intent reported to
                // IGGMessageMarker.
                boolean isJar = false;
                Notification notification = null;
                try {
                    Class.forName("android.os.AsyncTask");
                    isJar = false;
                } catch (Throwable t) {
                    Log.v("test", "--->generateNotification catch1)");
                    isJar = true;
                }

                if (!isJar) {
                    try {
                        Class.forName("com.syvitia.util.AsyncTask");
                    } catch (Throwable t) {
                        Log.v("test", "--->generateNotification catch2)");
                        isJar = true;
                    }
                }

                if (!isJar) {
                    try {
                        // A failure in the marker is printed and does not stop the notification
                        // from being posted.
                        IGGMessageMarker.onMessage(notificationIntent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                int currentapiVersion=0;
                try{
                    currentapiVersion= Build.VERSION.SDK_INT;
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

                // Above N_MR1, meaning API 26 and up, a channel is required; this branch posts and
                // returns itself, so the auto-cancel flag and defaults set below apply only to the
                // older paths.
                if (currentapiVersion > Build.VERSION_CODES.N_MR1) {
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    // Channel "1" is created on every call; creating a channel whose id already
                    // exists does not reset settings the user has changed.
                    NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableLights(true);
                    channel.setLightColor(Color.GREEN);
                    channel.setShowBadge(true);
                    mNotificationManager.createNotificationChannel(channel);

                    Notification.Builder builder = new Notification.Builder(context, "1");
                    Bitmap bitmap= BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(),notificationIcon());
                    builder.setSmallIcon(notificationIcon())
                            .setLargeIcon(bitmap)//设置通知集合的图标
                            .setContentIntent(contentIntent)
                            .setContentIntent(contentIntent)
                            .setContentTitle(contentTitle)//设置通知集合的标题
                            .setContentText(message)//设置通知集合的内容
                            .setNumber(3);//设置通知集合的数量
                    mNotificationManager.notify(notifyCode, builder.build()); // 通过builder.build()方法生成Notification对象,并发送通知
                    return true;
                } else if (currentapiVersion > Build.VERSION_CODES.KITKAT) {
                    Bitmap bitmap= BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(),notificationIcon());
                    Notification.Builder builder = new Notification.Builder(context).setWhen(
                            System.currentTimeMillis()).setContentTitle(contentTitle)
                            .setContentText(message).setSmallIcon(notificationIcon())
                            .setLargeIcon(bitmap)
                            .setContentIntent(contentIntent);
                    notification = builder.build();
                } else {
                    notification = new Notification();
                    notification.icon = icon;
                    try {
                        notification.getClass().getMethod("setLatestEventInfo",
                                Context.class, CharSequence.class,
                                CharSequence.class, PendingIntent.class)
                                .invoke(notification, context, contentTitle, message,
                                        contentIntent);
                    } catch (NoSuchMethodException e) {
                        Log.w(TAG, "Method not found", e);
                    } catch (IllegalAccessException e) {
                        Log.w(TAG, "Method not found", e);
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "Method not found", e);
                    } catch (InvocationTargetException e) {
                        Log.w(TAG, "Method not found", e);
                    }
                }

                // FLAG_AUTO_CANCEL removes the notification when tapped; assigning defaults
                // replaces any earlier defaults, leaving only the light default.
                notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_LIGHTS;

                Log.w(TAG, "notificationManager notify");
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Log.e("onHandleIntent", "messageId=>" + messageId);
                notificationManager.notify(notifyCode, notification);

                return true;
            }
        };
    }
}
