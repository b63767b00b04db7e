/*
 * Base for list fragments: keeps the attaching activity in mActivity for subclasses.
 */
package com.elvimex.ui.fragment;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

/**
 * Base of the app's list fragments: keeps the host activity.
 */
public class BasicListFragment extends SherlockListFragment {

    protected SherlockFragmentActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host extends SherlockFragmentActivity.
        mActivity = (SherlockFragmentActivity) activity;
    }
}
