/*
 * Holds one notification with a server id, a text and a creation value, read from JSON by Gson and
 * kept as a row of the notifications table. toContentValues writes those three fields and
 * fillFromCursor reads them back by column name, while _id is assigned by SQLite and kept apart in
 * the internal id field. It has no static helpers, so callers reach the storage directly.
 */
package ru.evdadex.models;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pushtorefresh.bamboostorage.BambooStorableTypeMeta;
import com.pushtorefresh.bamboostorage.IBambooStorableItem;

import java.io.Serializable;

@BambooStorableTypeMeta(contentPath = Notification.Info.TABLE_NAME, internalIdFieldName = Notification.Info.INTERNAL_ID)
public class Notification implements IBambooStorableItem, Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("created")
    private long created;

    /**
     * Id inside db.
     */
    private long mInternalItemId = 0;

    public interface Info {
        String TABLE_NAME = "notifications";
        String INTERNAL_ID = "_id";
        String ID = "id";
        String TEXT = "text";
        String CREATED = "created";
        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * id and created are long fields stored as INTEGER, which in SQLite holds the full 64-bit
         * range, so they round-trip through getLong without loss.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
                + " (" + INTERNAL_ID + " INTEGER PRIMARY KEY, " +
                ID + " INTEGER, " +
                TEXT + " TEXT, " +
                CREATED + " INTEGER" +
                ");";

    }

    /**
     * Returns id inside database. AVAILABLE ONLY FOR STORED OBJECTS!
     */
    @Override
    public long getInternalId() {
        return mInternalItemId;
    }

    /**
     * Sets internal database id. FOR CALLING FROM BAMBOO STORAGE ONLY!
     */
    @Override
    public void setInternalId(long internalId) {
        mInternalItemId = internalId;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getCreated() {
        return created;
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull Resources resources) {
        // _id is not written, so an insert lets SQLite pick the row key; the server id goes to its
        // own id column, which is not unique.
        ContentValues contentValues = new ContentValues();
        contentValues.put(Info.ID, id);
        contentValues.put(Info.TEXT, text);
        contentValues.put(Info.CREATED, created);
        return contentValues;
    }

    @Override
    public void fillFromCursor(@NonNull Cursor cursor) {
        // Columns are found by name with getColumnIndex, so the cursor must have been queried with
        // all three of them.
        id = cursor.getLong(cursor.getColumnIndex(Notification.Info.ID));
        text = cursor.getString(cursor.getColumnIndex(Notification.Info.TEXT));
        created = cursor.getLong(cursor.getColumnIndex(Notification.Info.CREATED));
    }
}
