/*
 * Binds the Google account passed in the "emailSelected" extra to the current IGG session. A
 * background thread fetches an OAuth access token for that account; if Google first needs the
 * user's consent, the consent screen is started and a successful return reruns the fetch. With a
 * token, the account's bind state is checked and it is bound only when not bound already. A
 * progress dialog on the game's AppActivity stays up until the check answers or the flow ends
 * early, and each outcome reports a status or a JSON result under the caller's callback id before
 * finishing.
 */
package com.syvitia.android.clashofsultans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGGoogleAccountAuthenticationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

public class BindingToNewGooleActivity extends Activity {

	private static AppActivity GameInstance;
	
	String emailSelected;
	private Toast toast = null;
	int callback;
	public static void init(AppActivity instance) {
		GameInstance = instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_empty);
		
		emailSelected = getIntent().getStringExtra("emailSelected");
		callback = getIntent().getIntExtra("callback", 0);
		// This dialog is cancelled in the bind-check result, when no token is had, or when the
		// consent screen is cancelled.
		GameInstance.showProgressDialog();
		// Runs the token fetch off the main thread, since GoogleAuthUtil.getToken blocks on the
		// network.
		bindToGoolePlay();
	}

	private void bindToGoolePlay() {
		new Thread(new Runnable() {
			public void run() {

				String platform_token = null;
				try {
					// try to get Google token
					platform_token = GoogleAuthUtil.getToken(BindingToNewGooleActivity.this, emailSelected, "oauth2:" + "https://www.googleapis.com/auth/userinfo.profile" + " " + "https://www.googleapis.com/auth/userinfo.email");
					// Invalidating drops the token from Google's local cache so the next getToken
					// fetches a fresh one; this copy is still used for the bind below.
					GoogleAuthUtil.invalidateToken(BindingToNewGooleActivity.this, platform_token);
				} catch (final UserRecoverableAuthException userAuthEx) {
					// Start the user recoverable action using the intent
					// returned by
					// getIntent()
					startActivityForResult(userAuthEx.getIntent(), 1001);
					// The flow continues in onActivityResult under request code 1001.
					return;
				} catch (final Exception e) {
					e.printStackTrace();
				}

				// A null or empty token means an error other than consent. This path reports
				// status 2 and closes, as a cancelled consent screen does.
				if (!TextUtils.isEmpty(platform_token)) {
					bindByGoogleAccount(platform_token);
				} else {
					// Toasts need the main thread
					runOnUiThread(new Runnable() {
						public void run() {
							showToast("check bind state fail.");
							GameInstance.cancelProgressDialog();
							GameInstance.callBackState(callback, 2);
							finish();
						}
					});
				}
			}

		}).start();
	}

	/**
	 * 检查 Google Play 帐号是否已绑定 IGGID，未绑定时将其绑定到当前 IGGID。
	 */
	private void bindByGoogleAccount(String token) {
		IGGLogin login = IGGLogin.sharedInstance();
		final IGGGoogleAccountAuthenticationProfile profile = new IGGGoogleAccountAuthenticationProfile();
		profile.setPlatform("googleplus");
		profile.setToken(token);
		// ACCESS_TOKEN matches the oauth2 scope string passed to getToken.
		profile.setTokenType(IGGGoogleAccountAuthenticationProfile.IGGGoogleAccountTokenType.ACCESS_TOKEN);

		login.checkThirdPartyAccountHasBind(profile, new IGGLogin.IGGCheckAccountBindStateListener() {
			@Override
			public void onComplete(IGGException error, String thirdPartyAccount, boolean hasBound, boolean emailSign) {
				// Closed first, so every outcome below leaves the dialog dismissed.
				GameInstance.cancelProgressDialog();
				if(error.isOccurred()){
					GameInstance.callBackState(callback, 2);
					GameInstance.showToast("Binding failed, please retry");
					finish();
					return;
				}
				if (hasBound) {
					// Status 1: the account is already bound, so no bind is tried.
					GameInstance.callBackState(callback, 1);
					GameInstance.showToast("Binding failed, your Google Play account has bound with another guest account");
					finish();
				} else {

					IGGSession.currentSession.bindToThirdPartyAccount(profile, new IGGSession.IGGBindThirdPartyAccountListener() {
						@Override
						public void onComplete(IGGException error, String igg_id, IGGUserBindingProfile bindingProfile) {
							if (error.isOccurred() && igg_id.equals("")) {
								showToast("Binding failed, please retry");
								GameInstance.callBackState(callback, 2);
							}else if (error.isOccurred() && !igg_id.equals("")) {
								showToast("绑定失败，第三方账号已经绑定了其他 IGGID");
								GameInstance.callBackState(callback, 2);
							} else if(error.isNone()){
								GameInstance.showToast("Binding successful");
								JSONObject obj = new JSONObject();
								try {
									obj.put("iggid", IGGSession.currentSession.getIGGId());
									obj.put("pid", AccountHelper.getUserBindingProfile("googleplus").getDisplayName());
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the consent request from bindToGoolePlay. RESULT_OK starts a new token-fetch
		// thread, RESULT_CANCELED reports status 2, and any other result code does nothing.
		if(requestCode == 1001){
			if(resultCode == RESULT_OK){
				bindToGoolePlay();
			}else if(resultCode == RESULT_CANCELED){
				GameInstance.callBackState(callback, 2);
				GameInstance.cancelProgressDialog();
				finish();
			}
		}
	}

	/**
	 * Reuses one Toast so a new message replaces the text of the one showing instead of queueing
	 * behind it.
	 */
	private void showToast(String content) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}
}
