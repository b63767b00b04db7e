/*
 * Shows a single line of text, the not_available string, as the whole content view; it builds no
 * layout and takes no input.
 */
package com.elvimex.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elvimex.R;

/**
 * Tells that the chosen color rule can't be built from this photo.
 */
public class NotAvailableActivity extends MacawActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare TextView made in code is the whole screen, with no layout file.
        TextView text = new TextView(this);
        text.setText(R.string.not_available);
        setContentView(text);
    }
}
