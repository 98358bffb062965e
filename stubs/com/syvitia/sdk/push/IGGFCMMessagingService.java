// Stand-in for the game SDK's FCM push service (the push servers are not rebuilt): takes a
// message from its start intent and hands it to the handler with the app's launcher activity.
package com.syvitia.sdk.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class IGGFCMMessagingService extends Service {

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IGGPushMessageHandler handler = getIGGPushMessageHandler();
        handler.generateNotification(handler.context, intent.getStringExtra(IGGGCMIntentService.EXTRA_MESSAGE),
                intent.getStringExtra(IGGGCMIntentService.EXTRA_MESSAGE_ID), intent.getStringExtra(IGGGCMIntentService.EXTRA_EXTENSION),
                IGGGCMIntentService.launcherActivity(this));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
