package com.elvimex.service;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.lanbebex.utils.misc.LogUtils;
import com.elvimex.utils.GlobalUtils;

/**
 * This service is used to check if the app is pirated
 *
 */
public class CheckLicenceService extends IntentService {
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
		
	/**
	 * Replaced on every handled intent, so onDestroy only releases the most recent checker.
	 */
	private LicenseChecker mChecker;
	
    // Generate your own 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0
	};
	
	private static final String TAG = "CheckLicenceService";


	public CheckLicenceService() {
		super("CheckLicenceService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.d(TAG, "Checking licence...");
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Construct the LicenseCheckerCallback. The library calls this when done.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();

        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker(
            this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
            "YOUR_BASE64_PUBLIC_KEY");
        // checkAccess is asynchronous: onHandleIntent returns right after it, and the result is
        // written later by the callback.
        mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (mChecker != null)
	        mChecker.onDestroy();
	}
	    
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int policyReason) {
	        allowAccess();
        }
	
	    public void dontAllow(int policyReason) {
	    	// only a definite "not licensed" answer denies access; any other reason is treated as allowed
	    	if(policyReason == Policy.NOT_LICENSED){
	    		dontAllowAccess();
	    	}
	    	else{
	    		allowAccess();		   
	    	}
	    }
	    
	    public void applicationError(int errorCode) {
	        // This is a polite way of saying the developer made a mistake
	        // while setting up or calling the license checker library.
	    	LogUtils.d("Developer error here " + errorCode);
	    	// A setup or calling error is recorded as not pirated instead of denying the user.
	    	allowAccess();
	    }
	}

	private void allowAccess() {
		LogUtils.d("ALLOW ACCESS");
		// Writing false overwrites any earlier pirated flag, so a later allowed check clears it.
		GlobalUtils.savePirated(false);
	}
	
	private void dontAllowAccess(){
		LogUtils.d("DON'T ALLOW ACCESS");
		GlobalUtils.savePirated(true);
		// Each denial is reported as the app_event / system / deny_access_pirates analytics event
		// with value 0.
		EasyTracker.getTracker().sendEvent("app_event", "system", "deny_access_pirates", 0L);
	}

}
