/*
 * Starts the SDK's multidex application base, then loads two AsyncTask classes early, logging and
 * ignoring any failure.
 */
package com.syvitia.android.clashofsultans;

import android.util.Log;

import com.syvitia.util.backgroundcheck.SDKMultiDexApplication;

public class GlobalApplication extends SDKMultiDexApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("test", "--->Application onCreate1)");
		try {  
			// Class.forName also runs the class's static initialiser, here on the main thread
			// during application start.
			Class.forName("android.os.AsyncTask");  
		}catch (Throwable ignore) {  
			Log.v("test", "--->android.os.AsyncTask catch1)");
			ignore.printStackTrace();  
        }  
		
		try {
			Class.forName("com.syvitia.util.AsyncTask");  
        }catch (Throwable ignore) { 
    		Log.v("test", "--->com.syvitia.util.AsyncTask catch2)");
			ignore.printStackTrace();  
        }
		
		Log.v("test", "--->Application onCreate_end)");
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	

}
