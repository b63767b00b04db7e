/*
 * SQLiteOpenHelper for macaw.db, which holds one color_schemes table at schema version 6. A fresh
 * install creates the full table. An upgrade from version 5 adds the group_id and active columns
 * and keeps existing rows. An upgrade from any other version drops and recreates the table.
 * Writable connections turn on SQLite foreign key enforcement when opened.
 */
package com.elvimex.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.lanbebex.utils.misc.LogUtils;
import com.elvimex.provider.MacawContract.ColorSchemesColumns;

public class MacawDatabase extends SQLiteOpenHelper {

    public interface Tables {
        /**
         * Color schemes table
         */
        String COLOR_SCHEMES = "color_schemes";
    }

    private static final String DATABASE_NAME = "macaw.db";

    /**
     * Raising this triggers onUpgrade, which also needs a matching case or the table gets dropped.
     */
    private static final int DATABASE_VERSION = 6;

    private static final int VERSION_LAUNCH = 5;

    private static final int VERSION_ADD_EXTRA_COLUMNS = 6;

    public MacawDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here differs from the import's positional reads, which go through the
        // query projection and not table order. group_id defaults to -1 and active to 1 for rows
        // inserted without them.
        db.execSQL("CREATE TABLE " + Tables.COLOR_SCHEMES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ColorSchemesColumns.NAME + " TEXT,"
                + ColorSchemesColumns.IMAGE_PATH + " TEXT,"
                + ColorSchemesColumns.RULE + " REAL,"
                + ColorSchemesColumns.HUE1 + " REAL,"
                + ColorSchemesColumns.SATURATION1 + " REAL,"
                + ColorSchemesColumns.VALUE1 + " REAL,"
                + ColorSchemesColumns.HUE2 + " REAL,"
                + ColorSchemesColumns.SATURATION2 + " REAL,"
                + ColorSchemesColumns.VALUE2 + " REAL,"
                + ColorSchemesColumns.HUE3 + " REAL,"
                + ColorSchemesColumns.SATURATION3 + " REAL,"
                + ColorSchemesColumns.VALUE3 + " REAL,"
                + ColorSchemesColumns.HUE4 + " REAL,"
                + ColorSchemesColumns.SATURATION4 + " REAL,"
                + ColorSchemesColumns.VALUE4 + " REAL,"
                + ColorSchemesColumns.HUE5 + " REAL,"
                + ColorSchemesColumns.SATURATION5 + " REAL,"
                + ColorSchemesColumns.VALUE5 + " REAL,"
                + ColorSchemesColumns.GRAPH_PATH + " TEXT,"
                + ColorSchemesColumns.GROUP_ID + " INTEGER" + " DEFAULT -1,"
                + ColorSchemesColumns.ACTIVE + " INTEGER DEFAULT 1"
                + ")");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LogUtils.d("onUpgrade() from " + oldVersion + " to " + newVersion);

        // NOTE: This switch statement is designed to handle cascading database
        // updates,
        // starting at the current version and falling through to all future
        // upgrade cases. Only use "break;" when you want to drop and recreate
        // the entire database.
        int version = oldVersion;
        // From version 5 both columns are added and version becomes 6, so nothing is dropped. From
        // version 4 no case matches, version stays 4, and the check below drops and recreates the
        // table, losing every row.
        switch (version) {
            case VERSION_LAUNCH:
                LogUtils.d("Upgrade by adding extra columns");
                db.execSQL("ALTER TABLE " + Tables.COLOR_SCHEMES + " ADD COLUMN " + ColorSchemesColumns.GROUP_ID +
                        " INTEGER" + " DEFAULT -1");
                db.execSQL("ALTER TABLE " + Tables.COLOR_SCHEMES + " ADD COLUMN " + ColorSchemesColumns.ACTIVE + " INTEGER DEFAULT 1");
                version = VERSION_ADD_EXTRA_COLUMNS;
        }

        LogUtils.d("after upgrade logic, at version " + version);
        // Any upgrade path that does not end at the current version falls back to a clean schema.
        if (version != DATABASE_VERSION) {
            db.execSQL("DROP TABLE IF EXISTS " + Tables.COLOR_SCHEMES);
            onCreate(db);
        }
    }
}
