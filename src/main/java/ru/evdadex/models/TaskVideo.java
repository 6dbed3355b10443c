/*
 * Stores the video attached to a task as a row of the videos table, linked to its task by order
 * id. Its url comes from JSON through Gson. Task.save sets the order id before adding the row, and
 * loadByOrderId reads it back for Task.loadByOrderId.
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

@BambooStorableTypeMeta(contentPath = TaskVideo.Info.TABLE_NAME, internalIdFieldName = TaskVideo.Info.INTERNAL_ID)
public class TaskVideo implements IBambooStorableItem, Serializable {

    /**
     * Starts at 0 and changes only via setInternalId. It is never put into ContentValues, so
     * SQLite assigns the _id primary key when an insert omits it.
     */
    private long mInternalItemId = 0L;
    /**
     * Absent from the JSON, so it is 0 after parsing until Task.save copies the task's order id
     * in.
     */
    private long orderId;
    @Expose @SerializedName("url") private String url;

    public interface Info {
        String TABLE_NAME = "videos";
        String INTERNAL_ID = "_id";
        String ORDER_ID = "order_id";
        String URL = "url";

        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + INTERNAL_ID + " INTEGER PRIMARY KEY, "
                + ORDER_ID + " INTEGER, "
                + URL + " TEXT"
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

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull Resources resources) {
        // Writes only the two data columns, the same two that fillFromCursor reads back by name.
        ContentValues cv = new ContentValues();

        cv.put(Info.ORDER_ID, orderId);
        cv.put(Info.URL, url);

        return cv;
    }

    @Override
    public void fillFromCursor(@NonNull Cursor cursor) {
        orderId = cursor.getLong(cursor.getColumnIndex(Info.ORDER_ID));
        url = cursor.getString(cursor.getColumnIndex(Info.URL));
    }

    @Nullable
    public static TaskVideo loadByOrderId(@NonNull Context context, long orderId) {
        return Storage.getInstance(context).getFirst(TaskVideo.class, Info.ORDER_ID + " = ?", new String[]{String.valueOf(orderId)}, Info.INTERNAL_ID);
    }
}
