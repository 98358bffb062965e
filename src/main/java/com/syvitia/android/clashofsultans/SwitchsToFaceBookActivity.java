/*
 * Obtains a Facebook access token and uses it to log the player into the SDK account bound to
 * Facebook. The token is either the one already cached or one from a fresh login screen. onCreate
 * registers the Facebook login callback before choosing a path, so a login started here reports
 * back through callbackManager, which onActivityResult feeds. A fresh login first asks the Graph
 * API for the user's id and name, stores them with the token in local storage, and logs out of the
 * Facebook SDK before calling loginByFacebook. loginByFacebook checks whether the token is already
 * bound, then creates or logs into the account, and each outcome reports to the static game
 * instance and closes the screen.
 */
package com.syvitia.android.clashofsultans;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LocalStorage;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Screen with an empty layout that gets a Facebook token, creates or logs into the SDK account
 * bound to it, and reports the result to the game. States sent back: 1 for an invalid session, a
 * Graph error or an unreadable reply, 2 for no session, 4 for a non-200 Graph reply, 5 for a
 * Facebook error, or else the SDK error code.
 */
public class SwitchsToFaceBookActivity extends BaseActivity {

    /**
     * Game activity that receives toasts, states and results; set by init before this screen
     * starts, since the result paths call into it.
     */
    private static AppActivity GameInstance;
    public static final String TAG = "iggsdk";
    /**
     * Created in loginFacebook and fed by onActivityResult; it routes the login screen's result to
     * the registered FacebookCallback.
     */
    private CallbackManager callbackManager;
    /**
     * Facebook display name read from the Graph reply; it is only written to local storage.
     */
    String pname;
    /**
     * Id from the launching intent (0 if absent), passed back unchanged with each callBackState
     * and callBackLua call.
     */
    int callback;

    /**
     * Stores the game activity in a static field, so all instances of this screen share it.
     */
    public static void init(AppActivity gameInstance){
        GameInstance = gameInstance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = getIntent().getIntExtra("callback", 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);
        // The callback is registered before the token check so that the login screen opened in the
        // else branch has a handler when its result arrives.
        loginFacebook();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // An unexpired cached token skips the login screen and the Graph lookup and goes straight
        // to the SDK; otherwise the public_profile login screen opens and its result reaches
        // onSuccess, onCancel or onError.
        if (accessToken != null && !accessToken.isExpired()) {
            loginByFacebook(accessToken.getToken());
        } else {
            LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList("public_profile"));
        }
    }

    /**
     * Each branch of the listener below ends with finish, so every outcome of the check, create or
     * login step closes the screen.
     */
    private void loginByFacebook(final String token) {
        final IGGLoginListener loginListener = new IGGLoginListener() {

            @Override
            public void onLoginFinished(IGGException error, IGGSession session) {
                // The SDK error code string is parsed and sent as the state; for example code "3"
                // is sent as state 3.
                if (error.isOccurred()) {
                    GameInstance.showToast("Failed to switch facebook account! 4");
                    GameInstance.callBackState(callback, Integer.parseInt(error.getCode()));
                    finish();

                } else if (session == null) {
                    GameInstance.showToast("Failed to switch facebook account!");
                    GameInstance.callBackState(callback, 2);
                    finish();

                } else {
                    // Runs for any non-null session before its validity is checked, so both the
                    // success path and the state 1 path reach it.
                    GameInstance.unregisterFCM();
                    Log.e(TAG, "Back to IndexActivity");
                    if (session.isValid()) {
                        GameInstance.showToast("Login successfully after switching facebook account(" +
                                session.getIGGId() + "), Accesskey changed");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Payload for callBackLua: iggid from the current session and pid as
                            // the Facebook binding's display name; if building it throws, the
                            // partly filled object is still sent.
                            jsonObject.put("iggid", IGGSession.currentSession.getIGGId());
                            jsonObject.put("pid", AccountHelper.getUserBindingProfile("facebook").getDisplayName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GameInstance.callBackLua(callback, jsonObject);
                        finish();
                    }
                    // only when session.isValid() is false, means login failed. 
                    else {
                        GameInstance.callBackState(callback, 1);
                        GameInstance.showToast("switch to facebooks failed, please retry code 1");
                        finish();
                    }
                }
            }

        };

        final IGGLogin login = IGGLogin.sharedInstance();
        final IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("facebook");
        profile.setToken(token);
        login.checkThirdPartyAccountHasBind(profile, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String platform, boolean hasAccount, boolean hasPassword) {
                // A failed bind check goes to loginListener with a null session; because its error
                // is set, the error branch reports the code before the null check is reached.
                if (error.isOccurred()) {
                    loginListener.onLoginFinished(error, null);
                } else {
                    // With no account bound to this token one is created, otherwise the bound
                    // account is logged into; hasPassword is not consulted.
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

    private void loginFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        // Held in a final local because the Graph callback runs later and passes
                        // it on to storage and loginByFacebook.
                        final String platform_token = loginResult.getAccessToken().getToken();
                        Log.e(TAG, "token received");

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            //error && getconnection responsecode
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // A Graph error reports state 1 without showing a toast.
                                    if(response.getError() != null){
                                        GameInstance.callBackState(callback, 1);
                                        finish();
                                    }else {
                                        // getResponseCode can throw; that, or a missing id or name
                                        // in object, lands in the catch and reports state 1.
                                        if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            String userId = object.getString("id");
                                            pname = object.getString("name");
                                            Log.e(TAG, "fb id: "+object.getString("id")+" name: "+ object.getString("name"));
                                            // Token, user id and name are saved under fixed keys
                                            // in the FACEBOOK_ACCOUNT_FILE store before the SDK
                                            // login.
                                            LocalStorage localStorage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "FACEBOOK_ACCOUNT_FILE");
                                            localStorage.writeString("facebook_token", platform_token);
                                            localStorage.writeString("facebook_user_id", userId);
                                            localStorage.writeString("facebook_user_name", pname);
                                            // The token string was already copied into
                                            // platform_token, which the SDK login below uses after
                                            // this logout.
                                            LoginManager.getInstance().logOut();
                                            loginByFacebook(platform_token);
                                        } else {
                                            GameInstance.callBackState(callback, 4);
                                            GameInstance.showToast("Failed to switch fb account! code 4");
                                            finish();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    GameInstance.callBackState(callback, 1);
                                    finish();
                                }
                            }
                        });
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login screen closes this activity without sending a state to
                        // the game.
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e(TAG, "e: "+e);
                        // Facebook errors are reported as state 5; the exception itself is only
                        // logged.
                        GameInstance.callBackState(callback, 5);
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult requestCode" + requestCode + "resultCode" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the login screen's result to callbackManager, which dispatches it to the
        // FacebookCallback registered in loginFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
