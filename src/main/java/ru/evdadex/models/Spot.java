/*
 * Holds the spot attached to an order, read from JSON by Gson and kept in the spots table with the
 * owning order's server id in order_id. Order.saveAll sets that link and writes the row,
 * Order.loadAll fetches it back through loadByOrderId, and Order.delete removes spots by the same
 * column. Fields map to columns through toContentValues and fillFromCursor, with _id left to
 * SQLite and held in the internal id field.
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

import ru.evdadex.database.Storage;

@BambooStorableTypeMeta(contentPath = Spot.Info.TABLE_NAME, internalIdFieldName = Spot.Info.INTERNAL_ID)
public class Spot implements IBambooStorableItem, Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    /**
     * orderId has no Gson annotation and starts at 0, so a spot read from JSON keeps 0 here until
     * setOrderId is called or the row is loaded from the database.
     */
    private long orderId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("provider")
    private String provider;

    /**
     * Id inside db.
     */
    private long mInternalItemId = 0;

    public interface Info {
        String TABLE_NAME = "spots";
        String INTERNAL_ID = "_id";
        String ID = "id";
        String ORDER_ID = "order_id";
        String NAME = "name";
        String URL = "url";
        String PROVIDER = "provider";

        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * order_id is a plain INTEGER with no foreign key or unique rule, so the schema lets
         * several spots share one order id.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
                + " (" + INTERNAL_ID + " INTEGER PRIMARY KEY, " +
                ID + " INTEGER, " +
                ORDER_ID + " INTEGER, " +
                NAME + " TEXT, " +
                URL + " TEXT, " +
                PROVIDER + " TEXT" +
                ");";

    }

    /**
     * The last argument orders the matches by _id, so the earliest stored spot wins: if order 42
     * has spots at _id 5 and 9, the one at 5 is returned. Order.loadAll treats a null result as no
     * spot.
     */
    public static Spot loadByOrderId(@NonNull Context context, long orderId) {
        return Storage.getInstance(context).getFirst(Spot.class, Spot.Info.ORDER_ID + " = ?", new String[]{String.valueOf(orderId)}, Spot.Info.INTERNAL_ID);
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

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull Resources resources) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Info.ID, id);
        // order_id is written from the field, so setOrderId has to run before the spot is stored
        // or the row gets 0.
        contentValues.put(Info.ORDER_ID, orderId);
        contentValues.put(Info.NAME, name);
        contentValues.put(Info.URL, url);
        contentValues.put(Info.PROVIDER, provider);
        return contentValues;
    }

    @Override
    public void fillFromCursor(@NonNull Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(Spot.Info.ID));
        // order_id is read back as well, so a loaded spot knows its order without the Order
        // object.
        orderId = cursor.getLong(cursor.getColumnIndex(Spot.Info.ORDER_ID));
        name = cursor.getString(cursor.getColumnIndex(Spot.Info.NAME));
        url = cursor.getString(cursor.getColumnIndex(Spot.Info.URL));
        provider = cursor.getString(cursor.getColumnIndex(Spot.Info.PROVIDER));
    }
}
