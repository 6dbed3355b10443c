// Stand-in for the bamboostorage library (com.pushtorefresh.bamboostorage), which is not served by
// Maven Central; written from this app's calls.
package com.pushtorefresh.bamboostorage;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.annotation.NonNull;

/**
 * An object BambooStorage can write to and read from a table. Implementations need a no-arg
 * constructor and a {@link BambooStorableTypeMeta} annotation.
 */
public interface IBambooStorableItem {

    /**
     * Row id inside the database, 0 while the item is not stored.
     */
    long getInternalId();

    /**
     * Called by BambooStorage after an insert and after reading a row.
     */
    void setInternalId(long internalId);

    /**
     * Column values to insert; the row id column is left out.
     */
    @NonNull
    ContentValues toContentValues(@NonNull Resources resources);

    /**
     * Reads the item's columns from the cursor's current row.
     */
    void fillFromCursor(@NonNull Cursor cursor);
}
