// Stand-in for the bamboostorage library (com.pushtorefresh.bamboostorage), which is not served by
// Maven Central; written from this app's calls.
package com.pushtorefresh.bamboostorage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A ContentProvider over one SQLiteOpenHelper. The first path segment of every Uri names the
 * table: content://authority/table.
 */
public abstract class ABambooSQLiteOpenHelperContentProvider extends ContentProvider {

    private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private SQLiteOpenHelper mSQLiteOpenHelper;

    /**
     * Called once, from onCreate.
     */
    @NonNull
    protected abstract SQLiteOpenHelper provideSQLiteOpenHelper();

    @Override
    public boolean onCreate() {
        mSQLiteOpenHelper = provideSQLiteOpenHelper();
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mSQLiteOpenHelper.getReadableDatabase()
                .query(tableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns the Uri with the new row id appended, or null when the row could not be inserted.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long rowId = mSQLiteOpenHelper.getWritableDatabase().insert(tableName(uri), null, values);
        if (rowId == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mSQLiteOpenHelper.getWritableDatabase().update(tableName(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int count = mSQLiteOpenHelper.getWritableDatabase().delete(tableName(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + tableName(uri);
    }

    private void notifyChange(@NonNull Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The first path segment; only plain identifiers are taken, as it goes into the SQL text.
     */
    @NonNull
    private static String tableName(@NonNull Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !TABLE_NAME.matcher(segments.get(0)).matches()) {
            throw new IllegalArgumentException("No table in uri " + uri);
        }
        return segments.get(0);
    }
}
