/*
 * Launcher activity: in the pro build it first starts the licence service and may divert to the
 * no-license screen or the import wizard, then sets its layout. Menu items map to a screen class
 * opened with a plain intent, and analytics tracking follows onStart and onStop.
 */
package com.elvimex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.elvimex.R;
import com.elvimex.service.CheckLicenceService;
import com.elvimex.utils.AppParams;
import com.elvimex.utils.GlobalUtils;
import com.elvimex.utils.MacawUtils;

/**
 * The launcher: MainFragment's photo buttons above ColorSchemesFragment's list of palettes. Its
 * options menu opens the help, what's new, permissions and resources screens.
 */
public class ColorSchemesActivity extends MacawActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppParams.isVersionPro) {
            // The licence service starts before the piracy check, so it runs even when this
            // activity then closes.
            startService(new Intent(this, CheckLicenceService.class));
            if (GlobalUtils.isPirated()) {
                startActivity(new Intent(this, NoLicenseActivity.class));
                finish();
                // Returning before setContentView builds no layout for a finishing activity.
                return;
            }
            if (GlobalUtils.runImportWizard() && MacawUtils.isVersionLiteInstalled()) {
                // This activity still sets its layout and stays beneath the wizard in the back
                // stack.
                startActivity(new Intent(this, ImportWizardActivity.class));
            }
        }
        setContentView(R.layout.activity_color_schemes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen = null;
        int id = item.getItemId();
        if (id == R.id.menu_help) {
            screen = HelpActivity.class;
        } else if (id == R.id.menu_whats_new) {
            screen = UpdatesActivity.class;
        } else if (id == R.id.menu_permissions) {
            screen = TextActivity.class;
        } else if (id == R.id.menu_resources) {
            screen = ResourcesActivity.class;
        }
        // Items not mapped above go to the superclass.
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
