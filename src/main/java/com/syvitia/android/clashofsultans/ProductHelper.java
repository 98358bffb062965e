/*
 * Wraps the SDK payment client for the game. One shared instance is created on the first init; it
 * sets up an IGGPayment tied to the current session's IGG id and keeps the loaded store items in a
 * map keyed by item id. Purchase results come back through the listener registered in Initialize,
 * which reports to the game via callBackLua or callBackState using the callback id saved by the
 * latest buyProduct call. Purchases are refused until the preparing step succeeds and sets
 * paymentReady, and getProductInfo and onBuySuc find items only after a load has filled the map.
 */
package com.syvitia.android.clashofsultans;

import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ProductHelper {
    public static final String TAG = "iggsdk";
    protected IGGPayment paymentManager;
    /**
     * Null until the first successful item load; each load replaces the whole map, keyed by
     * String.valueOf of the item id.
     */
    HashMap<String, IGGGameItem> products;
    /**
     * Set back to 0 on the refused, start-error, finished, gateway, purchase-failed and canceled
     * paths below.
     */
    static  long s_nProductID = 0;
    /**
     * Static so the purchase listener, which gets no callback id, reports to the id of the latest
     * buyProduct call; a second buy before the first ends overwrites it.
     */
    static  int s_callback = -1;
    private static AppActivity GameInstance = null;
    static ProductHelper s_Instance = null;
    private boolean paymentReady = false; //Mark the initialization status of payment.
    /**
     * GameInstance is replaced on every call, but the helper and its payment manager are built
     * only on the first. Later calls therefore keep the IGG id and game id captured then, until
     * ResetIGGID updates them.
     */
    public static ProductHelper init(final AppActivity inst) {
        GameInstance = inst;
        if (s_Instance == null) {
            s_Instance = new ProductHelper();
            s_Instance.Initialize();
        }

        return s_Instance;
    }

    public void loadProducts() {
        IGGPaymentConfigure.sharedInstance().setGetGooglePlayPrice(true);
        paymentManager.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> list) {
            }

            @Override
            public void onPaymentItemsLoadFinished(IGGException igge, List<IGGGameItem> list) {
                if (igge.isNone()) {
                    Log.e(TAG, "loadProducts:  " + list.size());
                    products = new HashMap<String, IGGGameItem>();
                    for (int i = 0; i < list.size(); i++) {
                        IGGGameItem m_product = list.get(i);
                        String pid = String.valueOf(m_product.getId());
                        products.put(pid, m_product);
                    }
                } else {
                    GameInstance.showToast("get google product error!");
                }
            }
        });



    }

    /**
     * Builds a JSON object mapping each item id to a display price and hands it to the Lua
     * callback. The Google Play price is used when present; otherwise the currency display is
     * joined to the formatted price, e.g. "US$" and "4.99" give "US$4.99". An exception ends the
     * loop, but the callback still runs with the entries put so far, which is an empty object when
     * products has not been loaded.
     */
    public void getProductInfo(int callback)
    {
        JSONObject obj = new JSONObject();
        try{
            for (IGGGameItem product : products.values()) {
                IGGPaymentClientPurchase m_purchase = product.getPurchase();
                if (m_purchase.getGooglePlayCurrencyPrice() == null ) {
                    obj.put(String.valueOf(product.getId()), product.getPurchase().getCurrencyDisplay().concat(m_purchase.getFormattedPrice()));
                }
                else
                {
                    obj.put(String.valueOf(product.getId()), product.getPurchase().getGooglePlayCurrencyPrice());
                }
            }
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        GameInstance.callBackLua(callback,obj);
    }

    /**
     * The callback is stored before the readiness check so that state 4 reaches this caller. When
     * ready, the game server id is handed to the activity before pay starts, and the outcome
     * arrives later through the listeners in Initialize.
     */
    void buyProduct(String pid,String gameServerId,int callback) {
        s_callback = callback;
        try {
            if(!paymentReady) {//Only after prompting Initializing, please try again later
                GameInstance.showToast("In initialization, please try again later");
                GameInstance.callBackState(s_callback, 4);
                s_nProductID = 0;
                return;
            }

            GameInstance.setGameServerId(gameServerId);
            paymentManager.pay(pid);
        } catch (Exception igge) {
            Log.e(TAG, igge.getMessage());
        }
    }

    /**
     * Reads the current session's IGG id and the SDK game id, so the session must exist before the
     * first init.
     */
    void Initialize() {
        Log.d(TAG, "----------------------------------------------PayInit------------------------------");

        paymentManager = new IGGPayment(GameInstance, IGGSDK.sharedInstance().getGameId(), IGGSession.currentSession.getIGGId(), true);
        paymentManager.initialize(new IGGPayment.IGGPurchaseListener() {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException igge) {
                Log.d(TAG, "onIGGPurchasePreparingFinished with " + igge.getCode());
                // On a preparing error paymentReady stays false, so every buyProduct call is
                // refused with state 4, yet items are still loaded so their prices can be read.
                if (igge.isOccurred()) {//Error
                    Log.d(TAG, "onIGGPurchasePreparingFinished error: " + igge.getCode());
                    GameInstance.showToast("Initialization failed, cannot purchase");
                    paymentManager.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
                        @Override
                        public void onLoadCachePaymentItemsFinished(List<IGGGameItem> list) {

                        }

                        @Override
                        public void onPaymentItemsLoadFinished(IGGException igge, List<IGGGameItem> list) {
                            if (igge.isNone()) {
                                Log.e(TAG, "get product successfully");
                                products = new HashMap<String, IGGGameItem>();
                                for (int i = 0; i < list.size(); i++) {
                                    IGGGameItem m_product = list.get(i);
                                    String pid = String.valueOf(m_product.getId());
                                    products.put(pid, m_product);
                                }
                            } else {
                                GameInstance.showToast("login Failed. Initialization get product failed, please try again later");
                            }

                        }
                    });
                    return;
                } else {//success
                    paymentReady = true;
                }

                if (igge.isNone()) {
                    loadProducts();
                }
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException igge) {
                try {
                    // A start error is sent as state 1; on a clean start nothing is sent until the
                    // purchase finishes or fails.
                    if(igge.isOccurred()) {
                        GameInstance.showToast("Last order in progress, please try again later");
                        Log.d(TAG, "Last order in progress, please try again later");
                        GameInstance.callBackState(ProductHelper.s_callback, 1);
                        s_nProductID = 0;
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onIGGPurchaseFinished(IGGException igge, IGGPaymentClientPurchase iap, IGGPaymentGatewayResult igpgr) {
                // Only the toast depends on the gateway delivery state; the Lua callback below
                // fires for every finished purchase, including when the gateway result is null.
                if (igpgr != null) {
                    switch (igpgr.deliveryState()) {
                        case DELIVERED:
                        case REQUEST_ACK:
                            GameInstance.showToast("Payment succeeded");
                            break;
                        case PROCESSING:
                            GameInstance.showToast("Payment succeeded, Please wait for a goods to be sent");
                            break;
                    }
                }
                try
                {
                    Log.d(TAG, "Payment succeeded");
                    JSONObject obj = new JSONObject();
                    try {
                        // If iap is null the exception is caught here, and the callback receives
                        // an empty object.
                        obj.put("sku", iap.getSku());
                    }catch (Exception e1)
                    {
                        Log.e(TAG, e1.getMessage());
                    }
                    GameInstance.callBackLua(ProductHelper.s_callback, obj);
                    s_nProductID = 0;
                }catch (Exception e)
                {
                    Log.e(TAG, e.getMessage());
                }

            }

            @Override
            public void onIGGPurchaseFailed(IGGException igge, IGGPayment.IGGPurchaseFailureType igppft, IGGPaymentClientPurchase iap) {
                try
                {
                    // Failure types map to states 2 for the gateway, 5 for the purchase and 6 for
                    // a cancel; any other type sends no callback.
                    if(igppft== IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
                        GameInstance.showToast("Succeeded to make a purchase, but failed on the communication with IGG Payment Gateway");
                        Log.d(TAG, "Succeeded to make a purchase, but failed on the communication with IGG Payment Gateway");
                        GameInstance.callBackState(ProductHelper.s_callback, 2);
                        s_nProductID = 0;
                    }
                    else if( igppft == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE){
                        GameInstance.showToast("Failed to make a purchase");
                        Log.d(TAG, "Failed to make a purchase");
                        GameInstance.callBackState(ProductHelper.s_callback, 5);
                        s_nProductID = 0;
                    }
                    else if (igppft == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED){
                        GameInstance.showToast("User cancels the purchase");
                        Log.d(TAG, "User cancels the purchase");
                        GameInstance.callBackState(ProductHelper.s_callback, 6);
                        s_nProductID = 0;
                    }
                }catch (Exception e)
                {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem iggsi) {

            }
        });
        Log.d(TAG, "----------------------------------------------PayEnd------------------------------");

    }

    /**
     * Passes the hosting activity's result through to the payment manager; exceptions are logged,
     * not rethrown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            paymentManager.onActivityResult(requestCode, resultCode, data);
        }catch(Exception e){
            Log.e(TAG, "ProductHelper :" + e.getMessage());
        }
    }

    /**
     * Updates the existing manager with the current session's IGG id and game id, since init does
     * not rebuild it after the first call.
     */
    public void ResetIGGID()
    {
        this.paymentManager.setIGGID(IGGSession.currentSession.getIGGId());
        this.paymentManager.setGameId(IGGSDK.sharedInstance().getGameId());
    }

    /**
     * Finds the first item whose id equals pid and reads its Google Play price, returning nothing;
     * products must already be loaded.
     */
    public void onBuySuc(String pid)
    {
        try {
            for (IGGGameItem product : products.values()) {
                if (product.getId().equals(pid)) {
                    product.getPurchase().getGooglePlayCurrencyPrice();
                    break;
                }
            }
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }
}
