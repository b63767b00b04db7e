/*
 * Hosts a new UpdatesFragment under the whats_new title, which the constructor passes to
 * HostActivity.
 */
package com.elvimex.ui.activity;

import android.support.v4.app.Fragment;

import com.elvimex.R;
import com.elvimex.ui.fragment.UpdatesFragment;

/**
 * Hosts UpdatesFragment.
 */
public class UpdatesActivity extends HostActivity {

    public UpdatesActivity() {
        super(R.string.whats_new);
    }

    @Override
    protected Fragment newFragment() {
        return new UpdatesFragment();
    }
}
