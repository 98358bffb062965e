package com.syvitia.android.clashofsultans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android does, and reads what reaches Lua from the engine stand-in's log.
 */
final class Game {

    static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Creates the activity that the given one started last, which must be of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The person picks the Facebook account on the login screen that the bridge started. */
    static void pickFacebook(Activity bridge, String userId) {
        Intent login = shadowOf(bridge).getNextStartedActivityForResult().intent;
        shadowOf(bridge).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("user_id", userId).putExtra("name", "Name of " + userId));
    }

    /** What Lua's function got so far, or null. */
    static String sent(int callback) {
        shadowOf(Looper.getMainLooper()).idle();
        String prefix = "function " + callback + " <- ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            if (item.msg.startsWith(prefix)) {
                return item.msg.substring(prefix.length());
            }
        }
        return null;
    }

    /** Waits for what Lua's function gets, while other threads work. */
    static String await(int callback) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String value = sent(callback);
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
