/*
 * Subclasses pass a title resource to the constructor and build their fragment in newFragment.
 * onCreate sets up the action bar, then adds that fragment to android.R.id.content unless one is
 * already there. Up closes the activity, and analytics tracking follows onStart and onStop.
 */
package com.elvimex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanbebex.utils.misc.UiUtils;

/**
 * Hosts one screen's fragment under a titled action bar with Up, in the manner of
 * WallpaperActivity. Intent extras become the fragment's arguments.
 */
public abstract class HostActivity extends MacawActivity {

    private final int titleId;

    protected HostActivity(int titleId) {
        this.titleId = titleId;
    }

    /**
     * Called only on a fresh start, not after recreation, and must return a new instance each
     * time.
     */
    protected abstract Fragment newFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(titleId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Fragment frag = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Reuse the existing fragment after recreation instead of adding a duplicate.
        if (frag == null) {
            frag = newFragment();
            // Arguments are set before the fragment is added, as setArguments requires.
            frag.setArguments(UiUtils.intentToFragmentArguments(getIntent()));
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, frag);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes instead of navigating to a parent, so it returns to whichever screen
            // started this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
