/*
 * Base IntentService that runs one network call per intent and reports its progress to an optional
 * ResultReceiver passed as the "status_receiver" extra. It sends code 1 on start and calls the
 * subclass's doCall only when an active connection exists. It then sends 2 if the call failed or
 * was skipped, and always sends 3 when done.
 */
package com.lanbebex.utils.net;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;

public abstract class BasicNetService extends IntentService {
	protected ConnectivityManager cm;

	public BasicNetService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained once here, before any intent is handled.
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final ResultReceiver receiver = intent.getParcelableExtra("status_receiver");
		if(receiver != null) {
			// running
			receiver.send(1, Bundle.EMPTY);
		}
		boolean success = false;
		NetworkInfo info = cm.getActiveNetworkInfo();		
		// getActiveNetworkInfo returns null when no network is active.
		final boolean noConnection = info == null || !info.isAvailable() || !info.isConnected();

		// without a connection the call is skipped and reported as an error
		if(!noConnection) {
			success = doCall(intent);
		}
		if (receiver != null) {
			// 2 = error, 3 = finished
			if(!success) receiver.send(2, Bundle.EMPTY);
			receiver.send(3, Bundle.EMPTY);
		}
	}
	
	/**
	 * Runs on the IntentService worker thread and returns true on success.
	 */
	protected abstract boolean doCall(Intent intent);
	
}
