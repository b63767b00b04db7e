/*
 * Shows preview bitmaps of the seven wallpaper types for one color scheme. Once the activity is
 * created, a CursorLoader queries getUri() with ColorSchemesQuery.PROJECTION. When the cursor
 * arrives, DatabaseHandler.getHsv turns it into hsv arrays and the loader is destroyed.
 * MacawUtils.createBitmap then draws one 120×200 preview per type, and a PreviewAdapter puts them
 * in the grid. A tap passes the grid position straight to the host as the wallpaper type, so the
 * adapter order must match the type numbers 0 to 6.
 */
package com.elvimex.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.elvimex.R;
import com.elvimex.provider.ColorSchemesQuery;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.provider.MacawContract;
import com.elvimex.utils.MacawUtils;

/**
 * Small previews of the seven wallpaper styles, drawn from the five colors of the scheme at
 * getUri(). A tap on a preview passes its index, the wallpaper type, to the host.
 */
public class WallpapersFragment extends MacawFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * Id of the only loader; onCreateLoader and onLoadFinished both switch on it.
     */
    private static final int LOADER_ID_DATA = 1;
    /**
     * Number of previews; types run 0..6 and are passed unchanged to MacawUtils.createBitmap and
     * to the host.
     */
    private static final int WALLPAPER_TYPES = 7;
    /**
     * Preview size in pixels, used both to draw the bitmaps and as the grid cell size, so each
     * bitmap fills its cell exactly.
     */
    private static final int PREVIEW_WIDTH = 120;
    private static final int PREVIEW_HEIGHT = 200;

    private OnFragmentListener listener;
    private GridView mGridView;

    public interface OnFragmentListener {
        void onSelectWallpaper(int type);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without OnFragmentListener is only logged; listener stays null and taps are
            // ignored.
            listener = (OnFragmentListener) activity;
        } catch (ClassCastException e) {
            LogUtils.d("Activity doesn't implement needed interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpapers, container, false);
        UiUtils.fixBackgroundRepeat(view);

        mGridView = (GridView) view.findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already exists with this id, so the query is not
        // restarted unless the loader was destroyed.
        getLoaderManager().initLoader(LOADER_ID_DATA, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_ID_DATA:
                // Queries the scheme at getUri(), sorted by the contract's default order.
                loader = new CursorLoader(getActivity(), getUri(), ColorSchemesQuery.PROJECTION, null, null,
                        MacawContract.ColorSchemes.DEFAULT_SORT_ORDER);
                break;
        }
        // Returns null for any id other than LOADER_ID_DATA.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID_DATA:
                // columns 4 to 18 hold h, s, v of the five colors
                float[][] hsv = DatabaseHandler.getHsv(cursor);
                // When getHsv gives null, the loader stays alive and the grid gets no adapter, so
                // nothing shows until a later delivery yields values.
                if (hsv != null) {
                    // The values are copied out, so the cursor is no longer needed.
                    getLoaderManager().destroyLoader(LOADER_ID_DATA);

                    Bitmap[] previews = new Bitmap[WALLPAPER_TYPES];
                    for (int type = 0; type < WALLPAPER_TYPES; type++) {
                        // Every type is drawn from the same hsv values; all seven bitmaps are
                        // built on the UI thread inside this callback.
                        previews[type] = MacawUtils.createBitmap(type, PREVIEW_WIDTH, PREVIEW_HEIGHT, hsv);
                    }
                    // A new adapter replaces any earlier one.
                    mGridView.setAdapter(new PreviewAdapter(previews));
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // No cursor is kept outside onLoadFinished, so there is nothing to release here.
        LogUtils.d("onLoaderReset");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Position 0..6 is the wallpaper type because the adapter holds the previews in type
            // order.
            listener.onSelectWallpaper(position);
        }
    }

    /**
     * One ImageView per wallpaper type; the position is the type.
     */
    private class PreviewAdapter extends BaseAdapter {
        private Bitmap[] previews;

        public PreviewAdapter(Bitmap[] previews) {
            this.previews = previews;
        }

        @Override
        public int getCount() {
            return previews.length;
        }

        @Override
        public Object getItem(int position) {
            return previews[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, and so equal the type numbers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is always an ImageView, because this adapter creates no other kind.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(parent.getContext());
                // The cell gets the preview size; GridView expects AbsListView.LayoutParams for
                // its children.
                view.setLayoutParams(new AbsListView.LayoutParams(PREVIEW_WIDTH, PREVIEW_HEIGHT));
            }
            view.setImageBitmap(previews[position]);
            return view;
        }
    }
}
