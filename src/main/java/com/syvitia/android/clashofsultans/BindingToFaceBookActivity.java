/*
 * Binds a Facebook account to the current IGG session and reports the outcome to the game through
 * the static AppActivity set by init. onCreate registers the login callback first, then either
 * binds at once with a live cached token or starts a Facebook login. The login reply comes back
 * through onActivityResult, is checked with a Graph me request, and its token goes to the same
 * bind routine. That routine asks whether the account is already bound and binds only when it is
 * not. Each path reports a status or a JSON result under the callback id, then finishes.
 */
package com.syvitia.android.clashofsultans;

import android.app.Activity;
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
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LocalStorage;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONObject;

public class BindingToFaceBookActivity extends Activity {
	public static final String TAG = "iggsdk";
	
	/**
	 * Shared by every instance; each result path calls it, so init must run before this activity
	 * starts.
	 */
	private static AppActivity GameInstance;

	/**
	 * The caller's id from the "callback" extra (0 if absent), passed back unchanged with every
	 * status or result.
	 */
	int callback;
	String pname = "";
	private CallbackManager callbackManager;

	public static void init(AppActivity instance) {
		GameInstance = instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_empty);

		callback = getIntent().getIntExtra("callback", 0);

		// Registering the callback before logInWithReadPermissions makes sure the login reply
		// forwarded from onActivityResult has a handler.
		bindFaceBook();
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// An unexpired cached token skips both the login screen and the Graph lookup.
		if(accessToken != null && !accessToken.isExpired()){
			bindToFaceBook(accessToken.getToken());
		} else{
			LoginManager.getInstance().logInWithReadPermissions(BindingToFaceBookActivity.this, Arrays.asList("public_profile"));
		}
	}

	private void bindToFaceBook(final String token) {
		IGGLogin login = IGGLogin.sharedInstance();
		final IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
		profile.setPlatform("facebook");
		profile.setToken(token);
		
		login.checkThirdPartyAccountHasBind(profile, new IGGLogin.IGGCheckAccountBindStateListener() {

			@Override
			public void onComplete(IGGException error, String thirdPartyAccount, boolean hasBound, boolean emailSignUp) {
				if(error.isOccurred()){
					GameInstance.callBackState(callback, 2);
					finish();
					return;
				}
				
				// 检查账号是否已经绑定
				if (hasBound) {
					// Status 1: this Facebook account is already bound, so no bind is tried.
					GameInstance.callBackState(callback, 1);
					finish();
				} else {
					IGGSession.currentSession.bindToThirdPartyAccount(profile, new IGGSession.IGGBindThirdPartyAccountListener() {

						@Override
						public void onComplete(IGGException error, String igg_id, IGGUserBindingProfile bindingProfile) {
							// Both error branches report status 2 whatever igg_id holds. Only an
							// error-free reply with igg_id "0" sends the JSON result to Lua; any
							// other reply closes with no callback.
							if(error.isOccurred() && igg_id.equals("")){
								GameInstance.callBackState(callback, 2);
							}else if(error.isOccurred() && !igg_id.equals("")){
								GameInstance.callBackState(callback, 2);
							}else if(error.isNone() && igg_id.equals("0")){
								JSONObject obj = new JSONObject();
								// If either lookup throws, the object is sent with whatever keys
								// were put before the failure.
								try {
									obj.put("iggid", IGGSession.currentSession.getIGGId());
									obj.put("pid", AccountHelper.getUserBindingProfile("facebook").getDisplayName());
								}catch (Exception e) {
									e.printStackTrace();
								}
								GameInstance.callBackLua(callback, obj);
							}
							finish();
							
						}
					});
				}
			
			}
		});
	}

	/**
	 * Status codes from this path: 3 for a Graph error or an unreadable reply, 4 for a non-200
	 * reply, 5 for a login error. Cancel closes the activity with no status.
	 */
	private void bindFaceBook() {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// Kept final for the nested Graph callback, which stores it and then binds with
				// it.
				final String platform_token = loginResult.getAccessToken().getToken();
				Log.e(TAG, "fb pid: " + loginResult.getAccessToken().getUserId());
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject json, GraphResponse response) {
						try{
							if (response.getError() != null) {
								GameInstance.callBackState(callback, 3);
								GameInstance.showToast("Binding failed, please retry code 3");
								finish();
							}else{
								int responsecode = response.getConnection().getResponseCode();
								if(responsecode == HttpURLConnection.HTTP_OK){
									// getString throws when a key is missing; the catch below
									// turns that into status 3.
									final String platform_uid = json.getString("id");
									pname = json.getString("name");
									Log.e(TAG, "fb id: " + json.getString("id") + "name: " + json.getString("name"));

									LocalStorage local = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "FACEBOOK_ACCOUNT_FILE");
									local.writeString("facebook_token", platform_token);
									local.writeString("facebook_user_id", platform_uid);

									// Logging out clears the SDK's current token, so the next
									// launch of this activity goes through login again rather than
									// reusing it.
									LoginManager.getInstance().logOut();

									bindToFaceBook(platform_token);
								}else {
									GameInstance.showToast("Binding failed, please retry code 4");
									GameInstance.callBackState(callback, 4);
									finish();
								}
							}
						}catch (Exception e) {
							GameInstance.callBackState(callback, 3);
							finish();
						}
					}
				});
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onError(FacebookException exception) {
				GameInstance.callBackState(callback, 5);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult requestCode"+requestCode+"resultCode"+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login screen's result to the CallbackManager, which invokes the callback
		// registered in bindFaceBook.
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
