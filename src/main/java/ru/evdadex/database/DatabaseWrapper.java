/*
 * Defines the SQLite schema for the app's local data: nine tables holding notifications, orders,
 * per-order spots, tasks, images, videos and audios, plus decline reasons and filters.
 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the stored
 * version is lower than DATABASE_VERSION. The upgrade drops every table and rebuilds them through
 * onCreate, so all stored rows are lost whenever the version is raised.
 */
package ru.evdadex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseWrapper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseWrapper.class.getSimpleName();

    private static final String DATABASE_NAME = "database.db";
    /**
     * Raising this number sends existing installs through onUpgrade, which wipes and recreates all
     * nine tables.
     */
    private static final int DATABASE_VERSION = 15;

    public DatabaseWrapper(Context context) {
        // A null cursor factory makes queries use the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, String.format("Creating database [%s v.%d]...", DATABASE_NAME, DATABASE_VERSION));

        // Each table's _id INTEGER PRIMARY KEY becomes SQLite's row id. The separate id column
        // here is a second value that the key does not constrain, so duplicates of it are allowed.
        db.execSQL(
                "CREATE TABLE notifications (_id INTEGER PRIMARY KEY, " +
                        "id INTEGER, " +
                        "text TEXT, " +
                        "created INTEGER" +
                        ");"
        );

        // Dates and times are stored as TEXT and durations as REAL. is_flex_date and is_flex_time
        // are INTEGER because SQLite has no boolean type.
        db.execSQL(
                "CREATE TABLE orders (_id INTEGER PRIMARY KEY, " +
                        "id INTEGER, " +
                        "start_date TEXT, " +
                        "start_time TEXT, " +
                        "total_time REAL, " +
                        "first_time REAL, " +
                        "end_date TEXT, " +
                        "end_time TEXT, " +
                        "publish_dt TEXT, " +
                        "is_flex_date INTEGER, " +
                        "is_flex_time INTEGER, " +
                        "status INTEGER, " +
                        "status_name TEXT, " +
                        "price TEXT, " +
                        "order_type TEXT, " +
                        "decline_reason TEXT, " +
                        "decline_reason_text TEXT, " +
                        "decline_message TEXT" +
                        ");"
        );

        // Spots, tasks, images, videos and audios link to an order only through order_id. No
        // foreign key is declared, so deleting an order row leaves their rows in place.
        db.execSQL(
                "CREATE TABLE spots (_id INTEGER PRIMARY KEY, " +
                        "id INTEGER, " +
                        "order_id INTEGER, " +
                        "name TEXT, " +
                        "url TEXT, " +
                        "provider TEXT" +
                        ");"
        );

        db.execSQL(
                "CREATE TABLE tasks (_id INTEGER PRIMARY KEY, " +
                        "order_id INTEGER, " +
                        "type INTEGER, " +
                        "type_name TEXT, " +
                        "text TEXT, " +
                        "link_url TEXT, " +
                        "original_url TEXT, " +
                        "message TEXT" +
                        ");"
        );

        db.execSQL(
                "CREATE TABLE images (_id INTEGER PRIMARY KEY, " +
                        "order_id INTEGER, " +
                        "url TEXT" +
                        ");"
        );

        db.execSQL(
                "CREATE TABLE videos (_id INTEGER PRIMARY KEY, " +
                        "order_id INTEGER, " +
                        "url TEXT" +
                        ");"
        );

        db.execSQL(
                "CREATE TABLE audios (_id INTEGER PRIMARY KEY, " +
                        "order_id INTEGER, " +
                        "url TEXT, " +
                        "artist TEXT, " +
                        "title TEXT" +
                        ");"
        );

        // Here id is TEXT, unlike the INTEGER id columns of notifications, orders and spots.
        db.execSQL(
                "CREATE TABLE decline_reasons (_id INTEGER PRIMARY KEY, " +
                        "id TEXT, " +
                        "name TEXT" +
                        ");"
        );

        db.execSQL(
                "CREATE TABLE filters (_id INTEGER PRIMARY KEY, " +
                        "name TEXT, " +
                        "label TEXT, " +
                        "type TEXT, " +
                        "number INTEGER" +
                        ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop order does not matter because no table references another through a constraint.
        // IF EXISTS lets this run on databases that lack some of the tables.
        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("DROP TABLE IF EXISTS orders");
        db.execSQL("DROP TABLE IF EXISTS spots");
        db.execSQL("DROP TABLE IF EXISTS tasks");
        db.execSQL("DROP TABLE IF EXISTS images");
        db.execSQL("DROP TABLE IF EXISTS videos");
        db.execSQL("DROP TABLE IF EXISTS audios");
        db.execSQL("DROP TABLE IF EXISTS decline_reasons");
        db.execSQL("DROP TABLE IF EXISTS filters");

        // Rebuilding through onCreate keeps the current schema defined in one place.
        onCreate(db);
    }
}
