// Stand-in for the game SDK's answer of the payment gateway.
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

public class IGGPaymentGatewayResult {

    private final IGGPaymentDeliveryState deliveryState;

    public IGGPaymentGatewayResult(IGGPaymentDeliveryState deliveryState) {
        this.deliveryState = deliveryState;
    }

    public IGGPaymentDeliveryState deliveryState() {
        return deliveryState;
    }
}
