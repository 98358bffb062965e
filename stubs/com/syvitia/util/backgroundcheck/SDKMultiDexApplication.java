// Stand-in for the game SDK's application: gives the SDK the application.
package com.syvitia.util.backgroundcheck;

import android.app.Application;

import com.syvitia.sdk.IGGSDK;

public class SDKMultiDexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        IGGSDK.sharedInstance().setApplication(this);
    }
}
