/*
 * Stores one image URL of a task as a row of the images table, with any number of rows sharing the
 * task's order id. getStorableImages turns the plain URL list parsed from JSON into such rows for
 * Task.save. loadAllByOrderId returns all of them for Task.loadByOrderId, which keeps them in the
 * task's images list.
 */
package ru.evdadex.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pushtorefresh.bamboostorage.BambooStorableTypeMeta;
import com.pushtorefresh.bamboostorage.IBambooStorableItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.evdadex.database.Storage;

@BambooStorableTypeMeta(contentPath = TaskImage.Info.TABLE_NAME, internalIdFieldName = TaskImage.Info.INTERNAL_ID)
public class TaskImage implements IBambooStorableItem, Serializable {

    /**
     * Starts at 0 and is set only through setInternalId. toContentValues leaves it out, so SQLite
     * fills the _id primary key when an insert omits it.
     */
    private long mInternalItemId = 0L;
    private long orderId;
    @Expose @SerializedName("url") private String url;

    public interface Info {
        String TABLE_NAME = "images";
        String INTERNAL_ID = "_id";
        String ORDER_ID = "order_id";
        String URL = "url";

        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * Neither order_id nor url is unique, so one task can have any number of image rows,
         * including repeated URLs.
         */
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

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull Resources resources) {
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

    @NonNull
    public static List<TaskImage> loadAllByOrderId(@NonNull Context context, long orderId) {
        // Unlike the audio and video lookups, this takes every matching row rather than only the
        // first, and passes no ordering argument.
        return Storage.getInstance(context).getAsList(TaskImage.class, Info.ORDER_ID + " = ?", new String[]{String.valueOf(orderId)});
    }

    /**
     * Returns a new list, never null; a null or empty input gives an empty list.
     */
    public static List<TaskImage> getStorableImages(List<String> images, long orderId) {
        List<TaskImage> result = new ArrayList<>();
        if (images != null && images.size() > 0) {
            // Keeps input order and duplicates. For images [a, a] and order id 3 it yields two
            // objects, both with url a and order id 3; a null entry becomes an image with a null
            // url.
            for (String image : images) {
                TaskImage taskImage = new TaskImage();
                taskImage.setOrderId(orderId);
                taskImage.setUrl(image);
                result.add(taskImage);
            }
        }
        return result;
    }
}
