/*
 * Headless fragment that receives status codes through a DetachableResultReceiver and forwards
 * refresh state to the hosting activity's OnFragmentListener. Because the instance is retained,
 * its state fields survive configuration changes. onActivityCreated replays that state to the new
 * activity. Codes 1, 4 and 5 change the state; all other codes are ignored.
 */
package com.lanbebex.utils.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BasicRefreshFragment extends Fragment implements DetachableResultReceiver.Receiver {
	private static final int DEFAULT_ID = 10;
	private static final String DEFAULT_TAG = BasicRefreshFragment.class.getSimpleName();
	private boolean mEnabled = false;
	private int mId;
	/**
	 * Created in onCreate and null before that.
	 */
	public DetachableResultReceiver mReceiver;

	private boolean mRefreshing = false;
	private boolean mSuccess = false;
	private boolean mFailure = false;
	/**
	 * Starts as EMPTY so the listener never receives null before the first result.
	 */
	private Bundle mResultData = Bundle.EMPTY;

	private OnFragmentListener mListener;

	public BasicRefreshFragment() {
		mId = DEFAULT_ID;
	}

	/**
	 * This id is passed back in every updateRefreshStatus call, so a listener can tell several
	 * instances apart.
	 */
	public BasicRefreshFragment(int id) {
		mId = id;
	}

	public static BasicRefreshFragment findOrCreateRefreshFragment(FragmentManager fm) {
		return findOrCreateRefreshFragment(fm, DEFAULT_ID, DEFAULT_TAG);
	}

	public static BasicRefreshFragment findOrCreateRefreshFragment(FragmentManager fm, int id, String tag) {
		// After rotation, the tag lookup finds the retained instance, so its state is kept.
		BasicRefreshFragment f = (BasicRefreshFragment) fm.findFragmentByTag(tag);
		if (f == null) {
			f = new BasicRefreshFragment(id);
			// The fragment is added without a container view, and commit only schedules the
			// transaction, so an immediate second lookup may miss it.
			fm.beginTransaction().add(f, tag).commit();
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the instance is retained across configuration changes
		setRetainInstance(true);
		// The Handler binds to the thread running onCreate, so results are delivered on that
		// thread.
		mReceiver = new DetachableResultReceiver(new Handler());
		mReceiver.setReceiver(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener makes this cast fail, and the exception
			// is rethrown.
			mListener = (OnFragmentListener) activity;
		} catch (ClassCastException e) {
			// The calling activity should have implemented OnFragmentListener
			throw e;
		}
	}

	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Every result enables the fragment, even a code the switch ignores.
		mEnabled = true;
		switch (resultCode) {
		case 1: // running
			mRefreshing = true;
			mSuccess = mFailure = false;
			mResultData = Bundle.EMPTY;
			break;
		case 5: // failure
			mRefreshing = false;
			mSuccess = false;
			mFailure = true;
			mResultData = resultData;
			break;
		case 4: // success
			mRefreshing = false;
			mSuccess = true;
			mFailure = false;
			mResultData = resultData;
			break;
		default:
			// Unknown codes leave the state unchanged and notify no one.
			return;
		}
		// While no activity is attached the listener is null, but the state is still recorded for
		// onActivityCreated to replay.
		if (mListener != null) {
			mListener.updateRefreshStatus(mId, mEnabled, mRefreshing, mSuccess, mFailure, mResultData);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mListener != null) {
			mListener.updateRefreshStatus(mId, mEnabled, mRefreshing, mSuccess, mFailure, mResultData);
		}
	}

	/**
	 * Changes the flag without notifying the listener.
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public interface OnFragmentListener {
		public void updateRefreshStatus(int id, boolean enabled, boolean refreshing, boolean success, boolean failure,
				Bundle resultData);
	}
}
