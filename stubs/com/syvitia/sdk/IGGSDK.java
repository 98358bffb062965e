// Stand-in for the game SDK's entry point (the SDK's services have servers behind them and are
// not rebuilt): keeps the application, the game id and the device's push registration id.
package com.syvitia.sdk;

import android.app.Application;

public class IGGSDK {

    private static final IGGSDK instance = new IGGSDK();

    private Application application;
    private String gameId;
    private String deviceRegisterId;

    public static IGGSDK sharedInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getDeviceRegisterId() {
        return deviceRegisterId;
    }

    public void setDeviceRegisterId(String deviceRegisterId) {
        this.deviceRegisterId = deviceRegisterId;
    }
}
