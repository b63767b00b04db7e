/*
 * Abstract provider. A subclass passes its authority to the constructor, which configures
 * MacawContract's static URIs and builds the static URI matcher, so contract URIs work only after
 * a provider instance exists. Each matched URI maps to the color_schemes table, except the count
 * and last-group-id paths, which return one-row in-memory cursors. insert, update and delete
 * notify observers of the URI they were given. applyBatch runs a whole batch inside one SQLite
 * transaction.
 */
package com.elvimex.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lanbebex.utils.misc.LogUtils;
import com.elvimex.provider.MacawContract.ColorSchemes;
import com.elvimex.provider.MacawDatabase.Tables;
import com.elvimex.utils.MacawUtils;

import java.util.ArrayList;

import static com.elvimex.provider.MacawContract.PATH_COLOR_SCHEMES;
import static com.elvimex.provider.MacawContract.PATH_COLOR_SCHEMES_COUNT;
import static com.elvimex.provider.MacawContract.PATH_LAST_GROUP_ID;

public abstract class MacawProvider extends ContentProvider {

    /**
     * Static, but replaced by each constructed provider, so all instances share the matcher for
     * the most recent authority.
     */
    private static UriMatcher sUriMatcher;

    private MacawDatabase openHelper;

    private static final int COLOR_SCHEMES = 100;
    private static final int COLOR_SCHEME_ID = 101;
    private static final int COLOR_SCHEMES_GROUP = 102;
    private static final int PREFS_LAST_GROUP_ID = 200;
    private static final int COLOR_SCHEMES_COUNT = 300;

    public MacawProvider(String authority) {
        MacawContract.setupAuthority(authority);
        sUriMatcher = buildUriMatcher();
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // The database opens lazily on the first getReadableDatabase or getWritableDatabase call.
        openHelper = new MacawDatabase(context);
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int no = 0;
        switch (match) {
            case COLOR_SCHEMES:
                no = db.delete(Tables.COLOR_SCHEMES, selection, selectionArgs);
                break;
            case COLOR_SCHEME_ID: {
                final String selectionS = BaseColumns._ID + "= ?";
                // The row id is the URI's second path segment.
                no = db.delete(Tables.COLOR_SCHEMES, selectionS, new String[]{MacawContract.UriHandler.getId(uri)});
                break;
            }
        }
        // Runs even when nothing matched or nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return no;
    }

    @Override
    public String getType(Uri uri) {
        // not used right now
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        long rowId;
        Uri inserted = null;
        switch (match) {
            case COLOR_SCHEMES:
                // insertOrThrow throws on a constraint or SQL error instead of returning -1.
                // Inside applyBatch, that throw rolls back the batch.
                rowId = db.insertOrThrow(Tables.COLOR_SCHEMES, null, values);
                // For example, rowId 12 gives .../color_schemes/12.
                inserted = MacawContract.UriHandler.buildUri(MacawContract.ColorSchemes.CONTENT_URI, rowId + "");
                break;
        }
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = openHelper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final int match = sUriMatcher.match(uri);
        Cursor cursor = null;
        switch (match) {
            case COLOR_SCHEMES:
                qb.setTables(Tables.COLOR_SCHEMES);
                break;
            case COLOR_SCHEME_ID:
                qb.setTables(Tables.COLOR_SCHEMES);
                // appendWhereEscapeString quotes the id, so the clause becomes _id='12'.
                qb.appendWhere(BaseColumns._ID + "=");
                qb.appendWhereEscapeString(MacawContract.UriHandler.getId(uri));
                break;
            case COLOR_SCHEMES_GROUP:
                qb.setTables(Tables.COLOR_SCHEMES);
                qb.appendWhere(ColorSchemes.GROUP_ID + "=");
                qb.appendWhereEscapeString(MacawContract.UriHandler.getId(uri));
                break;
            case COLOR_SCHEMES_COUNT:
                // Counts every row with no filter. The selection arguments are ignored here.
                long count = DatabaseUtils.queryNumEntries(db, Tables.COLOR_SCHEMES);
                LogUtils.d("Couuunt " + count);
                cursor = new MatrixCursor(new String[]{PATH_COLOR_SCHEMES_COUNT});
                ((MatrixCursor) cursor).addRow(new Object[]{count});
                return cursor;
            case PREFS_LAST_GROUP_ID:
                // The value comes from MacawUtils and not from the database.
                int groupId = MacawUtils.getLastGroupId();
                cursor = new MatrixCursor(new String[]{PATH_LAST_GROUP_ID});
                ((MatrixCursor) cursor).addRow(new Object[]{groupId});
                return cursor;
        }
        // Only the three table cases reach this point. Their restriction is ANDed with any caller
        // selection.
        cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int no = 0;
        switch (match) {
            // Updates only single rows. A URI for the whole table or a group updates nothing and
            // returns 0.
            case COLOR_SCHEME_ID:
                final String selectionS = BaseColumns._ID + "= ?";
                no = db.update(Tables.COLOR_SCHEMES, values, selectionS, new String[]{MacawContract.UriHandler.getId(uri)});
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return no;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // insert and update get the database from the same helper, so the operations below join
        // this transaction. Passing results lets later operations read earlier results through
        // back-references. An exception skips setTransactionSuccessful, and endTransaction then
        // rolls back every operation.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = MacawContract.CONTENT_AUTHORITY;
        matcher.addURI(authority, PATH_COLOR_SCHEMES, COLOR_SCHEMES);
        // "*" matches exactly one segment. So .../color_schemes/12 is a single row and
        // .../color_schemes/12/groups is a group query.
        matcher.addURI(authority, PATH_COLOR_SCHEMES + "/*", COLOR_SCHEME_ID);
        matcher.addURI(authority, PATH_COLOR_SCHEMES + "/*/groups", COLOR_SCHEMES_GROUP);
        matcher.addURI(authority, PATH_LAST_GROUP_ID, PREFS_LAST_GROUP_ID);
        matcher.addURI(authority, PATH_COLOR_SCHEMES_COUNT, COLOR_SCHEMES_COUNT);
        return matcher;
    }

}
