/*
 * Runs a three-choice import wizard: import and then uninstall, import only, or skip. Both import
 * buttons show the progress group and restart the import loader with a justImport flag in its
 * bundle. onLoadFinished hides the progress and either finishes the activity with RESULT_OK or,
 * when the flag was false, starts the uninstall activity for the package "com.elvimex". Skipping
 * stores false through GlobalUtils.saveRunImportWizard and finishes. Every path finishes with
 * RESULT_OK, including a failed import, except a successful uninstall launch, which is started for
 * result.
 */
package com.elvimex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.lanbebex.utils.ui.BasicLoaderResponse;
import com.elvimex.R;
import com.elvimex.ui.loader.ImportInfo;
import com.elvimex.ui.loader.ImportLoader;
import com.elvimex.utils.GlobalUtils;

public class ImportWizardFragment extends MacawFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<BasicLoaderResponse> {
    /**
     * Single loader id, shared by onActivityCreated, onClick and the loader callbacks.
     */
    private static final int LOADER_ID_IMPORT = 0;
    /**
     * Shown while an import runs. It is hidden with INVISIBLE, so it keeps its layout space.
     */
    private ViewGroup progressGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_wizard, container, false);

        Button uninstallButton = (Button) view.findViewById(R.id.import_uninstall);
        UiUtils.fixBackgroundRepeat(uninstallButton);
        uninstallButton.setOnClickListener(this);

        Button justImportButton = (Button) view.findViewById(R.id.just_import);
        UiUtils.fixBackgroundRepeat(justImportButton);
        justImportButton.setOnClickListener(this);

        Button dontDoAnythingButton = (Button) view.findViewById(R.id.dont_do_anything);
        UiUtils.fixBackgroundRepeat(dontDoAnythingButton);
        dontDoAnythingButton.setOnClickListener(this);

        progressGroup = (ViewGroup) view.findViewById(R.id.view_progress);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // if we are already importing, show the progress bar
        Loader<BasicLoaderResponse> loader = getLoaderManager().getLoader(LOADER_ID_IMPORT);
        // After recreation, an import that is still running gets the progress view back.
        // initLoader with an existing id reuses that loader instead of calling onCreateLoader,
        // which matters because onCreateLoader reads its bundle and none is passed here.
        if (loader != null && loader.isStarted()) {
            showProgress();
            getLoaderManager().initLoader(LOADER_ID_IMPORT, null, this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.import_uninstall) {
            showProgress();
            Bundle bundle = new Bundle();
            bundle.putBoolean("justImport", false);
            // restartLoader discards any earlier import loader, so each tap starts a new import
            // with these arguments.
            getLoaderManager().restartLoader(LOADER_ID_IMPORT, bundle, this);
        } else if (id == R.id.just_import) {
            showProgress();
            Bundle bundle = new Bundle();
            bundle.putBoolean("justImport", true);
            getLoaderManager().restartLoader(LOADER_ID_IMPORT, bundle, this);
        } else if (id == R.id.dont_do_anything) {
            // The skip path stores false through saveRunImportWizard before closing.
            GlobalUtils.saveRunImportWizard(false);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public Loader<BasicLoaderResponse> onCreateLoader(int id, Bundle bundle) {
        Loader<BasicLoaderResponse> loader = null;
        switch (id) {
            case LOADER_ID_IMPORT:
                // The bundle always comes from onClick here, carrying the flag of the button
                // pressed.
                ImportInfo info = new ImportInfo(bundle.getBoolean("justImport"));
                // activity is a field of the base class.
                loader = new ImportLoader(activity, info);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<BasicLoaderResponse> loader, BasicLoaderResponse loaderResponse) {
        switch (loader.getId()) {
            case LOADER_ID_IMPORT:
                if (loaderResponse.success) {
                    // On success the response from this loader is cast to ImportLoader.Response,
                    // whose justImport echoes the button pressed.
                    ImportLoader.Response response = (ImportLoader.Response) loaderResponse;
                    Toast.makeText(BasicApplication.getContext(), R.string.import_done, Toast.LENGTH_SHORT).show();
                    hideProgress();
                    if (response.justImport) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        // show uninstall dialog
                        Intent intent = IntentUtils.newUninstallIntent("com.elvimex");
                        // Falls back to a no_uninstall toast and a normal finish when no app
                        // handles the uninstall intent.
                        if (IntentUtils.isIntentAvailable(intent)) {
                            startActivityForResult(intent, 0);
                        } else {
                            Toast.makeText(BasicApplication.getContext(), R.string.no_uninstall, Toast.LENGTH_SHORT).show();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                } else {
                    // A failed import only hides the progress and closes, without any message.
                    hideProgress();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<BasicLoaderResponse> loader) {
        // no-op
    }

    private void showProgress() {
        progressGroup.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressGroup.setVisibility(View.INVISIBLE);
    }
}
