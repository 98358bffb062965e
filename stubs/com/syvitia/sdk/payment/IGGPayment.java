// Stand-in for the game SDK's payment (billing is not rebuilt): the shop's items are filled by
// its caller, and a purchase is unpaid unless a test's own call sets purchases to be paid.
// Answers come on the main thread.
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

import java.util.ArrayList;
import java.util.List;

public class IGGPayment {

    public static final String TAG = "IGGPayment";
    public static final String PURCHASE_FAILED = "201";

    /** The shop's items, filled by its caller. */
    public static final List<IGGGameItem> items = new ArrayList<IGGGameItem>();
    private static boolean paid;

    public enum IGGPurchaseFailureType {
        IGG_GATEWAY, IAB_PURCHASE, IAB_CANCELED
    }

    public interface IGGPurchaseListener {
        void onIGGPurchasePreparingFinished(IGGException exception);

        void onIGGPurchaseStartingFinished(IGGException exception);

        void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult gatewayResult);

        void onIGGPurchaseFailed(IGGException exception, IGGPurchaseFailureType failureType, IGGPaymentClientPurchase purchase);

        void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item);
    }

    public interface IGGPaymentItemsListener {
        void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);

        void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);
    }

    private String gameId;
    private String iggId;
    private IGGPurchaseListener listener;

    public IGGPayment(Activity activity, String gameId, String iggId, boolean sandbox) {
        this.gameId = gameId;
        this.iggId = iggId;
    }

    /** Only a test calls this: purchases from now on are paid. */
    public static void setPaid(boolean paid) {
        IGGPayment.paid = paid;
    }

    public void initialize(final IGGPurchaseListener listener) {
        this.listener = listener;
        post(new Runnable() {
            public void run() {
                listener.onIGGPurchasePreparingFinished(IGGException.noneException());
            }
        });
    }

    public void loadItems(String platform, final IGGPaymentItemsListener itemsListener) {
        post(new Runnable() {
            public void run() {
                for (IGGGameItem item : items) {
                    item.getPurchase().setGooglePlayCurrencyPrice(IGGPaymentConfigure.sharedInstance().isGetGooglePlayPrice() ? item.getGooglePlayPrice() : null);
                }
                itemsListener.onPaymentItemsLoadFinished(IGGException.noneException(), new ArrayList<IGGGameItem>(items));
            }
        });
    }

    public void pay(final String pid) {
        Log.i(TAG, "pay " + pid + " in game " + gameId + " for " + iggId + " on server " + IGGPaymentConfigure.sharedInstance().getGameServerId());
        post(new Runnable() {
            public void run() {
                IGGPaymentClientPurchase purchase = new IGGPaymentClientPurchase(pid, null, null);
                if (paid) {
                    listener.onIGGPurchaseFinished(IGGException.noneException(), purchase, new IGGPaymentGatewayResult(IGGPaymentDeliveryState.DELIVERED));
                } else {
                    listener.onIGGPurchaseFailed(IGGException.exception(PURCHASE_FAILED), IGGPurchaseFailureType.IAB_PURCHASE, purchase);
                }
            }
        });
    }

    public void setIGGID(String iggId) {
        this.iggId = iggId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /** The store's purchase screens are not rebuilt, so no result comes back to the payment. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
