/*
 * Receives push callbacks from the GCM library. Registration and unregistration are mirrored to
 * the app's server through NetService. Incoming messages are routed by a numeric type extra: basic
 * and new-version messages store an in-app notification through InAppNotifUtils, and a contest
 * message fetches and stores that contest. Each of these three then sends an ordered broadcast so
 * a listening screen can react. Sync and unknown types end without a broadcast, and error
 * callbacks are only logged.
 */
package com.elvimex.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.MiscUtils;
import com.lanbebex.utils.net.ServiceException;
import com.elvimex.R;
import com.elvimex.model.Contest;
import com.elvimex.net.NetService;
import com.elvimex.utils.AppParams;
import com.elvimex.utils.ContestUtils;
import com.elvimex.utils.InAppNotifUtils;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = LogUtils.makeLogTag(GCMIntentService.class.getSimpleName());

    /**
     * Extra key whose string value is parsed as an int and matched against the GCM_MESSAGE_TYPE_*
     * codes below.
     */
    private static final String GCM_MESSAGE_TYPE = "gcm_message_type";
    public static final int GCM_MESSAGE_TYPE_SYNC = 0;
    public static final int GCM_MESSAGE_TYPE_BASIC = 1;
    public static final int GCM_MESSAGE_TYPE_NEW_VERSION = 2;
    public static final int GCM_MESSAGE_TYPE_CONTEST = 3;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Issued when the GCM registration process succeeds.
     */
    @Override
    protected void onRegistered(Context context, String regId) {
        LogUtils.d(TAG, "Device registered: regId = " + regId);
        try {
            // A failed server registration is only logged, and no retry is made here.
            NetService.getInstance().registerGcmOnOurServer(regId);
        } catch (ServiceException se) {
            LogUtils.printStackTrace(se);
        }
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        LogUtils.d(TAG, "Device unregistered");
        // Skips the server call when the library records that the device was never registered
        // there.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            try {
                NetService.getInstance().unregisterGcmFromOurServer(regId);
            } catch (ServiceException se) {
                LogUtils.printStackTrace(se);
            }
        } else {
            LogUtils.d(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        LogUtils.d(TAG, "Received message");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                // A missing extra makes getString return null, and parseInt(null) throws
                // NumberFormatException, so such a message ends in the catch below and is dropped
                // silently.
                int gcmMessageType = Integer.parseInt(extras.getString(GCM_MESSAGE_TYPE));
                switch (gcmMessageType) {
                    case GCM_MESSAGE_TYPE_SYNC:
                        LogUtils.d("GCM SYNC");
                        // Returns instead of breaking, so a sync message never reaches the
                        // broadcast below.
                        return;
                    case GCM_MESSAGE_TYPE_BASIC:
                        InAppNotifUtils.saveType(GCM_MESSAGE_TYPE_BASIC);
                        InAppNotifUtils.saveMessage(extras.getString("message"));
                        InAppNotifUtils.saveActionBtnText(extras.getString("action_btn_text"));
                        InAppNotifUtils.saveActionBtnClick(extras.getString("action_btn_click"));
                        InAppNotifUtils.saveShow(true);
                        break;
                    case GCM_MESSAGE_TYPE_NEW_VERSION:
                        int curVer = MiscUtils.getCurrentVersionCode();
                        // Only a strictly higher code is stored. For example, 12 against an
                        // installed 12 saves nothing, but the break still leads to the broadcast.
                        int newVer = Integer.parseInt(extras.getString("new_version_code"));
                        if (newVer > curVer) {
                            InAppNotifUtils.saveType(GCM_MESSAGE_TYPE_NEW_VERSION);
                            InAppNotifUtils.saveNewVersionCode(newVer);
                            InAppNotifUtils.saveMessage(context.getString(R.string.new_version_available));
                            InAppNotifUtils.saveActionBtnText(context.getString(R.string.update));
                            InAppNotifUtils.saveActionBtnClick(null);
                            InAppNotifUtils.saveShow(true);
                        }
                        break;
                    case GCM_MESSAGE_TYPE_CONTEST:
                        // A missing or non-numeric contest_id throws NumberFormatException into
                        // the outer catch, so nothing is fetched or broadcast.
                        long contestId = Long.parseLong(extras.getString("contest_id"));
                        try {
                            // This blocking network call runs on the worker thread of the intent
                            // service, not on the main thread.
                            Contest contest = NetService.getInstance().getContest(contestId);
                            ContestUtils.saveContest(contest);
                        } catch (ServiceException se) {
                            // A failed fetch is only logged, and the broadcast below is still
                            // sent.
                            LogUtils.printStackTrace(se);
                        }
                        break;
                    default:
                        return;
                }

                // Pro and free builds use different action names, so each build's receivers match
                // only its own action.
                String action = AppParams.isVersionPro ? "com.elvimex.pro.NEW_GCM_NOTIFICATION" : "com.elvimex.NEW_GCM_NOTIFICATION";
                // The broadcast requires no permission, and receivers get it one at a time in
                // priority order.
                sendOrderedBroadcast(new Intent(action), null);

            } catch (NumberFormatException nfe) {
                return;
            }
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        LogUtils.d(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        LogUtils.d(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        LogUtils.d(TAG, "Received recoverable error: " + errorId);
        // Keeps the base class's answer unchanged, so retry behaviour stays that of the library.
        return super.onRecoverableError(context, errorId);
    }
}
