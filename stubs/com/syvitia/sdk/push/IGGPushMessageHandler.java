// Stand-in for the game SDK's push message handler: what an FCM message is turned into.
package com.syvitia.sdk.push;

import android.content.Context;

public abstract class IGGPushMessageHandler {

    final Context context;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    protected abstract int notificationIcon();

    protected abstract String notificationTitle();

    protected abstract boolean generateNotification(Context context, String message, String messageId, String ext, Class<?> cls);
}
