/*
 * Hosts a new TextFragment under the permissions title, which the constructor passes to
 * HostActivity.
 */
package com.elvimex.ui.activity;

import android.support.v4.app.Fragment;

import com.elvimex.R;
import com.elvimex.ui.fragment.TextFragment;

/**
 * Hosts TextFragment.
 */
public class TextActivity extends HostActivity {

    public TextActivity() {
        super(R.string.permissions);
    }

    @Override
    protected Fragment newFragment() {
        return new TextFragment();
    }
}
