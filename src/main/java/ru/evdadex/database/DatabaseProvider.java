/*
 * Exposes the app's SQLite database through the bamboo storage content provider base class, which
 * gets its open helper from provideSQLiteOpenHelper.
 */
package ru.evdadex.database;

import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.pushtorefresh.bamboostorage.ABambooSQLiteOpenHelperContentProvider;

public class DatabaseProvider extends ABambooSQLiteOpenHelperContentProvider {

    @Override
    @NonNull
    protected SQLiteOpenHelper provideSQLiteOpenHelper() {
        // Each call builds a new helper over the provider's context, so the schema and version
        // come from DatabaseWrapper.
        return new DatabaseWrapper(getContext());
    }
}
