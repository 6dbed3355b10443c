// Stand-in for the bamboostorage library (com.pushtorefresh.bamboostorage), which is not served by
// Maven Central; written from this app's calls.
package com.pushtorefresh.bamboostorage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores {@link IBambooStorableItem}s through the ContentResolver at
 * content://authority/contentPath, where contentPath and the row id column come from the type's
 * {@link BambooStorableTypeMeta}.
 */
public class BambooStorage {

    private final ContentResolver mContentResolver;
    private final Resources mResources;
    private final String mAuthority;

    /**
     * Keeps the application context (when there is one), so holding the storage does not hold an
     * activity.
     */
    public BambooStorage(@NonNull Context context, @NonNull String authority) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mContentResolver = appContext.getContentResolver();
        mResources = appContext.getResources();
        mAuthority = authority;
    }

    /**
     * Inserts the item as a new row and sets its internal id to the new row id.
     *
     * @throws IllegalStateException if the provider could not insert the row
     */
    public void add(@NonNull IBambooStorableItem item) {
        Uri itemUri = mContentResolver.insert(contentUri(item.getClass()), item.toContentValues(mResources));
        if (itemUri == null) {
            throw new IllegalStateException("Could not insert " + item.getClass().getName());
        }
        item.setInternalId(ContentUris.parseId(itemUri));
    }

    /**
     * Adds each item in the collection's order, one insert per item.
     */
    public void addAll(@NonNull Collection<? extends IBambooStorableItem> items) {
        for (IBambooStorableItem item : items) {
            add(item);
        }
    }

    /**
     * Every stored item of the type, in the table's natural order.
     */
    @NonNull
    public <T extends IBambooStorableItem> List<T> getAsList(@NonNull Class<T> type) {
        return getAsList(type, null, null);
    }

    /**
     * The stored items of the type matching the where clause ("column = ?" with its args).
     */
    @NonNull
    public <T extends IBambooStorableItem> List<T> getAsList(@NonNull Class<T> type, @Nullable String where, @Nullable String[] whereArgs) {
        List<T> items = new ArrayList<>();
        Cursor cursor = query(type, where, whereArgs, null);
        try {
            while (cursor.moveToNext()) {
                items.add(fromCursor(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * The first matching item in orderBy order, or null when none matches.
     */
    @Nullable
    public <T extends IBambooStorableItem> T getFirst(@NonNull Class<T> type, @Nullable String where, @Nullable String[] whereArgs, @Nullable String orderBy) {
        Cursor cursor = query(type, where, whereArgs, orderBy);
        try {
            return cursor.moveToFirst() ? fromCursor(type, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the rows of the type matching the where clause; returns how many were deleted.
     */
    public int remove(@NonNull Class<? extends IBambooStorableItem> type, @Nullable String where, @Nullable String[] whereArgs) {
        return mContentResolver.delete(contentUri(type), where, whereArgs);
    }

    /**
     * Deletes every row of the type; returns how many were deleted.
     */
    public int removeAllOfType(@NonNull Class<? extends IBambooStorableItem> type) {
        return remove(type, null, null);
    }

    @NonNull
    private Cursor query(@NonNull Class<? extends IBambooStorableItem> type, @Nullable String where, @Nullable String[] whereArgs, @Nullable String orderBy) {
        Cursor cursor = mContentResolver.query(contentUri(type), null, where, whereArgs, orderBy);
        if (cursor == null) {
            throw new IllegalStateException("No provider answered for " + contentUri(type));
        }
        return cursor;
    }

    /**
     * Makes an item with the type's no-arg constructor and fills it from the cursor's current row.
     */
    @NonNull
    private static <T extends IBambooStorableItem> T fromCursor(@NonNull Class<T> type, @NonNull Cursor cursor) {
        T item;
        try {
            item = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs an accessible no-arg constructor", e);
        }
        item.fillFromCursor(cursor);
        item.setInternalId(cursor.getLong(cursor.getColumnIndexOrThrow(typeMeta(type).internalIdFieldName())));
        return item;
    }

    @NonNull
    private Uri contentUri(@NonNull Class<?> type) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(mAuthority)
                .appendPath(typeMeta(type).contentPath())
                .build();
    }

    @NonNull
    private static BambooStorableTypeMeta typeMeta(@NonNull Class<?> type) {
        BambooStorableTypeMeta meta = type.getAnnotation(BambooStorableTypeMeta.class);
        if (meta == null) {
            throw new IllegalArgumentException(type.getName() + " has no @BambooStorableTypeMeta");
        }
        return meta;
    }
}
