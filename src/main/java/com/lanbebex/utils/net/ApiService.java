/*
 * Base for background API calls. Each intent is handled on the IntentService worker thread, the
 * subclass's onRequest does the work, and progress is reported through an optional ResultReceiver
 * passed as the "status_receiver" extra. Without a receiver the request still runs, but nothing is
 * reported.
 */
package com.lanbebex.utils.net;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.NetUtils;

public abstract class ApiService extends IntentService {

    /**
     * Log tag, equal to the worker thread name given to the constructor.
     */
    protected String tag;

    public ApiService(String name) {
        super(name);
        tag = name;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d(tag, "Started");

        // Status codes sent to the receiver: 1 = started, 4 = success, 5 = failure
        ResultReceiver resultReceiver = intent.getParcelableExtra("status_receiver");
        if (resultReceiver != null) resultReceiver.send(1, Bundle.EMPTY);

        ServiceReturnInfo retInfo;
        // With no network, onRequest is skipped and a default ServiceReturnInfo is used, so its
        // default success flag decides whether code 4 or 5 is sent.
        if (NetUtils.isNetworkConnected()) retInfo = onRequest(intent);
        else retInfo = new ServiceReturnInfo();
        if (resultReceiver != null) {
            if (retInfo.success) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("return_info", retInfo);
                resultReceiver.send(4, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("return_info", retInfo);
                resultReceiver.send(5, bundle);
            }
        }
    }

    /**
     * Runs on the worker thread. A null result throws when a receiver is present, because its
     * success field is read directly.
     */
    protected abstract ServiceReturnInfo onRequest(Intent intent);
}
