/*
 * Defines the column names, path segments and URIs shared by DatabaseHandler, MacawDatabase and
 * MacawProvider. The authority-based URIs are null until setupAuthority runs, which the
 * MacawProvider constructor does. setupAuthority sets BASE_CONTENT_URI before
 * ColorSchemes.setupContentUri reads it. The images authority is set separately through
 * setupAuthorityImages.
 */
package com.elvimex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class MacawContract {

    /**
     * The string values are the SQLite column names used in MacawDatabase's CREATE and ALTER
     * statements. Changing one needs a schema migration.
     */
    interface ColorSchemesColumns {
        /** Type: TEXT */
        String NAME = "name";

        /** Type: TEXT */
        String IMAGE_PATH = "image_path";

        /** Type: TEXT */
        String GRAPH_PATH = "graph_path";

        /** Type: REAL */
        String RULE = "rule";

        /** Type: FLOAT */
        String HUE1 = "hue1";
        /** Type: FLOAT */
        String SATURATION1 = "saturation1";
        /** Type: FLOAT */
        String VALUE1 = "value1";

        String HUE2 = "hue2";
        String SATURATION2 = "saturation2";
        String VALUE2 = "value2";

        String HUE3 = "hue3";
        String SATURATION3 = "saturation3";
        String VALUE3 = "value3";

        String HUE4 = "hue4";
        String SATURATION4 = "saturation4";
        String VALUE4 = "value4";

        String HUE5 = "hue5";
        String SATURATION5 = "saturatio5n"; // FIXME rename to saturation5
        String VALUE5 = "value5";

        String GROUP_ID = "group_id";

        String ACTIVE = "active";
    }

    public static final String PATH_COLOR_SCHEMES = "color_schemes";
    public static final String PATH_LAST_GROUP_ID = "last_group_id";
    public static final String PATH_COLOR_SCHEMES_COUNT = "color_schemes_count";

    /**
     * Static and mutable, so the last setupAuthority call decides the authority for the whole
     * process.
     */
    public static String CONTENT_AUTHORITY = null;

    public static Uri BASE_CONTENT_URI = null;

    public static String CONTENT_AUTHORITY_IMAGES = null;
    public static Uri BASE_CONTENT_URI_IMAGES = null;

    public static void setupAuthority(String authority) {
        CONTENT_AUTHORITY = authority;
        BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

        ColorSchemes.setupContentUri();

    }

    public static void setupAuthorityImages(String authority) {
        CONTENT_AUTHORITY_IMAGES = authority;
        BASE_CONTENT_URI_IMAGES = Uri.parse("content://" + CONTENT_AUTHORITY_IMAGES);
    }

    public static class ColorSchemes implements BaseColumns, ColorSchemesColumns {

        public static Uri CONTENT_URI = null;

        /**
         * Null means the provider query passes no ORDER BY, and SQLite then guarantees no row
         * order.
         */
        public static final String DEFAULT_SORT_ORDER = null;

        public static void setupContentUri() {
            CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COLOR_SCHEMES).build();
        }

        /**
         * For groupId 3 this gives .../color_schemes/3/groups. The provider matches it as a group
         * query, and getId returns "3".
         */
        public static Uri buildGroupUri(int groupId) {
            return CONTENT_URI.buildUpon().appendPath(groupId + "").appendPath("groups").build();
        }
    }

    public static class UriHandler {
        public static Uri buildUri(Uri uri, long id) {
            return uri.buildUpon().appendPath(id + "").build();
        }

        public static Uri buildUri(Uri uri, String id) {
            return uri.buildUpon().appendPath(id).build();
        }

        /**
         * Returns path segment 1, so .../color_schemes/12 gives "12". Throws if the URI has fewer
         * than two segments.
         */
        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Needs setupAuthorityImages to have run first, or BASE_CONTENT_URI_IMAGES is null.
         */
        public static Uri buildImageUri(String imageName) {
            return BASE_CONTENT_URI_IMAGES.buildUpon().appendPath(imageName).build();
        }
    }

}
