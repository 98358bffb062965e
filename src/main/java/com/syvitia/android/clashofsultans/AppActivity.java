/*
 * Connects the Lua scripts to Android. Each static entry point does one of two things: it starts a
 * bridge activity for one account flow, passing the Lua callback id and a type flag as extras, or
 * it hands product work to a shared ProductHelper. Results come back through callBackLua or
 * callBackState, which post the text to the engine's GL thread, call the Lua function and then
 * release it. Every static entry point goes through fields that onCreate fills, so onCreate must
 * have run first. The toast and progress dialog helpers post to the UI thread, so any thread may
 * call them.
 */
package com.syvitia.android.clashofsultans;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * The game's activity. The Lua scripts call its static methods with the id of a Lua function,
 * and each result goes back to that function on the engine's thread.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Null until onCreate runs; startBridge starts every bridge activity from it.
     */
    private static AppActivity instance;
    /**
     * Null until onCreate runs; the product, purchase and reset entry points all forward to it.
     */
    private static ProductHelper productHelper;
    /**
     * Non-null exactly while a dialog is showing; it is read and written only inside UI-thread
     * runnables, so show and cancel cannot interleave.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the bridge classes are initialised, so the static entry points can reach this
        // activity by the time onCreate returns.
        instance = this;
        IGGSDK.sharedInstance().setGameId(getString(R.string.game_id));
        productHelper = ProductHelper.init(this);
        SwitchsToDeviceLoginActivity.init(this);
        SwitchsToFaceBookActivity.init(this);
        SwitchsToGmailLoginActivity.init(this);
        BindingToFaceBookActivity.init(this);
        BindingToNewGooleActivity.init(this);
        GooglePlayAccount.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result reaches productHelper whatever its request code, so it must ignore
        // codes that are not its own.
        productHelper.onActivityResult(requestCode, resultCode, data);
    }

    public static void loginAsGuest(int callback) {
        startBridge(SwitchsToDeviceLoginActivity.class, callback, 0);
    }

    public static void switchToFacebook(int callback) {
        startBridge(SwitchsToFaceBookActivity.class, callback, 0);
    }

    public static void switchToGoogle(int callback) {
        // Switching and binding Google both start GooglePlayAccount, and only this type flag tells
        // them apart: 1 leads on to SwitchsToGmailLoginActivity and 0 to
        // BindingToNewGooleActivity, as the tests check.
        startBridge(GooglePlayAccount.class, callback, 1);
    }

    public static void bindFacebook(int callback) {
        startBridge(BindingToFaceBookActivity.class, callback, 0);
    }

    public static void bindGoogle(int callback) {
        startBridge(GooglePlayAccount.class, callback, 0);
    }

    public static void getProductInfo(int callback) {
        productHelper.getProductInfo(callback);
    }

    public static void buyProduct(String pid, String gameServerId, int callback) {
        productHelper.buyProduct(pid, gameServerId, callback);
    }

    public static void resetIGGID() {
        productHelper.ResetIGGID();
    }

    /**
     * Both extras are always set; every bridge except the Google switch gets type 0.
     */
    private static void startBridge(Class<?> bridge, int callback, int type) {
        instance.startActivity(new Intent(instance, bridge).putExtra("callback", callback).putExtra("type", type));
    }

    /**
     * Lua receives the JSON as text; the tests read iggid, pid and loginType from it.
     */
    public void callBackLua(int callback, JSONObject result) {
        sendToLua(callback, result.toString());
    }

    /**
     * The state arrives as decimal text, so state 5 reaches Lua as "5".
     */
    public void callBackState(int callback, int state) {
        sendToLua(callback, String.valueOf(state));
    }

    /**
     * Lua runs only on the engine's thread, so the call is posted there; the function is released
     * right after its single call, so the same callback id cannot take a second value.
     */
    private void sendToLua(final int callback, final String value) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }

    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the dialog is shown twice before a cancel, this keeps a second, undismissable
                // dialog from stacking on top.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(AppActivity.this, null, "Loading...");
                }
            }
        });
    }

    public void cancelProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Clearing the field lets the next showProgressDialog create a fresh dialog.
                    progressDialog = null;
                }
            }
        });
    }

    public void unregisterFCM() {
        IGGSDK.sharedInstance().setDeviceRegisterId(null);
    }

    /**
     * Hands the game server's id to the payment settings, so the next purchase carries it.
     */
    public void setGameServerId(String gameServerId) {
        IGGPaymentConfigure.sharedInstance().setGameServerId(gameServerId);
    }
}
