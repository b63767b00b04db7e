/*
 * Numbers the color scheme rules so that each can be stored as an int and shown by name through
 * the rule_items string array.
 */
package com.elvimex.model;

import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.R;

/**
 * The rules a color scheme is made by. REAL holds the photo's own colors; the others derive five
 * colors from the photo's dominant color. The values index R.array.rule_items, which lists the
 * names in this same order.
 */
public enum Rule {
    REAL(0),
    ANALOGOUS(1),
    MONOCHROMATIC(2),
    TRIAD(3),
    COMPLEMENTARY(4),
    SPLIT_COMPLEMENTARY(5),
    SQUARE(6),
    SHADES(7);

    private final int value;

    private Rule(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the displayed name of the rule with the given value.
     */
    public static String getRuleName(int value) {
        // Looks the name up by position, so a value outside the array's range throws
        // ArrayIndexOutOfBoundsException.
        return BasicApplication.getContext().getResources().getStringArray(R.array.rule_items)[value];
    }
}
