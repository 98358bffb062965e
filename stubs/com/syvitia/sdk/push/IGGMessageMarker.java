// Stand-in for the game SDK's push receipt (its server is not rebuilt): logs the message as
// received.
package com.syvitia.sdk.push;

import android.content.Intent;
import android.util.Log;

public class IGGMessageMarker {

    public static void onMessage(Intent intent) {
        Log.i("IGGMessageMarker", "received " + intent.getStringExtra("messageId") + " state " + intent.getStringExtra("messageState"));
    }
}
