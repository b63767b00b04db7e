package com.elvimex.provider;

import android.provider.BaseColumns;

import com.elvimex.provider.MacawContract.ColorSchemes;

/**
 * Column lists for color scheme queries. Callers read the columns by position, so the order is
 * part of the contract.
 */
public interface ColorSchemesQuery {

    /**
     * 0 _id, 1 name, 2 image path, 3 rule, 4 to 18 the five h, s, v triples, 19 graph path,
     * 20 group id.
     */
    String[] PROJECTION = {
            BaseColumns._ID,
            ColorSchemes.NAME,
            ColorSchemes.IMAGE_PATH,
            ColorSchemes.RULE,
            ColorSchemes.HUE1, ColorSchemes.SATURATION1, ColorSchemes.VALUE1,
            ColorSchemes.HUE2, ColorSchemes.SATURATION2, ColorSchemes.VALUE2,
            ColorSchemes.HUE3, ColorSchemes.SATURATION3, ColorSchemes.VALUE3,
            ColorSchemes.HUE4, ColorSchemes.SATURATION4, ColorSchemes.VALUE4,
            ColorSchemes.HUE5, ColorSchemes.SATURATION5, ColorSchemes.VALUE5,
            ColorSchemes.GRAPH_PATH,
            ColorSchemes.GROUP_ID,
    };

    /** 0 _id, 1 rule. */
    String[] PROJECTION_GROUP = {
            BaseColumns._ID,
            ColorSchemes.RULE,
    };

    /** Columns 0 to 19 of PROJECTION: the ones every database version has. */
    String[] PROJECTION_IMPORT = java.util.Arrays.copyOf(PROJECTION, 20);

    /** 0 _id, 1 group id, 2 active: the columns added in database version 6. */
    String[] PROJECTION_IMPORT_NEW_COLUMNS = {
            BaseColumns._ID,
            ColorSchemes.GROUP_ID,
            ColorSchemes.ACTIVE,
    };
}
