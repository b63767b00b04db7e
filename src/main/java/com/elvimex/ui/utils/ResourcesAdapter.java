/*
 * ArrayAdapter over ListItem rows: each row is inflated from the layout given to the constructor,
 * reused when the list passes it back, and filled with the item's title and summary.
 */
package com.elvimex.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvimex.R;

import java.util.List;

/**
 * Binds the title and summary of each ListItem into a row layout with the ids title and summary.
 */
public class ResourcesAdapter extends ArrayAdapter<ListItem> {
    private final int mRowLayout;
    private final LayoutInflater mInflater;

    public ResourcesAdapter(Context context, int rowLayout, List<ListItem> items) {
        // The layout also goes to ArrayAdapter, but getView is overridden, so mRowLayout alone
        // drives inflation.
        super(context, rowLayout, items);
        mRowLayout = rowLayout;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false, so the row takes the list's layout params without being added
            // to it.
            view = mInflater.inflate(mRowLayout, parent, false);
        }
        // The row layout must hold TextViews with ids title and summary, or the lookups below
        // fail.
        ListItem item = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        ((TextView) view.findViewById(R.id.summary)).setText(item.summary);
        return view;
    }
}
