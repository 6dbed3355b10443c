/*
 * Holds one decline reason, read from JSON by Gson through its exposed id and name fields and kept
 * as a row of the decline_reasons table through the shared storage. The static helpers clear,
 * write or read the whole table at once; none of them selects rows by id. toContentValues and
 * fillFromCursor move the two fields to and from the columns named in Info, while _id stays apart
 * in the internal id field.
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
import java.util.List;

import ru.evdadex.database.Storage;

/**
 * Binds the class to the decline_reasons table and names _id as the column that holds the internal
 * id.
 */
@BambooStorableTypeMeta(contentPath = DeclineReason.Info.TABLE_NAME, internalIdFieldName = DeclineReason.Info.INTERNAL_ID)
public class DeclineReason implements IBambooStorableItem, Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Id inside db.
     */
    private long mInternalItemId = 0;

    public interface Info {
        String TABLE_NAME = "decline_reasons";
        String INTERNAL_ID = "_id";
        String ID = "id";
        String NAME = "name";
        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * The server id is kept as TEXT beside the integer _id key, and nothing in the schema
         * makes it unique.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
                + " (" + INTERNAL_ID + " INTEGER PRIMARY KEY, " +
                ID + " TEXT, " +
                NAME + " TEXT" +
                ");";

    }

    public static void deleteAll(@NonNull Context context) {
        Storage.getInstance(context).removeAllOfType(DeclineReason.class);
    }

    public static void saveAll(@NonNull Context context, @NonNull List<DeclineReason> data) {
        Storage.getInstance(context).addAll(data);
    }

    public static List<DeclineReason> loadAll(@NonNull Context context) {
        return Storage.getInstance(context).getAsList(DeclineReason.class);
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

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull Resources resources) {
        // _id is left out, so SQLite picks the row key itself, as it does for any INTEGER PRIMARY
        // KEY column missing from an insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put(Info.ID, id);
        contentValues.put(Info.NAME, name);
        return contentValues;
    }

    @Override
    public void fillFromCursor(@NonNull Cursor cursor) {
        // Columns are found by name, so their order in SQL_CREATE_TABLE does not matter; the
        // cursor must include both, and _id is not read here.
        id = cursor.getString(cursor.getColumnIndex(DeclineReason.Info.ID));
        name = cursor.getString(cursor.getColumnIndex(DeclineReason.Info.NAME));
    }
}
