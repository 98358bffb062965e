/*
 * Lets the user pick a Google account and hands it to the next activity: the bind flow when the
 * "type" extra is 0, otherwise the Gmail switch flow. onCreate opens the system account picker;
 * onActivityResult forwards the chosen name and the caller's callback id, but only while the
 * game's AppActivity set by init is still alive, and then closes this activity.
 */
package com.syvitia.android.clashofsultans;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;
import com.syvitia.sdk.IGGSDK;

public class GooglePlayAccount extends BaseActivity {

	private static AppActivity GameInstance;
	
	public static final String TAG = "iggsdk";
	private static final int REQ_SIGN_IN_REQUIRED = 55664;
	
	String mAccountName; 
	int callback;
	int type;
	
	public static void init(AppActivity instance) {
		GameInstance = instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		
		callback = getIntent().getIntExtra("callback", 0);
		type = getIntent().getIntExtra("type", 0);
		showAccount();
	}
	private void showAccount (){
		Log.i(TAG, "SwitchsGooglePlayDemoActivity getDeviceRegisterId :" + IGGSDK.sharedInstance().getDeviceRegisterId());

		// Filtered to "com.google" accounts, with the picker shown even when only one such account
		// exists.
		Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
		googlePicker.putExtra("overrideTheme", 1);
		startActivityForResult(googlePicker, REQ_SIGN_IN_REQUIRED);

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQ_SIGN_IN_REQUIRED && resultCode == RESULT_OK){
            mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            Log.i("onActivityResult", "mAccountName=>" + mAccountName);

            // The next intent is built with GameInstance as its context, so a missing, finishing
            // or destroyed one stops here; isDestroyed needs API 17, hence the version check.
            if (GameInstance == null || GameInstance.isFinishing()){
                Log.i("onActivityResult", "activity is null");
                return;
            }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
                if(GameInstance.isDestroyed()){
                    Log.i("onActivityResult", "activity is isDestroyed");
                    return;
                }
            }
            try {
            	Intent intent = new Intent();
            	if(type == 0) {
            		intent.setClass(GameInstance, BindingToNewGooleActivity.class);
            	}else {
            		intent.setClass(GameInstance, SwitchsToGmailLoginActivity.class);
            	}
            	intent.putExtra("emailSelected", mAccountName);
            	intent.putExtra("callback", callback);
            	startResultActivity(intent);
            	
            } catch (Exception e) {
				Log.i("onActivityResult", "Exception");
                e.printStackTrace();
            }
            finish();
        }else if (requestCode == 10 && resultCode == 2) {
            setResult(2, data);
            finish();
         }else {
             finish();
         }

    }
}
