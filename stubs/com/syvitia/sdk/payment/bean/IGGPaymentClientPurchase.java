// Stand-in for the game SDK's purchase of an item: its sku and prices.
package com.syvitia.sdk.payment.bean;

public class IGGPaymentClientPurchase {

    private final String sku;
    private final String currencyDisplay;
    private final String formattedPrice;
    private String googlePlayCurrencyPrice;

    public IGGPaymentClientPurchase(String sku, String currencyDisplay, String formattedPrice) {
        this.sku = sku;
        this.currencyDisplay = currencyDisplay;
        this.formattedPrice = formattedPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getCurrencyDisplay() {
        return currencyDisplay;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getGooglePlayCurrencyPrice() {
        return googlePlayCurrencyPrice;
    }

    public void setGooglePlayCurrencyPrice(String googlePlayCurrencyPrice) {
        this.googlePlayCurrencyPrice = googlePlayCurrencyPrice;
    }
}
