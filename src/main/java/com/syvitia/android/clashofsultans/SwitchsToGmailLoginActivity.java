/*
 * Obtains a Google OAuth access token for the account chosen before launch and uses it to create
 * or log into the SDK account bound to googleplus. The outcome is reported to the static game
 * instance. The token is fetched on a background thread. If the user must first grant consent,
 * that thread opens the consent screen and stops, and onActivityResult restarts the fetch on
 * approval or reports state 2 on cancel. States sent back are 1 for an invalid session, 2 for no
 * token, no session or cancelled consent, or else the SDK error code.
 */
package com.syvitia.android.clashofsultans;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGGoogleAccountAuthenticationProfile;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

public class SwitchsToGmailLoginActivity extends BaseActivity {

    private static AppActivity GameInstance;
    public static final String TAG = "iggsdk";
    /**
     * Email address from the launching intent that names the account whose token is requested;
     * null if the extra is absent.
     */
    String emailSelected;
    /**
     * Id from the launching intent (0 if absent), passed back unchanged with every state or
     * result.
     */
    int callback;

    /**
     * Stores the game activity in a static field shared by all instances; it must be set before
     * this screen starts, since every outcome calls into it.
     */
    public static void init(AppActivity gameInstance){
        GameInstance = gameInstance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);
        emailSelected = getIntent().getStringExtra("emailSelected");
        callback = getIntent().getIntExtra("callback", 0);
        Log.e(TAG, "SwitchsToLoginDemoActivity emailSelected: "+emailSelected);
        // The dialog is cancelled in loginListener, when no token is had, or when the consent
        // screen is cancelled.
        GameInstance.showProgressDialog();
        performSpecificLogin();
    }

    private void performSpecificLogin() {
        // getToken blocks, so it runs on a new thread rather than the UI thread; each call,
        // including the retry after consent, starts another thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                try {

                    Log.i("loginWithGooglePlay", "email:" + emailSelected);
                    // Requests a token with the profile and email scopes for the account named by
                    // emailSelected.
                    token = GoogleAuthUtil.getToken(
                            SwitchsToGmailLoginActivity.this,
                            emailSelected,
                            "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
                    Log.i("loginWithGooglePlay", "get google play account token");
                    // drop the cached token so the next request yields a fresh one
                    GoogleAuthUtil.invalidateToken(SwitchsToGmailLoginActivity.this, token);
                    Log.i("loginWithGooglePlay", "GoogleAuthUtil.invalidateToken");

                } catch (final UserRecoverableAuthException  e) {
                    // Consent is needed, so the prompt opens with request code 1001 and this run
                    // ends without reporting; onActivityResult continues from there.
                    startActivityForResult(e.getIntent(), 1001);
                    return;
                } catch (Exception e) {
                    // Any other failure leaves token null, which falls through to the state 2 path
                    // below.
                    e.printStackTrace();
                }

                // Login only proceeds when a token was obtained; otherwise state 2 is reported, as
                // for a cancelled consent screen.
                if (!TextUtils.isEmpty(token))
                    loginByGoogleAccount(token);
                else
                    runOnUiThread(new Runnable() {
                        public void run() {
                            GameInstance.cancelProgressDialog();
                            GameInstance.callBackState(callback, 2);
                            finish();
                        }
                    });
            }
        }).start();
    }

    /**
     * Called on the background thread that fetched the token; the bind check decides between
     * creating and logging into the account, and every outcome goes to loginListener.
     */
    private void loginByGoogleAccount(final String token) {
        final IGGLoginListener loginListener = new IGGLoginListener() {

            @Override
            public void onLoginFinished(IGGException error, IGGSession session) {
                // Dismissed first so the dialog closes on every outcome, including an error routed
                // from the bind check.
                GameInstance.cancelProgressDialog();
                if (error.isOccurred()) {
                    GameInstance.showToast("Failed to switch the same google account! code 3");
                    // The SDK error code string is parsed to an int and sent as the state.
                    GameInstance.callBackState(callback, Integer.parseInt(error.getCode()));
                    finish();
                } else if (session == null) {
                    GameInstance.showToast("Failed to switch the same google account! code 2");
                    GameInstance.callBackState(callback, 2);
                    finish();
                } else {
                    GameInstance.unregisterFCM();
                    Log.e(TAG, "loginWithGooglePlay:Back to IndexActivity");
                    if (session.isValid()) {
                        GameInstance.showToast("Login successfully after switching account, Accesskey changed");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Payload for callBackLua: iggid of the current session and pid as the
                            // googleplus binding's display name; if building it fails, the
                            // exception is swallowed and the partial object is sent.
                            jsonObject.put("iggid", IGGSession.currentSession.getIGGId());
                            jsonObject.put("pid", AccountHelper.getUserBindingProfile("googleplus").getDisplayName());
                        } catch (Exception e) {
                        }
                        GameInstance.callBackLua(callback, jsonObject);

                        finish();
                    }
                    // only when session.isValid() is false, means login failed.
                    else {
                        GameInstance.showToast("Failed to switch google account! code 1");
                        GameInstance.callBackState(callback, 1);
                        finish();
                    }
                }
            }

        };

        final IGGLogin login = IGGLogin.sharedInstance();
        final IGGGoogleAccountAuthenticationProfile profile = new IGGGoogleAccountAuthenticationProfile();
        profile.setPlatform("googleplus");
        profile.setToken(token);
        // Marks the token as an OAuth access token, the kind getToken returned.
        profile.setTokenType(IGGGoogleAccountAuthenticationProfile.IGGGoogleAccountTokenType.ACCESS_TOKEN);

        login.checkThirdPartyAccountHasBind(profile, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String platform, boolean hasAccount, boolean hasPassword) {
                // A failed bind check goes to loginListener with a null session, which reports its
                // error code.
                if (error.isOccurred()) {
                    loginListener.onLoginFinished(error, null);
                } else {
                    // With no account bound to this token one is created, otherwise it is logged
                    // into; hasPassword is ignored.
                    if (!hasAccount) {
                        // create and login with third party account
                        login.createAndLoginWithThirdPartyAuthorization(profile, loginListener);
                    } else {
                        // login with third party authorization
                        login.loginWithThirdPartyAccount(profile, loginListener);
                    }

                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult===="+requestCode+"====="+resultCode);
        // Only the consent screen's request code is handled: approval reruns the whole token
        // fetch, and cancellation reports state 2 and closes the dialog and the screen.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                performSpecificLogin();
            }
            if (resultCode == RESULT_CANCELED) {
                GameInstance.callBackState(callback, 2);
                GameInstance.cancelProgressDialog();
                finish();
            }
        }
    }


}
