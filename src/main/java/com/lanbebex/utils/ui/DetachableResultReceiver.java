/*
 * Forwards results to whichever Receiver is attached when a result is delivered; a screen attaches
 * with setReceiver and detaches with clearReceiver, and results that arrive while none is attached
 * are logged at debug level and lost.
 */
package com.lanbebex.utils.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.lanbebex.utils.misc.LogUtils;

/**
 * ResultReceiver that passes results to a Receiver which can be set and cleared, so the sender
 * never holds on to a screen. Results arriving with no receiver set are dropped.
 */
public class DetachableResultReceiver extends ResultReceiver {
    private static final String TAG = LogUtils.makeLogTag("DetachableResultReceiver");

    private Receiver mReceiver;

    /**
     * Results run on this handler's thread; with a null handler, ResultReceiver calls
     * onReceiveResult directly from send.
     */
    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public void clearReceiver() {
        mReceiver = null;
    }

    public interface Receiver {
        public void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        } else {
            LogUtils.d(TAG, "Dropping result with code " + resultCode);
        }
    }
}
