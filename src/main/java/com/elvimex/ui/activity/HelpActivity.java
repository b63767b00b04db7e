/*
 * Supplies HostActivity with the help title and a new HelpFragment, which HostActivity adds only
 * when none exists yet.
 */
package com.elvimex.ui.activity;

import android.support.v4.app.Fragment;

import com.elvimex.R;
import com.elvimex.ui.fragment.HelpFragment;

/**
 * Hosts HelpFragment.
 */
public class HelpActivity extends HostActivity {

    public HelpActivity() {
        super(R.string.help);
    }

    @Override
    protected Fragment newFragment() {
        return new HelpFragment();
    }
}
