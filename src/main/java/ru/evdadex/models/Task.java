/*
 * Models one task both as a Gson-mapped response object and as a row of the tasks table. Its
 * images, video and audio live in their own tables and are tied to it only by a shared order id.
 * The static save writes the task row and then each attached media item, stamping each with the
 * task's order id first, so the order id must be set before saving. The static loadByOrderId reads
 * the task row back and reattaches the media by querying each child table with that same order id.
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

@BambooStorableTypeMeta(contentPath = Task.Info.TABLE_NAME, internalIdFieldName = Task.Info.INTERNAL_ID)
public class Task implements IBambooStorableItem, Serializable {

    /**
     * Starts at 0 and holds only what setInternalId passes in. toContentValues leaves it out of
     * the row values, and SQLite fills an INTEGER PRIMARY KEY column itself when an insert omits
     * it.
     */
    private long mInternalItemId = 0L;
    /**
     * Not part of the JSON mapping. It is the key linking this task to rows in the audios, videos
     * and images tables, and save copies it into each of them.
     */
    private long orderId;

    @Expose @SerializedName("type") private Integer type;
    @Expose @SerializedName("type_name") private String typeName;
    @Expose @SerializedName("text") private String text;
    /**
     * Raw image URLs parsed from the images key. It starts as an empty list, but a JSON null can
     * replace it with null, and save guards against that. It is never read from or written to the
     * database.
     */
    @Expose @SerializedName("images") private List<String> responseImages = new ArrayList<>();
    /**
     * Filled only by loadByOrderId from the images table. A task parsed from JSON leaves it null,
     * while a loaded task has it filled and keeps responseImages empty.
     */
    private List<TaskImage> images;
    @Expose private TaskVideo video;
    @Expose private TaskAudio audio;
    @Expose @SerializedName("link_url") private String linkUrl;
    @Expose @SerializedName("original_url") private String originalUrl;
    @Expose @SerializedName("message") private String message;

    /**
     * Known values compared against type, which is a boxed Integer and may be null after parsing.
     */
    public static final int TYPE_POST = 1;
    public static final int TYPE_REPOST = 2;

    /**
     * Column names shared by toContentValues, fillFromCursor, the order_id queries and
     * SQL_CREATE_TABLE, so renaming one here changes all of them together.
     */
    public interface Info {
        String TABLE_NAME = "tasks";
        String INTERNAL_ID = "_id";
        String ORDER_ID = "order_id";
        String TYPE = "type";
        String TYPE_NAME = "type_name";
        String TEXT = "text";
        String IMAGES = "images";
        String LINK_URL = "link_url";
        String ORIGINAL_URL = "original_url";
        String MESSAGE = "message";

        String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * Only the scalar fields get columns here; images, video and audio go to their own tables
         * keyed by order_id.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + INTERNAL_ID + " INTEGER PRIMARY KEY, "
                + ORDER_ID + " INTEGER, "
                + TYPE + " INTEGER, "
                + TYPE_NAME + " TEXT, "
                + TEXT + " TEXT, "
                + LINK_URL + " TEXT, "
                + ORIGINAL_URL + " TEXT, "
                + MESSAGE + " TEXT"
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

    public Integer getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getText() {
        return text;
    }

    public List<String> getResponseImages() {
        return responseImages;
    }

    public List<TaskImage> getImages() {
        return images;
    }

    public void setImages(List<TaskImage> images) {
        this.images = images;
    }

    public TaskVideo getVideo() {
        return video;
    }

    public void setVideo(TaskVideo video) {
        this.video = video;
    }

    public TaskAudio getAudio() {
        return audio;
    }

    public void setAudio(TaskAudio audio) {
        this.audio = audio;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getMessage() {
        return message;
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull Resources resources) {
        // The _id column is left out, and the media fields are not stored in this row; save writes
        // them separately.
        ContentValues cv = new ContentValues();

        cv.put(Info.ORDER_ID, orderId);
        // put takes the boxed Integer, so a null type is stored as SQL NULL rather than failing.
        cv.put(Info.TYPE, type);
        cv.put(Info.TYPE_NAME, typeName);
        cv.put(Info.TEXT, text);
        cv.put(Info.LINK_URL, linkUrl);
        cv.put(Info.ORIGINAL_URL, originalUrl);
        cv.put(Info.MESSAGE, message);

        return cv;
    }

    @Override
    public void fillFromCursor(@NonNull Cursor cursor) {
        // Each column is found by name, so the table's column order does not matter. The media
        // fields and responseImages are left as they are and must be filled by loadByOrderId.
        orderId = cursor.getLong(cursor.getColumnIndex(Info.ORDER_ID));
        type = cursor.getInt(cursor.getColumnIndex(Info.TYPE));
        typeName = cursor.getString(cursor.getColumnIndex(Info.TYPE_NAME));
        text = cursor.getString(cursor.getColumnIndex(Info.TEXT));
        linkUrl = cursor.getString(cursor.getColumnIndex(Info.LINK_URL));
        originalUrl = cursor.getString(cursor.getColumnIndex(Info.ORIGINAL_URL));
        message = cursor.getString(cursor.getColumnIndex(Info.MESSAGE));
    }

    public static void save(@NonNull Context context, @NonNull Task task) {
        // The task row goes first. The children below carry no reference to this row's _id, only
        // the order id.
        Storage.getInstance(context).add(task);

        if (task.getAudio() != null) {
            TaskAudio audio = task.getAudio();
            // Overwrites whatever order id the audio had; after JSON parsing that is 0, so without
            // this the row would point at order 0 instead of this task.
            audio.setOrderId(task.getOrderId());
            Storage.getInstance(context).add(audio);
        }

        if (task.getVideo() != null) {
            TaskVideo video = task.getVideo();
            video.setOrderId(task.getOrderId());
            Storage.getInstance(context).add(video);
        }

        // Only the parsed URL strings are saved, not the images list. For example, URLs a and b
        // with order id 7 become two image rows, both with order_id 7.
        if (task.getResponseImages() != null && task.getResponseImages().size() > 0) {
            Storage.getInstance(context).addAll(TaskImage.getStorableImages(task.getResponseImages(), task.getOrderId()));
        }
    }

    public static Task loadByOrderId(@NonNull Context context, long orderId) {
        // Matches the task row by order_id through a bound argument.
        Task task = Storage.getInstance(context).getFirst(Task.class, Info.ORDER_ID + " = ?", new String[]{String.valueOf(orderId)}, Info.INTERNAL_ID);

        // Child tables are queried only when a task row was found; otherwise null is returned as
        // is.
        if (task != null) {
            // Each child table is read with the same order id. A missing video or audio row leaves
            // that field null, while images always come back as a list.
            task.setImages(TaskImage.loadAllByOrderId(context, orderId));
            task.setVideo(TaskVideo.loadByOrderId(context, orderId));
            task.setAudio(TaskAudio.loadByOrderId(context, orderId));
        }

        return task;
    }
}
