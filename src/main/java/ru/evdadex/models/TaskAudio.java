/*
 * Stores the audio track attached to a task as a row of the audios table, keyed back to its task
 * by order id rather than by the task's internal id. Url, artist and title come from JSON through
 * Gson. The order id is set by Task.save before the row is added, and loadByOrderId reads the row
 * back for Task.loadByOrderId.
 */
package ru.evdadex.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pushtorefresh.bamboostorage.BambooStorableTypeMeta;
import com.pushtorefresh.bamboostorage.IBambooStorableItem;

import java.io.Serializable;

import ru.evdadex.database.Storage;

@BambooStorableTypeMeta(contentPath = TaskAudio.Info.TABLE_NAME, internalIdFieldName = TaskAudio.Info.INTERNAL_ID)
public class TaskAudio implements IBambooStorableItem, Serializable {

    /**
     * Starts at 0 and changes only through setInternalId. toContentValues does not write it, so
     * the _id INTEGER PRIMARY KEY column gets its value from SQLite when an insert omits it.
     */
    private long mInternalItemId = 0L;
    /**
     * Not in the JSON, so it stays 0 after parsing until Task.save copies the owning task's order
     * id into it.
     */
    private long orderId;
    @Expose @SerializedName("url") private String url;
    @Expose @SerializedName("artist") private String artist;
    @Expose @SerializedName("title") private String title;

    /**
     * Column names used alike by toContentValues, fillFromCursor, loadByOrderId and
     * SQL_CREATE_TABLE.
     */
    public interface Info {
        String TABLE_NAME = "audios";
        String INTERNAL_ID = "_id";
        String ORDER_ID = "order_id";
        String URL = "url";
        String ARTIST = "artist";
        String TITLE = "title";

        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + INTERNAL_ID + " INTEGER PRIMARY KEY, "
                + ORDER_ID + " INTEGER, "
                + URL + " TEXT, "
                + ARTIST + " TEXT, "
                + TITLE + " TEXT"
                + ");";
    }

    @Override
    public long getInternalId() {
        return mInternalItemId;
    }

    @Override
    public void setInternalId(long internalItemId) {
        this.mInternalItemId = internalItemId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getUrl() {
        return url;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull Resources resources) {
        // _id is omitted, so only the four data columns are written, matching the four that
        // fillFromCursor reads back.
        ContentValues cv = new ContentValues();

        cv.put(Info.ORDER_ID, orderId);
        cv.put(Info.URL, url);
        cv.put(Info.ARTIST, artist);
        cv.put(Info.TITLE, title);

        return cv;
    }

    @Override
    public void fillFromCursor(@NonNull Cursor cursor) {
        // Columns are resolved by name, so the fields load correctly whatever the column order.
        orderId = cursor.getLong(cursor.getColumnIndex(Info.ORDER_ID));
        url = cursor.getString(cursor.getColumnIndex(Info.URL));
        artist = cursor.getString(cursor.getColumnIndex(Info.ARTIST));
        title = cursor.getString(cursor.getColumnIndex(Info.TITLE));
    }

    @Nullable
    public static TaskAudio loadByOrderId(@NonNull Context context, long orderId) {
        return Storage.getInstance(context).getFirst(TaskAudio.class, Info.ORDER_ID + " = ?", new String[]{String.valueOf(orderId)}, Info.INTERNAL_ID);
    }
}
