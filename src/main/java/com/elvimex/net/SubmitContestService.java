/*
 * Handles each request intent by passing the parceled entry and its resolved photo file to
 * NetService.submitContestEntry, and answers with a ServiceReturnInfo.
 */
package com.elvimex.net;

import android.content.Intent;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.StorageHelper;
import com.lanbebex.utils.net.ApiService;
import com.lanbebex.utils.net.ServiceException;
import com.lanbebex.utils.net.ServiceReturnInfo;

/**
 * Sends the contest entry in the "info" extra (a SubmitContestInfo), with its photo, to the server.
 */
public class SubmitContestService extends ApiService {

    public SubmitContestService() {
        super("SubmitContestService");
    }

    @Override
    protected ServiceReturnInfo onRequest(Intent intent) {
        ServiceReturnInfo retInfo = new ServiceReturnInfo();
        // The sender must put the entry under the key info.
        SubmitContestInfo info = intent.getParcelableExtra("info");
        try {
            NetService.getInstance().submitContestEntry(info.name, info.email, info.paletteName, info.paletteRule,
                    StorageHelper.getFile(info.photoPath));
            // Set only when the upload returned without throwing; after a ServiceException the
            // failure is only logged, and success keeps its initial value.
            retInfo.success = true;
        } catch (ServiceException se) {
            LogUtils.printStackTrace(se);
        }
        return retInfo;
    }
}
