/*
 * Runs a guest login in an empty activity without a title bar as soon as it is created. It reports
 * the result to the game through the callback id passed in the launching Intent, then closes
 * itself. init must have stored the game activity beforehand, because the progress dialog and all
 * callbacks go through it.
 */
package com.syvitia.android.clashofsultans;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

public class SwitchsToDeviceLoginActivity extends BaseActivity {
    public static final String TAG = "iggsdk";
    String emailSelected;

    int callback;

    private static AppActivity GameInstance = null;

    public static void init(final AppActivity inst) {
        GameInstance = inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the launching Intent has no "callback" extra.
        callback = getIntent().getIntExtra("callback", 0);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_empty);
        loginByGuest();
    }

    private void loginByGuest() {
        try {
            GameInstance.showProgressDialog();

            IGGLogin.sharedInstance().loginAsGuest(new IGGLoginListener() {
                @Override
                public void onLoginFinished(IGGException igge, IGGSession iggs) {
                    GameInstance.cancelProgressDialog();
                    if (igge.isOccurred()) {
                        Log.i(TAG, igge.getCode());
                        if (igge.getUnderlyingException() != null) {
                            Log.i(TAG, igge.getUnderlyingException().getCode());
                        }
                        // The SDK error code string becomes the state number, e.g. "1203" sends
                        // 1203.
                        GameInstance.callBackState(callback, Integer.parseInt(igge.getCode()));
                        finish();
                    } else {
                        // A null session with no error is sent as state 2; a session that is not
                        // valid is sent as state 1 below.
                        if (iggs == null) {
                            GameInstance.callBackState(callback, 2);
                            finish();
                        } else {
                            // FCM is unregistered for every non-null session, before validity is
                            // checked.
                            GameInstance.unregisterFCM();
                            if (iggs.isValid()) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("iggid", iggs.getIGGId());
                                    // loginType is sent as the enum ordinal, so the receiver
                                    // depends on the declared order of IGGLoginType. pid is added
                                    // only for Google Play, from its email extra, and for
                                    // Facebook, from the third-party id.
                                    obj.put("loginType", iggs.getLoginType().ordinal());
                                    obj.put("iggkey", iggs.getAccesskey());
                                    if (iggs.getLoginType() == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY) {
                                        obj.put("pid", iggs.getExtra().get("email"));
                                    }
                                    else if (iggs.getLoginType() == IGGSDKConstant.IGGLoginType.FACEBOOK) {
                                        obj.put("pid", iggs.getThirdPlatformId());
                                    }
                                    GameInstance.callBackLua(callback, obj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                GameInstance.callBackState(callback, 1);
                            }
                            // The activity finishes on every outcome, including when building the
                            // JSON throws.
                            finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
