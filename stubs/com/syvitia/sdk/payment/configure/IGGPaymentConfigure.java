// Stand-in for the game SDK's payment settings.
package com.syvitia.sdk.payment.configure;

public class IGGPaymentConfigure {

    private static final IGGPaymentConfigure instance = new IGGPaymentConfigure();

    private boolean getGooglePlayPrice;
    private String gameServerId;

    public static IGGPaymentConfigure sharedInstance() {
        return instance;
    }

    public boolean isGetGooglePlayPrice() {
        return getGooglePlayPrice;
    }

    public void setGetGooglePlayPrice(boolean getGooglePlayPrice) {
        this.getGooglePlayPrice = getGooglePlayPrice;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }
}
