/*
 * Shows the contest submission form in a SubmitFragment and turns a submitted entry into
 * background work. While resumed, the activity is registered on the default EventBus, so a
 * SubmitContestEvent delivered then reaches onEvent. onEvent checks the network, packs the event
 * fields into a SubmitContestInfo and passes it to SubmitContestService under the "info" extra,
 * then closes. Without a connection it only shows a toast and keeps the form open.
 */
package com.elvimex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanbebex.utils.misc.NetUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.elvimex.R;
import com.elvimex.net.SubmitContestInfo;
import com.elvimex.net.SubmitContestService;
import com.elvimex.ui.fragment.SubmitFragment;
import com.elvimex.ui.utils.Events;

import de.greenrobot.event.EventBus;

public class SubmitActivity extends MacawActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.contest_submission);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Fragment frag = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (frag == null) {
			frag = new SubmitFragment();
			frag.setArguments(UiUtils.intentToFragmentArguments(getIntent()));
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, frag);
			ft.commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registering here and unregistering in onPause limits event delivery to the time the
		// activity is in the foreground.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home (up) closes the activity; any other item goes to the superclass, whose answer is
		// returned.
		boolean handled = true;
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void onEvent(Events.SubmitContestEvent event) {
		// Returning early leaves the form open so the user can submit again once connected.
		if (!NetUtils.isNetworkConnected()) {
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, R.string.contest_entry_progress, Toast.LENGTH_SHORT).show();
		
		SubmitContestInfo info = new SubmitContestInfo(event.name, event.email, 
				event.paletteName, event.photoPath, event.paletteRule);
		
		Intent intent = new Intent(this, SubmitContestService.class);
		intent.putExtra("info", info);
		// The upload runs in the service, so finishing right after this does not stop it.
		startService(intent);
		
		finish();
	}
}
