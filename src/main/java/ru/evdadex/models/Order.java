/*
 * Models one order with its schedule, status, price and decline details plus the spot and task
 * attached to it, and persists the order and those children across several tables. saveAll and the
 * child clean-up in delete run on one static single-thread executor, off the caller's thread and
 * in submission order, while loadAll and the order-row removal in delete run on the caller's
 * thread. Rows are grouped by orderType, which carries no Gson annotation and is set through
 * setOrderType. Children are linked to an order through its server id, not through the internal
 * _id.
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
import com.pushtorefresh.bamboostorage.BambooStorage;
import com.pushtorefresh.bamboostorage.IBambooStorableItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.evdadex.database.Storage;

@BambooStorableTypeMeta(contentPath = Order.Info.TABLE_NAME, internalIdFieldName = Order.Info.INTERNAL_ID)
public class Order implements IBambooStorableItem, Serializable {

    /**
     * A single shared thread runs every saveAll and delete's child deletion in the order they were
     * submitted, so two of them never write at the same time.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    @Expose
    private long id;

    @Expose
    @SerializedName("start_date")
    private String startDate;

    @Expose
    @SerializedName("start_time")
    private String startTime;

    @Expose
    @SerializedName("end_date")
    private String endDate;

    @Expose
    @SerializedName("end_time")
    private String endTime;

    @Expose
    @SerializedName("total_time")
    private float totalTime;

    @Expose
    @SerializedName("first_time")
    private float firstTime;

    @Expose
    @SerializedName("publish_dt")
    private String publishDt;

    /**
     * The two flex flags are primitives, so they default to false when JSON omits them, and their
     * getters box them into a Boolean that is never null.
     */
    @Expose
    @SerializedName("is_flex_date")
    private boolean isFlexDate;

    @Expose
    @SerializedName("is_flex_time")
    private boolean isFlexTime;

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("status_name")
    private String statusName;

    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("decline_reason")
    private String declineReason;

    @Expose
    @SerializedName("decline_reason_text")
    private String declineReasonText;

    @Expose
    @SerializedName("decline_message")
    private String declineMessage;

    /**
     * spot and task arrive nested in JSON but have no column in the orders table; saveAll writes
     * them to their own tables and loadAll reattaches them.
     */
    @Expose
    private Spot spot;

    @Expose
    private Task task;

    /**
     * delete and loadAll select rows by this value, so it has to be set on each order before
     * saveAll for the order to be found again.
     */
    private String orderType;

    /**
     * Id inside db.
     */
    private long mInternalItemId = 0;


    public interface Info {
        String TABLE_NAME = "orders";
        String INTERNAL_ID = "_id";
        String ID = "id";
        String START_DATE = "start_date";
        String START_TIME = "start_time";
        String TOTAL_TIME = "total_time";
        String FIRST_TIME = "first_time";
        String END_DATE = "end_date";
        String END_TIME = "end_time";
        String PUBLISH_DT = "publish_dt";
        String IS_FLEX_DATE = "is_flex_date";
        String IS_FLEX_TIME = "is_flex_time";
        String STATUS = "status";
        String STATUS_NAME = "status_name";
        String PRICE = "price";
        String ORDER_TYPE = "order_type";
        String DECLINE_REASON = "decline_reason";
        String DECLINE_REASON_TEXT = "decline_reason_text";
        String DECLINE_MESSAGE = "decline_message";

        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * Flags are kept as INTEGER 0 or 1, times as REAL, and dates, price and decline fields as
         * TEXT; there is no column for spot or task.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
                + " (" + INTERNAL_ID + " INTEGER PRIMARY KEY, " +
                ID + " INTEGER, " +
                START_DATE + " TEXT, " +
                START_TIME + " TEXT, " +
                TOTAL_TIME + " REAL, " +
                FIRST_TIME + " REAL, " +
                END_DATE + " TEXT, " +
                END_TIME + " TEXT, " +
                PUBLISH_DT + " TEXT, " +
                IS_FLEX_DATE + " INTEGER, " +
                IS_FLEX_TIME + " INTEGER, " +
                STATUS + " INTEGER, " +
                STATUS_NAME + " TEXT, " +
                PRICE + " TEXT, " +
                ORDER_TYPE + " TEXT, " +
                DECLINE_REASON + " TEXT, " +
                DECLINE_REASON_TEXT + " TEXT, " +
                DECLINE_MESSAGE + " TEXT" +
                ");";
    }

    /**
     * Removes every order of the given type together with the spot, task, image, audio and video
     * rows tied to those orders.
     */
    public static void delete(@NonNull Context context, @NonNull String orderType) {
        final BambooStorage storage = Storage.getInstance(context);
        // The list is taken before any removal, because the queued task needs the ids and the
        // order rows may already be gone when it runs.
        final List<Order> orders = storage.getAsList(Order.class, Order.Info.ORDER_TYPE + " = ?", new String[]{orderType});
        // Child rows are removed in the background, on saveAll's executor, so a saveAll called
        // after this method runs only once they are gone.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                for (Order o: orders) {
                    // Children are matched only by the order's server id in their order_id column,
                    // so the type plays no part here: any child row with that order id is removed.
                    storage.remove(Spot.class, Spot.Info.ORDER_ID + " = ?", new String[]{String.valueOf(o.getId())});
                    storage.remove(Task.class, Task.Info.ORDER_ID + " = ?", new String[]{String.valueOf(o.getId())});
                    storage.remove(TaskImage.class, TaskImage.Info.ORDER_ID + " = ?", new String[]{String.valueOf(o.getId())});
                    storage.remove(TaskAudio.class, TaskAudio.Info.ORDER_ID + " = ?", new String[]{String.valueOf(o.getId())});
                    storage.remove(TaskVideo.class, TaskVideo.Info.ORDER_ID + " = ?", new String[]{String.valueOf(o.getId())});
                }
            }
        });
        // This runs on the caller's thread at once, so the order rows may be gone before the
        // queued child removal starts, and a loadAll right after delete finds no orders of this
        // type.
        storage.remove(Order.class, Order.Info.ORDER_TYPE + " = ?", new String[]{orderType});

    }

    /**
     * Queues the whole save and returns at once, so a loadAll made right after may not yet see the
     * new rows.
     */
    public static void saveAll(@NonNull final Context context, @NonNull final List<Order> data) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // An empty list queues a task that writes nothing.
                if (data.size() != 0) {
                    // Order rows go in first, then each order's spot and task; an order without a
                    // spot or task is still stored, though loadAll will not return it.
                    Storage.getInstance(context).addAll(data);

                    for (Order order : data){
                        if (order.getSpot() != null) {
                            Spot spot = order.getSpot();
                            // The spot is linked by the order's server id; an order with id 42
                            // gives its spot order_id 42, which Spot.loadByOrderId(context, 42)
                            // later finds.
                            spot.setOrderId(order.getId());
                            Storage.getInstance(context).add(spot);
                        }
                        if (order.getTask() != null) {
                            Task task = order.getTask();
                            task.setOrderId(order.getId());
                            // The task gets the same order id and is written through Task.save
                            // instead of a direct add.
                            Task.save(context, task);
                        }
                    }
                }

            }
        });


    }

    /**
     * Reads the orders of one type on the caller's thread, attaches each one's spot and task by
     * server id, and keeps only those with both.
     */
    public static List<Order> loadAll(@NonNull Context context, @NonNull String orderType) {
        List<Order> orders = Storage.getInstance(context).getAsList(Order.class, Order.Info.ORDER_TYPE + " = ?", new String[]{orderType});
        for (Order order : orders) {
            // Two lookups are made per order, so three orders cost six more queries.
            order.setSpot(Spot.loadByOrderId(context, order.getId()));
            order.setTask(Task.loadByOrderId(context, order.getId()));
        }
        // Only orders with both a spot and a task are returned
        List<Order> fullList = new ArrayList<>();
        for (Order order : orders) {
            // For orders 1, 2 and 3 where only 2 has no stored task, the result holds 1 and 3 in
            // the order the storage returned them.
            if (order.getSpot() != null && order.getTask() != null) fullList.add(order);
        }
        return fullList;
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

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public float getTotalTime() {
        return totalTime;
    }

    public float getFirstTime() {
        return firstTime;
    }

    public String getPublishDt() {
        return publishDt;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean getIsFlexDate() {
        return isFlexDate;
    }

    public Boolean getIsFlexTime() {
        return isFlexTime;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getPrice() {
        return price;
    }

    public Spot getSpot() {
        return spot;
    }

    public void setSpot(Spot spot) {
        this.spot = spot;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String type) {
        this.orderType = type;
    }

    public String getDeclineReason() {
        return declineReason;
    }

    public String getDeclineReasonText() {
        return declineReasonText;
    }

    public String getDeclineMessage() {
        return declineMessage;
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull Resources resources) {
        // _id is not written, so SQLite fills it; spot and task are left out and saved by saveAll
        // on their own.
        ContentValues contentValues = new ContentValues();
        contentValues.put(Info.ID, id);
        contentValues.put(Info.START_DATE, startDate);
        contentValues.put(Info.START_TIME, startTime);
        contentValues.put(Info.TOTAL_TIME, totalTime);
        contentValues.put(Info.FIRST_TIME, firstTime);
        contentValues.put(Info.END_DATE, endDate);
        contentValues.put(Info.END_TIME, endTime);
        contentValues.put(Info.PUBLISH_DT, publishDt );
        // Flags are written as 1 or 0; fillFromCursor reads them back with == 1, so any other
        // stored number reads as false.
        contentValues.put(Info.IS_FLEX_DATE, isFlexDate ? 1 : 0);
        contentValues.put(Info.IS_FLEX_TIME, isFlexTime ? 1 : 0);
        contentValues.put(Info.STATUS, status);
        contentValues.put(Info.STATUS_NAME, statusName);
        contentValues.put(Info.PRICE, price);
        contentValues.put(Info.ORDER_TYPE, orderType);
        contentValues.put(Info.DECLINE_REASON, declineReason);
        contentValues.put(Info.DECLINE_REASON_TEXT, declineReasonText);
        contentValues.put(Info.DECLINE_MESSAGE, declineMessage);
        return contentValues;
    }

    @Override
    public void fillFromCursor(@NonNull Cursor cursor) {
        // Only the order's own columns are read; spot and task stay null until loadAll sets them.
        id = cursor.getLong(cursor.getColumnIndex(Order.Info.ID));
        startDate = cursor.getString(cursor.getColumnIndex(Order.Info.START_DATE));
        startTime = cursor.getString(cursor.getColumnIndex(Order.Info.START_TIME));
        totalTime = cursor.getFloat(cursor.getColumnIndex(Order.Info.TOTAL_TIME));
        firstTime = cursor.getFloat(cursor.getColumnIndex(Order.Info.FIRST_TIME));
        endDate = cursor.getString(cursor.getColumnIndex(Order.Info.END_DATE));
        endTime = cursor.getString(cursor.getColumnIndex(Order.Info.END_TIME));
        publishDt = cursor.getString(cursor.getColumnIndex(Order.Info.PUBLISH_DT));
        isFlexDate = (cursor.getInt(cursor.getColumnIndex(Order.Info.IS_FLEX_DATE)) == 1);
        isFlexTime = (cursor.getInt(cursor.getColumnIndex(Order.Info.IS_FLEX_TIME)) == 1);
        status = cursor.getInt(cursor.getColumnIndex(Order.Info.STATUS));
        statusName = cursor.getString(cursor.getColumnIndex(Order.Info.STATUS_NAME));
        price = cursor.getString(cursor.getColumnIndex(Order.Info.PRICE));
        orderType = cursor.getString(cursor.getColumnIndex(Order.Info.ORDER_TYPE));
        declineReason = cursor.getString(cursor.getColumnIndex(Order.Info.DECLINE_REASON));
        declineReasonText = cursor.getString(cursor.getColumnIndex(Order.Info.DECLINE_REASON_TEXT));
        declineMessage = cursor.getString(cursor.getColumnIndex(Order.Info.DECLINE_MESSAGE));
    }
}
