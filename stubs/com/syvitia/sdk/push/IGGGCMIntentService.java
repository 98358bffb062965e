// Stand-in for the game SDK's GCM push service (the push servers are not rebuilt): takes a
// message from its start intent and hands it to generateNotification with the app's launcher
// activity.
package com.syvitia.sdk.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class IGGGCMIntentService extends IntentService {

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_EXTENSION = "extension";

    public IGGGCMIntentService() {
        super("IGGGCMIntentService");
    }

    protected abstract String notificationTitle(Context context);

    protected abstract int notificationIcon(Context context);

    protected abstract boolean generateNotification(Context context, String message, String messageId, String extension, Class<?> activity);

    @Override
    protected void onHandleIntent(Intent intent) {
        generateNotification(this, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_MESSAGE_ID),
                intent.getStringExtra(EXTRA_EXTENSION), launcherActivity(this));
    }

    static Class<?> launcherActivity(Context context) {
        try {
            return Class.forName(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
