/*
 * Common base for the app's fragments: on attach it keeps the host, and also keeps it as the
 * dialog listener when it implements OnDialogListener, while getUri and setUri read and write the
 * fragment arguments under the key "_uri".
 */
package com.elvimex.ui.fragment;

import android.app.Activity;
import android.net.Uri;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's fragments: keeps the host activity, the host's list dialog and the data uri
 * that the arguments carry under "_uri".
 */
public class BasicFragment extends SherlockFragment {

    /**
     * Implemented by the host activity: shows a list dialog and answers the choice with
     * onItemSelected(id, which).
     */
    public interface OnDialogListener {
        void showMyDialog(int id, String title, String[] items);
    }

    protected SherlockFragmentActivity activity;
    protected OnDialogListener dialogListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any host that is not a SherlockFragmentActivity,
        // so every host must extend it.
        this.activity = (SherlockFragmentActivity) activity;
        // dialogListener stays null for hosts without the interface, so subclasses must check it
        // before use.
        if (activity instanceof OnDialogListener) {
            dialogListener = (OnDialogListener) activity;
        }
    }

    public Uri getUri() {
        // Returns null when the fragment has no arguments or nothing is stored under "_uri".
        return getArguments() == null ? null : (Uri) getArguments().getParcelable("_uri");
    }

    public void setUri(Uri uri) {
        getArguments().putParcelable("_uri", uri);
    }
}
