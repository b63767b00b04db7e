/*
 * Runs the Lite import on a loader thread and delivers a Response carrying success and the
 * caller's justImport choice. deliverResult caches the response, and onStartLoading redelivers the
 * cache instead of importing again, so a restarted loader does not repeat the import.
 */
package com.elvimex.ui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.ui.BasicLoaderResponse;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.utils.GlobalUtils;

/**
 * Imports the palettes of the Lite version off the UI thread. A done import records that the
 * import wizard need not run again.
 */
public class ImportLoader extends AsyncTaskLoader<BasicLoaderResponse> {
    private ImportInfo mInfo;
    private BasicLoaderResponse mResponse;

    public static class Response extends BasicLoaderResponse {
        public boolean justImport;
    }

    public ImportLoader(Context context, ImportInfo info) {
        super(context);
        mInfo = info;
    }

    @Override
    public BasicLoaderResponse loadInBackground() {
        LogUtils.d("Import from lite version");
        DatabaseHandler.performImportFromLiteVersion();
        // Cleared in the background step itself, so the flag is saved even if the result is never
        // delivered.
        GlobalUtils.saveRunImportWizard(false);

        Response response = new Response();
        response.justImport = mInfo.justImport;
        // success is always true on this path.
        response.success = true;
        return response;
    }

    @Override
    public void deliverResult(BasicLoaderResponse data) {
        mResponse = data;
        // While stopped, the loader only keeps the result; onStartLoading hands it over once it
        // starts again.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResponse != null) {
            deliverResult(mResponse);
        } else {
            forceLoad();
        }
    }
}
