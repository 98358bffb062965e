// Stand-in for the game SDK's shop item: its purchase, and its Google Play price where it has one.
package com.syvitia.sdk.payment.bean;

public class IGGGameItem {

    private final String id;
    private final IGGPaymentClientPurchase purchase;
    private final String googlePlayPrice;

    public IGGGameItem(String id, String currencyDisplay, String formattedPrice, String googlePlayPrice) {
        this.id = id;
        this.purchase = new IGGPaymentClientPurchase(id, currencyDisplay, formattedPrice);
        this.googlePlayPrice = googlePlayPrice;
    }

    public String getId() {
        return id;
    }

    public IGGPaymentClientPurchase getPurchase() {
        return purchase;
    }

    public String getGooglePlayPrice() {
        return googlePlayPrice;
    }
}
