/*
 * Describes one filter entry with a name, label, type and number, which can come from JSON through
 * Gson or be set with the setters, and is kept as a row of the filters table. Unlike DeclineReason
 * and Order it has no static load or save helpers, so callers use the storage directly.
 * toContentValues and fillFromCursor convert between the fields and the columns named in Info,
 * leaving _id to SQLite and to the internal id field.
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

/**
 * Binds the class to the filters table, with _id as the internal id column.
 */
@BambooStorableTypeMeta(contentPath = Filter.Info.TABLE_NAME, internalIdFieldName = Filter.Info.INTERNAL_ID)
public class Filter implements IBambooStorableItem, Serializable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("label")
    private String label;

    @SerializedName("number")
    private int number;

    @SerializedName("type")
    private String type;

    /**
     * Id inside db.
     */
    private long mInternalItemId = 0;

    public interface Info {
        String TABLE_NAME = "filters";
        String INTERNAL_ID = "_id";
        String NAME = "name";
        String LABEL = "label";
        String TYPE = "type";
        String NUMBER = "number";

        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * number is the only INTEGER column; the other three are TEXT and hold NULL when their
         * field is null.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
                + " (" + INTERNAL_ID + " INTEGER PRIMARY KEY, " +
                NAME + " TEXT, " +
                LABEL + " TEXT, " +
                TYPE + " TEXT, " +
                NUMBER + " INTEGER" +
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

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNumber(int number) {
        this.number = number;
    }


    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull Resources resources) {
        // All four columns are written on every call, so a null name, label or type is stored as
        // NULL rather than skipped, and _id is left for SQLite to assign.
        ContentValues contentValues = new ContentValues();
        contentValues.put(Info.NAME, name);
        contentValues.put(Info.LABEL, label);
        contentValues.put(Info.TYPE, type);
        contentValues.put(Info.NUMBER, number);
        return contentValues;
    }

    @Override
    public void fillFromCursor(@NonNull Cursor cursor) {
        // Each column index is looked up by name, so the cursor must include all four columns; _id
        // is not read here.
        name = cursor.getString(cursor.getColumnIndex(Filter.Info.NAME));
        label = cursor.getString(cursor.getColumnIndex(Filter.Info.LABEL));
        type = cursor.getString(cursor.getColumnIndex(Filter.Info.TYPE));
        number = cursor.getInt(cursor.getColumnIndex(Filter.Info.NUMBER));
    }
}
