package com.syvitia.android.clashofsultans;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity that starts the next step of a flow for result, with the request code 10 that
 * GooglePlayAccount matches.
 */
public class BaseActivity extends Activity {

    public void startResultActivity(Intent intent) {
        startActivityForResult(intent, 10);
    }
}
