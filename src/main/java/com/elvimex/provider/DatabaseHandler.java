/*
 * Wraps every read and write of color-scheme rows made through Android's ContentResolver against
 * the provider at MacawContract's authority, so callers never build ContentValues or column
 * indices themselves. Saving, the count check and the getColorScheme query run on the calling
 * thread. Deletes, renames, recolors and active switches each start a new background thread and
 * return at once. The Cursor helpers read by fixed column position and expect a cursor shaped like
 * ColorSchemesQuery.PROJECTION. The import copies rows from a second provider in two ordered
 * passes and then copies its last group id into MacawUtils.
 */
package com.elvimex.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.provider.MacawContract.ColorSchemes;
import com.elvimex.provider.MacawContract.ColorSchemesColumns;
import com.elvimex.provider.MacawContract.UriHandler;
import com.elvimex.ui.utils.MacawApplication;
import com.elvimex.utils.MacawUtils;

import java.util.ArrayList;

import static com.lanbebex.utils.misc.LogUtils.printStackTrace;
import static com.elvimex.provider.MacawContract.BASE_CONTENT_URI;
import static com.elvimex.provider.MacawContract.PATH_COLOR_SCHEMES;
import static com.elvimex.provider.MacawContract.PATH_COLOR_SCHEMES_COUNT;
import static com.elvimex.provider.MacawContract.PATH_LAST_GROUP_ID;

/**
 * Helper class to perform actions related to the database
 */
public class DatabaseHandler {

    /**
     * Inserts one row on the calling thread and returns its URI, e.g. .../color_schemes/12.
     * combinedHsv holds five HSV triples laid out flat, so it needs at least 15 entries. Color k
     * (0-based), channel c is at index 3*k + c; for example, the third color's saturation is at
     * index 7.
     */
    public static Uri saveColorScheme(Context ctx, String paletteName, String picPathString, String spectrumPathString, int combinedRule,
                                      float[] combinedHsv, int groupId, boolean active) {
        ContentValues values = new ContentValues();
        values.put(ColorSchemesColumns.NAME, paletteName);
        values.put(ColorSchemesColumns.IMAGE_PATH, picPathString);
        values.put(ColorSchemesColumns.GRAPH_PATH, spectrumPathString);
        values.put(ColorSchemesColumns.RULE, combinedRule);
        values.put(ColorSchemesColumns.HUE1, combinedHsv[0]);
        values.put(ColorSchemesColumns.SATURATION1, combinedHsv[1]);
        values.put(ColorSchemesColumns.VALUE1, combinedHsv[2]);
        values.put(ColorSchemesColumns.HUE2, combinedHsv[3]);
        values.put(ColorSchemesColumns.SATURATION2, combinedHsv[4]);
        values.put(ColorSchemesColumns.VALUE2, combinedHsv[5]);
        values.put(ColorSchemesColumns.HUE3, combinedHsv[6]);
        values.put(ColorSchemesColumns.SATURATION3, combinedHsv[7]);
        values.put(ColorSchemesColumns.VALUE3, combinedHsv[8]);
        values.put(ColorSchemesColumns.HUE4, combinedHsv[9]);
        values.put(ColorSchemesColumns.SATURATION4, combinedHsv[10]);
        values.put(ColorSchemesColumns.VALUE4, combinedHsv[11]);
        values.put(ColorSchemesColumns.HUE5, combinedHsv[12]);
        values.put(ColorSchemesColumns.SATURATION5, combinedHsv[13]);
        values.put(ColorSchemesColumns.VALUE5, combinedHsv[14]);
        values.put(ColorSchemesColumns.GROUP_ID, groupId);
        // ACTIVE takes the boolean as given. Rows inserted without it get the column default of 1
        // from MacawDatabase.
        values.put(ColorSchemesColumns.ACTIVE, active);

        // MacawProvider.insert builds the returned URI from the new row id and notifies observers
        // of that URI.
        return ctx.getContentResolver().insert(MacawContract.ColorSchemes.CONTENT_URI, values);
    }

