/*
 * These Robolectric tests call AppActivity's static Lua entry points, follow each bridge activity
 * that gets started, and feed it login results. They then check what reached the Lua callback.
 * Game.sent reads the value after running the main looper's queued work; Game.await polls for
 * values sent from other threads, which the Google flows need. Within a test, each callback id is
 * distinct, so log lookups by id do not mix up results.
 */
package com.syvitia.android.clashofsultans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit creates a new instance for every test, so each test starts its own activity.
     */
    private final AppActivity game = Game.start();

    @Before
    public void googleAccountsOnDevice() {
        for (String email : new String[] {"gina@example.com", "gus@example.com"}) {
            shadowOf(AccountManager.get(game)).addAccount(new Account(email, "com.google"));
        }
    }

    @Test
    public void guestLogin() throws Exception {
        // The id 1 is the Lua callback id; its value is read back with Game.sent(1).
        AppActivity.loginAsGuest(1);
        Game.next(game, SwitchsToDeviceLoginActivity.class);

        JSONObject result = new JSONObject(Game.sent(1));
        assertEquals(IGGSession.currentSession.getIGGId(), result.getString("iggid"));
        // A guest login reports loginType 0.
        assertEquals(0, result.getInt("loginType"));
        assertEquals(IGGSession.currentSession.getAccesskey(), result.getString("iggkey"));
        assertTrue(IGGSession.currentSession.isValid());
    }

    @Test
    public void switchToFacebookCreatesThenLogsIntoItsAccount() throws Exception {
        // The first Facebook switch stores the user id, the name and a token under
        // FACEBOOK_ACCOUNT_FILE.
        JSONObject first = switchToFacebook(2, "fb-ann");
        assertEquals("fb-ann", first.getString("pid"));
        assertEquals(IGGSession.currentSession.getIGGId(), first.getString("iggid"));
        SharedPreferences stored = game.getSharedPreferences("FACEBOOK_ACCOUNT_FILE", 0);
        assertEquals("fb-ann", stored.getString("facebook_user_id", null));
        assertEquals("Name of fb-ann", stored.getString("facebook_user_name", null));
        assertTrue(stored.contains("facebook_token"));

        AppActivity.loginAsGuest(3);
        Game.next(game, SwitchsToDeviceLoginActivity.class);
        // A guest login in between yields a different iggid; switching back to the same Facebook
        // user then returns the first iggid, so that account was kept.
        assertNotEquals(first.getString("iggid"), new JSONObject(Game.sent(3)).getString("iggid"));
        assertEquals(first.getString("iggid"), switchToFacebook(4, "fb-ann").getString("iggid"));
    }

    @Test
    public void facebookLoginCancelledOrFailed() {
        AppActivity.switchToFacebook(5);
        Activity cancelled = Game.next(game, SwitchsToFaceBookActivity.class);
        // A cancelled Facebook login finishes the bridge without sending anything, so sent returns
        // null.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(Game.sent(5));

        AppActivity.switchToFacebook(6);
        Activity failed = Game.next(game, SwitchsToFaceBookActivity.class);
        // A login result with an error extra is reported as state 5, and binding reacts the same
        // way and also finishes.
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals("5", Game.sent(6));

        AppActivity.bindFacebook(17);
        Activity bindFailed = Game.next(game, BindingToFaceBookActivity.class);
        shadowOf(bindFailed).receiveResult(shadowOf(bindFailed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals("5", Game.sent(17));
        assertTrue(bindFailed.isFinishing());
    }

    @Test
    public void switchReportsAndClosesWhenTheBindCheckFails() throws Exception {
        // With no active network and a Facebook token already set, the switch reports
        // IGGLogin.NETWORK_ERROR and closes. logOut then clears the token set here.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-eve", "Name of fb-eve"));
        AppActivity.switchToFacebook(18);
        Activity facebook = Game.next(game, SwitchsToFaceBookActivity.class);
        LoginManager.getInstance().logOut();
        assertEquals(IGGLogin.NETWORK_ERROR, Game.sent(18));
        assertTrue(facebook.isFinishing());

        AppActivity.switchToGoogle(19);
        // The Google switch reports the same network error from another thread, so await is used;
        // the loading dialog must be gone afterwards.
        Activity google = pickGoogle("gina@example.com", SwitchsToGmailLoginActivity.class);
        assertEquals(IGGLogin.NETWORK_ERROR, Game.await(19));
        assertTrue(google.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void googleTokenFailureReportsAndCloses() throws Exception {
        AppActivity.switchToGoogle(20);
        // Picking an account that is not on the device reports "2", both for a switch and for a
        // bind, and closes the bridge and its dialog.
        Activity google = pickGoogle("gone@example.com", SwitchsToGmailLoginActivity.class);
        assertEquals("2", Game.await(20));
        assertTrue(google.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppActivity.bindGoogle(21);
        Activity binding = pickGoogle("gone@example.com", BindingToNewGooleActivity.class);
        assertEquals("2", Game.await(21));
        assertTrue(binding.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchToGoogle() throws Exception {
        AppActivity.switchToGoogle(7);
        pickGoogle("gina@example.com", SwitchsToGmailLoginActivity.class);

        JSONObject result = new JSONObject(Game.await(7));
        // For Google, pid is the picked e-mail address.
        assertEquals("gina@example.com", result.getString("pid"));
        assertEquals(IGGSession.currentSession.getIGGId(), result.getString("iggid"));
    }

    @Test
    public void googlePickerCancelled() {
        AppActivity.switchToGoogle(8);
        GooglePlayAccount picker = Game.next(game, GooglePlayAccount.class);
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        // A cancelled pick finishes the picker, and the picker starts an activity with the
        // chooser's component again.
        assertEquals(chooser.getComponent(), shadowOf(picker).getNextStartedActivity().getComponent());
    }

    @Test
    public void bindFacebookToGuestThenElsewhereIsRefused() throws Exception {
        AppActivity.loginAsGuest(9);
        Game.next(game, SwitchsToDeviceLoginActivity.class);
        String guest = new JSONObject(Game.sent(9)).getString("iggid");

        AppActivity.bindFacebook(10);
        Game.pickFacebook(Game.next(game, BindingToFaceBookActivity.class), "fb-bob");
        JSONObject result = new JSONObject(Game.sent(10));
        // Binding while logged in as a guest keeps the guest's iggid and reports the Facebook user
        // as pid.
        assertEquals(guest, result.getString("iggid"));
        assertEquals("fb-bob", result.getString("pid"));

        switchToFacebook(11, "fb-cid");
        AppActivity.bindFacebook(12);
        Game.pickFacebook(Game.next(game, BindingToFaceBookActivity.class), "fb-bob");
        // After switching to another Facebook account, binding fb-bob again is refused with state
        // "1", because fb-bob is already bound to the guest.
        assertEquals("1", Game.sent(12));
    }

    @Test
    public void bindGoogleToGuestThenElsewhereIsRefused() throws Exception {
        AppActivity.loginAsGuest(13);
        Game.next(game, SwitchsToDeviceLoginActivity.class);
        String guest = new JSONObject(Game.sent(13)).getString("iggid");

        AppActivity.bindGoogle(14);
        pickGoogle("gus@example.com", BindingToNewGooleActivity.class);
        JSONObject result = new JSONObject(Game.await(14));
        // A Google bind to the guest keeps its iggid and reports the e-mail address as pid.
        assertEquals(guest, result.getString("iggid"));
        assertEquals("gus@example.com", result.getString("pid"));

        switchToFacebook(15, "fb-dee");
        AppActivity.bindGoogle(16);
        pickGoogle("gus@example.com", BindingToNewGooleActivity.class);
        // The same refusal applies to Google: gus is already bound to the guest, so the later bind
        // reports "1".
        assertEquals("1", Game.await(16));
    }

    /**
     * Runs a full Facebook switch for the given user and returns the JSON that Lua received.
     */
    private JSONObject switchToFacebook(int callback, String userId) throws Exception {
        AppActivity.switchToFacebook(callback);
        Game.pickFacebook(Game.next(game, SwitchsToFaceBookActivity.class), userId);
        return new JSONObject(Game.sent(callback));
    }

    /** The person picks the Google account, and the picker starts the bridge. */
    private Activity pickGoogle(String email, Class<? extends Activity> bridge) {
        // The picker's result carries the account name, just as the account chooser would return
        // it; Game.next then checks that the picker started the expected bridge.
        GooglePlayAccount picker = Game.next(game, GooglePlayAccount.class);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        return Game.next(picker, bridge);
    }
}
