/*
 * Hosts a WallpaperFragment, built once from the launching intent's extras, under an action bar
 * titled for wallpapers. Up navigation simply finishes the activity, and analytics activity
 * tracking starts and stops with the visible lifecycle.
 */
package com.elvimex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.elvimex.R;
import com.elvimex.ui.fragment.WallpaperFragment;

public class WallpaperActivity extends MacawActivity implements WallpaperFragment.OnFragmentListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.wallpaper);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The wallpaper_type extra is only logged here, as -1 when absent; the fragment gets the
		// same intent extras as its arguments.
		LogUtils.d("eeetype " +  getIntent().getIntExtra("wallpaper_type", -1));
		
		Fragment frag = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (frag == null) {
			frag = new WallpaperFragment();
			frag.setArguments(UiUtils.intentToFragmentArguments(getIntent()));
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, frag);
			ft.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity instead of starting a parent, so the user returns to
		// whichever screen opened this one.
		boolean consumed = true;
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
				
			default:
				consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker records the span in which this screen
		// is visible.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