    /**
     * Returns before the row is gone. The delete runs on a new thread against
     * .../color_schemes/<id>, which the provider matches as a single row and deletes by _id.
     * Callers learn of completion only through content observers.
     */
    public static void deleteColorScheme(final long id) {
        new Thread() {
            @Override
            public void run() {
                BasicApplication.getContext().getContentResolver().delete(
                        MacawContract.UriHandler.buildUri(MacawContract.ColorSchemes.CONTENT_URI, id), null, null);
            }
        }.start();
    }

    /**
     * The provider's update handles only single-row URIs such as .../color_schemes/12. Any other
     * URI updates nothing, yet observers are still notified.
     */
    public static void updateNameOfColorScheme(final Uri uri, final String name) {
        new Thread() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(ColorSchemesColumns.NAME, name);
                BasicApplication.getContext().getContentResolver().update(uri, values, null, null);
            }
        }.start();
    }

    /**
     * Both updates go in one batch, and MacawProvider.applyBatch runs them in one transaction. If
     * either throws, neither flag changes. The old row is cleared first, so if oldUri equals
     * newUri the second update wins and the row ends up active.
     */
    public static void updateActiveColorScheme(final Uri oldUri, final Uri newUri) {
        new Thread() {
            @Override
            public void run() {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                ContentValues values = new ContentValues();
                values.put(ColorSchemesColumns.ACTIVE, false);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(oldUri);
                builder.withValues(values);
                operations.add(builder.build());

                values = new ContentValues();
                values.put(ColorSchemesColumns.ACTIVE, true);
                builder = ContentProviderOperation.newUpdate(newUri);
                builder.withValues(values);
                operations.add(builder.build());

                try {
                    BasicApplication.getContext().getContentResolver().applyBatch(MacawContract.CONTENT_AUTHORITY, operations);
                } catch (Throwable e) {
                }
            }
        }.start();
    }

    /**
     * grabIndex picks the color slot from 0 to 4. For example, grabIndex 2 writes hsv[0], hsv[1]
     * and hsv[2] into hue3, saturation3 and value3. Only the first three entries of hsv are read.
     * An index outside 0 to 4 throws on the background thread, and nothing is written.
     */
    public static void updateColor(final Uri paletteUri, final int grabIndex, final float[] hsv) {
        new Thread() {
            @Override
            public void run() {
                String[][] hsvFields = new String[][]{
                        {ColorSchemesColumns.HUE1, ColorSchemesColumns.SATURATION1, ColorSchemesColumns.VALUE1},
                        {ColorSchemesColumns.HUE2, ColorSchemesColumns.SATURATION2, ColorSchemesColumns.VALUE2},
                        {ColorSchemesColumns.HUE3, ColorSchemesColumns.SATURATION3, ColorSchemesColumns.VALUE3},
                        {ColorSchemesColumns.HUE4, ColorSchemesColumns.SATURATION4, ColorSchemesColumns.VALUE4},
                        {ColorSchemesColumns.HUE5, ColorSchemesColumns.SATURATION5, ColorSchemesColumns.VALUE5},
                };
                ContentValues values = new ContentValues();
                values.put(hsvFields[grabIndex][0], hsv[0]);
                values.put(hsvFields[grabIndex][1], hsv[1]);
                values.put(hsvFields[grabIndex][2], hsv[2]);
                BasicApplication.getContext().getContentResolver().update(paletteUri, values, null, null);
            }
        }.start();
    }

    /**
     * Blocks on a provider query. Returns false when the count query yields no cursor or no row.
     */
    public static boolean hasColorSchemes() {
        return getColorSchemesNo() > 0;
    }

    public static long getColorSchemesNo() {
        Uri countUrl = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COLOR_SCHEMES_COUNT).build();

        Cursor cursor = BasicApplication.getContext().getContentResolver().query(countUrl, null, null, null, null);
        if (cursor != null) {
            // The finally block closes the cursor on both the early return and the fall-through.
            try {
                if (cursor.moveToFirst()) {
                    long count = cursor.getLong(0);
                    LogUtils.d("nuuuumber of color schemes = " + count);
                    return count;
                }
            } finally {
                cursor.close();
            }
        }
        // Returned when the cursor is null or has no row, so callers cannot tell a failed query
        // from an empty table.
        return 0;
    }

    /**
     * Copies rows from the provider at the fixed authority com.elvimex.provider into the one at
     * CONTENT_AUTHORITY, in two passes. The first pass inserts the base columns with group -1 and
     * active 1. The second copies group_id and active onto the inserted rows. Finally the last
     * group id is copied into MacawUtils.
     */
    public static void performImportFromLiteVersion() {
        // Declared outside the try so the outer catch can close whichever cursor is open when an
        // exception is thrown.
        Cursor cursor = null;
        // Starts empty rather than null. The second pass indexes into it by cursor position.
        ContentProviderResult[] inserted = new ContentProviderResult[0];
        try {
            Uri url = Uri.parse("content://com.elvimex.provider" + "/" + PATH_COLOR_SCHEMES);
            // Columns are then read by position: 1 is the name, 2 the image path, 3 the rule, 4 to
            // 18 the five HSV triples and 19 the graph path.
            cursor = MacawApplication.getContext().getContentResolver().query(url, ColorSchemesQuery.PROJECTION_IMPORT, null, null, ColorSchemes.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    do {
                        ContentValues values = new ContentValues();
                        values.put(ColorSchemesColumns.NAME, cursor.getString(1));

                        String imagePath = cursor.getString(2);
                        if (!TextUtils.isEmpty(imagePath)) {
                            // Every occurrence of "com.elvimex" is rewritten, e.g.
                            // "/data/data/com.elvimex/files/a.png" becomes
                            // "/data/data/com.elvimex.pro/files/a.png". Null or empty paths are
                            // stored as they are.
                            imagePath = imagePath.replace("com.elvimex", "com.elvimex.pro");
                        }
                        values.put(ColorSchemesColumns.IMAGE_PATH, imagePath);

                        String graphPath = cursor.getString(19);
                        if (!TextUtils.isEmpty(graphPath)) {
                            graphPath = graphPath.replace("com.elvimex", "com.elvimex.pro");
                        }
                        values.put(ColorSchemesColumns.GRAPH_PATH, graphPath);

                        values.put(ColorSchemesColumns.RULE, cursor.getInt(3));

                        values.put(ColorSchemesColumns.HUE1, cursor.getFloat(4));
                        values.put(ColorSchemesColumns.SATURATION1, cursor.getFloat(5));
                        values.put(ColorSchemesColumns.VALUE1, cursor.getFloat(6));

                        values.put(ColorSchemesColumns.HUE2, cursor.getFloat(7));
                        values.put(ColorSchemesColumns.SATURATION2, cursor.getFloat(8));
                        values.put(ColorSchemesColumns.VALUE2, cursor.getFloat(9));

                        values.put(ColorSchemesColumns.HUE3, cursor.getFloat(10));
                        values.put(ColorSchemesColumns.SATURATION3, cursor.getFloat(11));
                        values.put(ColorSchemesColumns.VALUE3, cursor.getFloat(12));

                        values.put(ColorSchemesColumns.HUE4, cursor.getFloat(13));
                        values.put(ColorSchemesColumns.SATURATION4, cursor.getFloat(14));
                        values.put(ColorSchemesColumns.VALUE4, cursor.getFloat(15));

                        values.put(ColorSchemesColumns.HUE5, cursor.getFloat(16));
                        values.put(ColorSchemesColumns.SATURATION5, cursor.getFloat(17));
                        values.put(ColorSchemesColumns.VALUE5, cursor.getFloat(18));

                        // These equal the column defaults in MacawDatabase. The second pass
                        // overwrites both with the source's own values.
                        values.put(ColorSchemesColumns.GROUP_ID, -1);
                        values.put(ColorSchemesColumns.ACTIVE, 1);

                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ColorSchemes.CONTENT_URI);
                        builder.withValues(values);
                        operations.add(builder.build());
                    } while (cursor.moveToNext());
                    if (!operations.isEmpty()) {
                        // The provider's applyBatch inserts all rows in one transaction and
                        // returns results in operation order, so inserted[i].uri is the new row
                        // copied from source row i.
                        inserted = BasicApplication.getContext().getContentResolver().applyBatch(MacawContract.CONTENT_AUTHORITY, operations);
                    }
                }
                cursor.close();
            }

            // A failure from here on is only logged. The rows the first pass committed stay in
            // place.
            try {
                url = Uri.parse("content://com.elvimex.provider" + "/" + PATH_COLOR_SCHEMES);
                cursor = MacawApplication.getContext().getContentResolver().query(url, ColorSchemesQuery.PROJECTION_IMPORT_NEW_COLUMNS, null, null, ColorSchemes.DEFAULT_SORT_ORDER);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        do {
                            ContentValues values = new ContentValues();

                            // Both passes read the source in the same order, so each update
                            // targets the row the first pass inserted at the same position.
                            values.put(ColorSchemesColumns.GROUP_ID, cursor.getInt(1));
                            values.put(ColorSchemesColumns.ACTIVE, cursor.getInt(2));

                            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(inserted[cursor.getPosition()].uri);
                            builder.withValues(values);
                            operations.add(builder.build());

                        } while (cursor.moveToNext() && cursor.getPosition() < inserted.length);
                        if (!operations.isEmpty()) {
                            BasicApplication.getContext().getContentResolver().applyBatch(MacawContract.CONTENT_AUTHORITY, operations);
                        }
                    }
                    cursor.close();
                }


                // The source provider answers last_group_id with a single-row cursor whose column
                // 0 is the id.
                url = Uri.parse("content://com.elvimex.provider" + "/" + PATH_LAST_GROUP_ID);
                cursor = BasicApplication.getContext().getContentResolver().query(url, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int groupId = cursor.getInt(0);
                        MacawUtils.saveLastGroupId(groupId);
                    }
                    cursor.close();
                }
            }catch(Throwable e){
                printStackTrace(e);
            }
        } catch (Throwable e) {
            printStackTrace(e);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Moves the cursor to its first row as a side effect and reads the same positions the import
     * uses. The result is indexed as [color][channel], so hsv[2][1] is the third color's
     * saturation from column 11. Returns null for a null or empty cursor.
     */
    public static float[][] getHsv(Cursor cursor) {
        if  (cursor != null && cursor.moveToFirst()) {
            float[][] hsv = new float[5][3];
            hsv[0][0] = cursor.getFloat(4);
            hsv[0][1] = cursor.getFloat(5);
            hsv[0][2] = cursor.getFloat(6);
            hsv[1][0] = cursor.getFloat(7);
            hsv[1][1] = cursor.getFloat(8);
            hsv[1][2] = cursor.getFloat(9);
            hsv[2][0] = cursor.getFloat(10);
            hsv[2][1] = cursor.getFloat(11);
            hsv[2][2] = cursor.getFloat(12);
            hsv[3][0] = cursor.getFloat(13);
            hsv[3][1] = cursor.getFloat(14);
            hsv[3][2] = cursor.getFloat(15);
            hsv[4][0] = cursor.getFloat(16);
            hsv[4][1] = cursor.getFloat(17);
            hsv[4][2] = cursor.getFloat(18);
            return hsv;
        }
        return null;
    }

    /**
     * Reads column 2 of the first row only, and repositions the cursor there.
     */
    public static String getPicturePath(Cursor cursor) {
        if(cursor != null && cursor.moveToFirst()) {
            return cursor.getString(2);
        }
        return null;
    }

    /**
     * Column 19 of the first row, matching the graph path position used by the import.
     */
    public static String getSpectrumPath(Cursor cursor) {
        if(cursor != null && cursor.moveToFirst()) {
            return cursor.getString(19);
        }
        return null;
    }

    /**
     * Column 1 of the first row.
     */
    public static String getPaletteName(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            return cursor.getString(1);
        }
        return null;
    }

    public static Cursor getColorScheme(Uri uri){
        // The caller owns and must close the returned cursor. The provider registers it for change
        // notifications on uri.
        return BasicApplication.getContext().getContentResolver().query(uri, ColorSchemesQuery.PROJECTION, null, null, ColorSchemes.DEFAULT_SORT_ORDER);
    }
}
