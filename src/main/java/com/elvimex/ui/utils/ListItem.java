/*
 * Immutable row value: ResourcesAdapter shows its title and summary, and ResourcesActivity starts
 * its intent when the row's click event arrives.
 */
package com.elvimex.ui.utils;

import android.content.Intent;

/**
 * One row of a link list: its title, its summary and the intent a tap starts.
 */
public class ListItem {
    public final String title;
    public final String summary;
    public final Intent intent;

    public ListItem(String title, String summary, Intent intent) {
        this.title = title;
        this.summary = summary;
        this.intent = intent;
    }
}
