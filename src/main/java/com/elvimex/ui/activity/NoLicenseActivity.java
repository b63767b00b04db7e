/*
 * Screen shown without a license: HostActivity gets the app name as the title from the constructor
 * and hosts a new NoLicenseFragment.
 */
package com.elvimex.ui.activity;

import android.support.v4.app.Fragment;

import com.elvimex.R;
import com.elvimex.ui.fragment.NoLicenseFragment;

/**
 * Hosts NoLicenseFragment.
 */
public class NoLicenseActivity extends HostActivity {

    public NoLicenseActivity() {
        super(R.string.app_name);
    }

    @Override
    protected Fragment newFragment() {
        return new NoLicenseFragment();
    }
}
