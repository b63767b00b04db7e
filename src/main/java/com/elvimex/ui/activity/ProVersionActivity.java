/*
 * Runs the pro-upgrade screen. It attaches a ProVersionFragment once, and on Google Play builds it
 * starts an in-app billing helper whose setup result decides what onClickUpgrade does. A tap
 * either launches the purchase flow for the "upgrade_pro" SKU, whose result returns through
 * onActivityResult to the helper and then to mPurchaseFinishedListener, or, without working
 * billing, opens the store page of the pro package. A successful purchase saves the upgraded flag,
 * updates full access, reports an analytics transaction and shows a dialog that closes the
 * activity. The helper is shared state: a failed setup and onDestroy both null it, and the
 * purchase paths check it first.
 */
package com.elvimex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Transaction;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.elvimex.R;
import com.elvimex.billing.IabHelper;
import com.elvimex.billing.IabResult;
import com.elvimex.billing.Purchase;
import com.elvimex.ui.fragment.ProVersionFragment;
import com.elvimex.utils.AppParams;
import com.elvimex.utils.GlobalUtils;
import com.elvimex.utils.Installation;
import com.elvimex.utils.StoreUtils;

public class ProVersionActivity extends MacawActivity implements ProVersionFragment.OnFragmentListener {

	private IabHelper mBillingHelper;
	/**
	 * Request code handed to launchPurchaseFlow, so the helper can recognise the matching activity
	 * result.
	 */
	private static final int RC_REQUEST = 10001; // in-app billing request code
	/**
	 * Set only by the asynchronous setup callback, so it stays false until setup finishes;
	 * onClickUpgrade needs it true as well as a non-null helper.
	 */
	private boolean mBillingSetupSuccessful;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// After a configuration change the fragment manager restores the existing fragment, so a
		// new one is added only when none is found, which avoids stacking a duplicate.
		Fragment frag = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (frag == null) {
			frag = new ProVersionFragment();
			frag.setArguments(UiUtils.intentToFragmentArguments(getIntent()));
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, frag);
			ft.commit();
		}
		
		if (AppParams.isForGooglePlay) {
			// Base64-encoded license public key of the app at Google Play
			String key1 = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			
			mBillingHelper = new IabHelper(this, key1);
			mBillingHelper.enableDebugLogging(false);
			
			mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
				@Override
				public void onIabSetupFinished(IabResult result) {
					LogUtils.d("Setup finished.");
			
					// Nulling the helper on failure makes onClickUpgrade fall back to the store
					// page and makes the purchase listener ignore late results.
					if (!result.isSuccess()) {
						LogUtils.d("Problem setting up in-app billing: " + result);
						mBillingHelper = null;
						mBillingSetupSuccessful = false;
					} else {
						mBillingSetupSuccessful = true;
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (mBillingHelper != null && !mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			LogUtils.d("onActivityResult handled by IABUtil.");
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Results that arrive after onDestroy or a failed setup has nulled the helper are
			// dropped.
			if (mBillingHelper == null) return;

			if (result.isFailure()) {
				LogUtils.d("Error purchasing: " + result);
				alert(getString(R.string.upgrade_error), false);
				setWaitScreen(false);
				return;
			} else {
				LogUtils.d("Purchase successful.");
				
				// Only the pro SKU grants anything: the upgrade is saved and AppParams updates its
				// full-access state before the closing dialog is shown.
				if (purchase.getSku().equals("upgrade_pro")) {
					// bought the full version
					GlobalUtils.saveUpgraded(true);
					AppParams.updateFullAccess();
					alert(getString(R.string.upgrade_done), true);
					setWaitScreen(false);
					
					sendTransaction();
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Records the back press as a UI analytics event before the normal back handling closes
		// the screen.
		EasyTracker.getTracker().sendEvent("ui_action", "click", "buy_go_back", 0L);
		super.onBackPressed();
	}
	
	@Override
	public void onClickUpgrade() {
		LogUtils.d("On Click Upgrade");

		// Both checks are needed because the helper exists before its asynchronous setup has
		// finished.
		if (mBillingHelper != null && mBillingSetupSuccessful) {
			mBillingHelper.launchPurchaseFlow(this, "upgrade_pro", RC_REQUEST, mPurchaseFinishedListener);
		} else {
			StoreUtils.goToApp(this, "com.elvimex.pro", "market://details?id=com.elvimex.pro&referrer=utm_source%3DReal%2520Colors%2520Lite%26utm_medium%3Dclick%26utm_term%3Dconversion-rate%26utm_campaign%3DRealColorsLite");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		// The helper exists only on Google Play builds, and disposing it lets go of its billing
		// connection before the activity is destroyed.
		if (AppParams.isForGooglePlay) {
			if (mBillingHelper != null) {
				mBillingHelper.dispose();
			}
			mBillingHelper = null;
		}
		
		super.onDestroy();
	}
	
	private void setWaitScreen(boolean isWaiting) {
		Fragment frag = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (frag != null && frag instanceof ProVersionFragment) {
			((ProVersionFragment) frag).setWaitScreen(isWaiting);
		}
	}

	/**
	 * With finish true, pressing OK also closes the activity, which is the case after a successful
	 * upgrade.
	 */
	private void alert(String message, final boolean finish) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (finish) {
					finish();
				}
			}
		});
		bld.create().show();
	}
	
	private void sendTransaction() {
		// Amounts are in micros, so 2990000 / 1,000,000 = 2.99 EUR for both the total and the
		// single upgrade item, with the transaction keyed by this installation's id.
		Transaction trans = new Transaction.Builder(Installation.id(this), 2990000).setAffiliation("Play Store").setTotalTaxInMicros(0).setShippingCostInMicros(0).setCurrencyCode("EUR").build();
		trans.addItem(new Transaction.Item.Builder("upgrade_pro", "Upgrade to Pro", 2990000, 1).build());
		EasyTracker.getTracker().sendTransaction(trans);
	}
}
