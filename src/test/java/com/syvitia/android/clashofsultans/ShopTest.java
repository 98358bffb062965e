/*
 * Checks the shop bridge between AppActivity and the payment SDK: the product prices reported to
 * the game, purchase replies, and the account a purchase is logged for. Each test reads the reply
 * sent to the game for a given request number through Game.sent. The payment items, the paid flag
 * and the ProductHelper singleton are static, so fillShop resets them before every test.
 */
package com.syvitia.android.clashofsultans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void fillShop() {
        // Cleared so that no test sees a ProductHelper created by an earlier test.
        ProductHelper.s_Instance = null;
        IGGPayment.setPaid(false);
        IGGPayment.items.clear();
        // Item 101 has no localized price, so the game is expected to get the currency joined to
        // the amount, "US$4.99"; item 102 is expected to report its localized "€9,49" unchanged.
        IGGPayment.items.add(new IGGGameItem("101", "US$", "4.99", null));
        IGGPayment.items.add(new IGGGameItem("102", "US$", "9.99", "€9,49"));
    }

    @Test
    public void startFromManifestSetsUpSdkAndShop() throws Exception {
        // Starting from the manifest's launch intent means the application class and the activity
        // come from the real manifest.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.syvitia.android.clashofsultans");
        AppActivity game = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();

        assertTrue(game.getApplication() instanceof GlobalApplication);
        assertSame(game.getApplication(), IGGSDK.sharedInstance().getApplication());
        assertEquals(game.getString(R.string.game_id), IGGSDK.sharedInstance().getGameId());
        AppActivity.getProductInfo(1);
        JSONObject prices = new JSONObject(Game.sent(1));
        assertEquals("US$4.99", prices.getString("101"));
        assertEquals("€9,49", prices.getString("102"));
    }

    @Test
    public void buyIsUnpaidUnlessPaymentsPay() throws Exception {
        Game.start();
        AppActivity.buyProduct("101", "s7", 2);
        // With payments left unpaid, the reply to request 2 is expected to be "5".
        assertEquals("5", Game.sent(2));

        IGGPayment.setPaid(true);
        AppActivity.buyProduct("102", "s7", 3);
        assertEquals("102", new JSONObject(Game.sent(3)).getString("sku"));
        // The second log line under the payment tag is expected to name the server id "s7" passed
        // to buyProduct.
        assertTrue(ShadowLog.getLogsForTag(IGGPayment.TAG).get(1).msg.endsWith("on server s7"));
    }

    @Test
    public void buyBeforeShopIsReadyIsRefused() {
        // Only create is run here, not the full setup used in the first test.
        Robolectric.buildActivity(AppActivity.class).create();
        AppActivity.buyProduct("101", "s7", 4);
        assertEquals("4", Game.sent(4));
    }

    @Test
    public void paymentsFollowLoginSwitch() throws Exception {
        AppActivity game = Game.start();
        AppActivity.switchToFacebook(5);
        Game.pickFacebook(Game.next(game, SwitchsToFaceBookActivity.class), "shop-buyer");
        Game.sent(5);
        // After the switch to a Facebook account and the id reset, the purchase log is expected to
        // carry the IGG id of the new current session.
        AppActivity.resetIGGID();
        AppActivity.buyProduct("101", "s7", 6);
        assertTrue(ShadowLog.getLogsForTag(IGGPayment.TAG).get(0).msg.contains(" for " + IGGSession.currentSession.getIGGId() + " "));
    }
}
