/*
 * Shows the active color schemes from the content provider in a multiple-choice list, filled by a
 * CursorLoader and bound through a ColorSchemeAdapter. A tap opens the scheme in
 * ColorSchemeActivity unless an action mode is open; in that case the tap toggles the row's check
 * and refreshes the action bar title. The action mode's delete item removes every checked scheme
 * through DatabaseHandler. mMode is the shared selection-mode flag: it is set when the mode
 * starts, cleared in onDestroyActionMode, and saved across recreation so that onActivityCreated
 * can reopen the mode. While the screen is resumed, and only with GCM support, an
 * ordered-broadcast receiver refreshes the in-app notification banner.
 */
package com.elvimex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.R;
import com.elvimex.provider.ColorSchemesQuery;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.provider.MacawContract;
import com.elvimex.ui.activity.ColorSchemeActivity;
import com.elvimex.ui.widgets.InAppNotification;
import com.elvimex.utils.AppParams;
import com.elvimex.utils.InAppNotifUtils;
import com.elvimex.utils.MacawUtils;

public class ColorSchemesFragment extends MacawListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Created in onActivityCreated with no cursor; onLoadFinished and onLoaderReset swap its
     * cursor.
     */
    private SimpleCursorAdapter adapter;
    /**
     * Only id handled by onCreateLoader; any other id yields a null loader.
     */
    private static final int LOADER_ID_DATA = 1;
    /**
     * Contest banner container, whose visibility is recomputed in every onStart.
     */
    private ViewGroup mViewContest;
    private View mEmptyView;
    /**
     * Non-null exactly while the contextual action mode is shown, and onItemClick branches on it.
     */
    private ActionMode mMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_schemes, container, false);
        UiUtils.fixBackgroundRepeat(view);
        mEmptyView = view.findViewById(R.id.empty);
        mViewContest = (ViewGroup) view.findViewById(R.id.contest);
        // The contest button is handled by this fragment's onClick, which opens the contest page
        // in a browser.
        view.findViewById(R.id.check_contest).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean startActionMode = false;
        if (savedInstanceState != null) {
            // Set by onSaveInstanceState when the action mode was open at the time of saving.
            startActionMode = savedInstanceState.getBoolean("isActionMode");
        }
        // The adapter starts without a cursor, and the final argument is read from a boolean
        // resource, so it can differ per configuration.
        adapter = new ColorSchemeAdapter(getActivity(), R.layout.row_color_scheme,
                null, getResources().getBoolean(R.bool.show_image_in_list));
        setListAdapter(adapter);
        // set the list view choice mode
        getListView().setItemsCanFocus(false);
        // Multiple-choice mode keeps a checked state per position, which getCheckedItemPositions
        // reads for the title and the delete action. Outside the action mode, onItemClick clears
        // the check again.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setOnItemClickListener(this);

        setHasOptionsMenu(true);

        // Started only after the adapter is set, because ModeCallback.onCreateActionMode
        // immediately calls updateCabTitle, which reads the list's checked positions.
        if (startActionMode) {
            mMode = mActivity.startActionMode(new ModeCallback());
        }
        // ask loaders for data
        getLoaderManager().initLoader(LOADER_ID_DATA, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so a change in contest status shows up when the screen returns.
        if (MacawUtils.isContest()) {
            mViewContest.setVisibility(View.VISIBLE);
        } else {
            mViewContest.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only whether the mode was open is stored; onActivityCreated reopens it from this flag.
        outState.putBoolean("isActionMode", mMode != null);
    }

    @Override
    public void onResume() {
        // Registration depends on the same condition as the unregister call in onPause, so the two
        // stay paired.
        if (AppParams.hasGcmSupport) {
            IntentFilter filter = new IntentFilter(
                    AppParams.isVersionPro? "com.elvimex.pro.NEW_GCM_NOTIFICATION": "com.elvimex.NEW_GCM_NOTIFICATION");
            // Priority 2 makes this receiver run ahead of lower-priority receivers of the ordered
            // broadcast, which onReceive then stops with abortBroadcast.
            filter.setPriority(2);
            getActivity().registerReceiver(onGcmNotification, filter);
            // Refreshes the banner on resume as well, since the receiver is not registered while
            // the screen is paused.
            showNotification(getView());
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (AppParams.hasGcmSupport) {
            getActivity().unregisterReceiver(onGcmNotification);
        }
        super.onPause();
    }

    protected BroadcastReceiver onGcmNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("Received gcm notification");
            showNotification(getView());
            // Ends delivery of this ordered broadcast, so lower-priority receivers do not see it
            // while this screen is visible.
            abortBroadcast();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.color_schemes, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        if (id == R.id.menu_bulk_edit) {
            LogUtils.d("bulk edit");
            // Guarded so that a second tap on bulk edit does not start a second action mode.
            if (mMode == null) {
                mMode = mActivity.startActionMode(new ModeCallback());
            }
            EasyTracker.getTracker().sendEvent("ui_action", "click", "bulk_edit", 0l);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.check_contest) {
            // Opens the contest page through a browser intent.
            Intent intent = IntentUtils.newBrowserIntent("http://palettes.example/contest");
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMode == null) {
            Intent intent = new Intent(getActivity(), ColorSchemeActivity.class);
            // The row id from the adapter is appended as a path segment of the color schemes
            // content URI.
            intent.setData(MacawContract.UriHandler.buildUri(MacawContract.ColorSchemes.CONTENT_URI, "" + id));
            intent.putExtra("generate_color_scheme", false);
            startActivity(intent);
            // Multiple-choice mode checked the row on this tap. Unchecking it keeps the row from
            // counting once the action mode starts.
            getListView().setItemChecked(position, false);
        } else {
            // The list has already toggled the tapped row's check, so only the title needs
            // refreshing.
            updateCabTitle(mMode);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_ID_DATA:
                // Loads only rows whose active column is 1.
                String selection = "active= 1";
                loader = new CursorLoader(getActivity(), MacawContract.ColorSchemes.CONTENT_URI,
                        ColorSchemesQuery.PROJECTION, selection, null, MacawContract.ColorSchemes.DEFAULT_SORT_ORDER);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // A zero count shows the empty view; otherwise the view is hidden and the rate prompt may
        // be queued.
        int count = cursor.getCount();
        if (count==0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            // For example, 7 or more rows queue the rate prompt, while 6 rows do not.
            if (count>=7) {
                showRateAppNotification(getView());
            }
        }
        if (mMode!=null) {
            // A reload during selection refreshes the title from the list's current checked
            // positions.
            updateCabTitle(mMode);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader is reset.
        adapter.swapCursor(null);
    }

    final private class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mActivity.getSupportMenuInflater();
            inflater.inflate(R.menu.color_scheme_context, menu);
            // The title is set at once, so an empty selection shows the select_palettes string.
            updateCabTitle(mode);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // no-op
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // remove highlight
            for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
                // Clears every position so that no stale checks remain after the mode ends.
                getListView().setItemChecked(i, false);
            }
            // Back to normal mode, so taps open schemes and onSaveInstanceState stores false.
            mMode = null;

        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {
                EasyTracker.getTracker().sendEvent("ui_action", "click", "delete_palettes", 0l);
                int noDeleted = 0;
                // The array can hold false entries for positions that were unchecked, hence the
                // valueAt test before deleting.
                SparseBooleanArray items = getListView().getCheckedItemPositions();
                for (int i = 0; i < items.size(); i++) {
                    if (items.valueAt(i)) {
                        // Maps the checked list position to the row id used by DatabaseHandler.
                        long schemeId = getListView().getItemIdAtPosition(items.keyAt(i));
                        LogUtils.d("Delete scheme with id " + schemeId);
                        DatabaseHandler.deleteColorScheme(schemeId);
                        noDeleted++;
                    }
                }
                // The toast appears only when something was deleted; for example, three deletions
                // pass 3 as both the plural quantity and the format argument.
                if (noDeleted > 0) {
                    String msg = getResources().getQuantityString(R.plurals.palettes_deleted, noDeleted, noDeleted);
                    Toast.makeText(BasicApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
                // Finishing the mode runs onDestroyActionMode, which clears the checks and resets
                // mMode.
                mMode.finish();
                return true;
            }
            // Other items are not handled here.
            return false;
        }

    }

    private void updateCabTitle(ActionMode mode) {
        // Counts only positions whose value is true. For example, {0:true, 2:false, 5:true} gives
        // 2 and the palettes_selected plural; 0 falls back to the select_palettes string.
        SparseBooleanArray items = getListView().getCheckedItemPositions();
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.valueAt(i)) {
                count++;
            }
        }
        if (count > 0) {
            mode.setTitle(getResources().getQuantityString(R.plurals.palettes_selected, count, count));
        } else {
            mode.setTitle(R.string.select_palettes);
        }
    }

    private void showNotification(View view) {
        // Expects the fragment's view to contain the notif widget; both callers pass getView().
        InAppNotification notif = (InAppNotification) view.findViewById(R.id.notif);
        // If InAppNotifUtils.show() reports a pending notification, the widget refreshes itself;
        // otherwise the widget is hidden.
        if (InAppNotifUtils.show()) {
            notif.updateView();
        } else {
            notif.setVisibility(View.GONE);
        }
    }

    private void showRateAppNotification(View view) {
        // Queues the rate-app notification only when showRateApp allows it and no other
        // notification is pending, so an existing one is not overwritten. Type 3, the message, the
        // button text and a null click action are saved before the show flag is set.
        if (InAppNotifUtils.showRateApp() && !InAppNotifUtils.show()) {
            InAppNotifUtils.saveType(3);
            InAppNotifUtils.saveMessage(getString(R.string.rate_app_msg));
            InAppNotifUtils.saveActionBtnText(getString(R.string.rate_app));
            InAppNotifUtils.saveActionBtnClick(null);
            InAppNotifUtils.saveShow(true);
        }
    }
}
