/*
 * Supplies HostActivity with the app name as title and a new ImportWizardFragment;
 * ColorSchemesActivity opens it in the pro build.
 */
package com.elvimex.ui.activity;

import android.support.v4.app.Fragment;

import com.elvimex.R;
import com.elvimex.ui.fragment.ImportWizardFragment;

/**
 * Hosts ImportWizardFragment.
 */
public class ImportWizardActivity extends HostActivity {

    public ImportWizardActivity() {
        super(R.string.app_name);
    }

    @Override
    protected Fragment newFragment() {
        return new ImportWizardFragment();
    }
}
