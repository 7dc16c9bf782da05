/*
 * Binds DbManager's operations to the easy_search_history table in user_db.sqlite at the Settings
 * version, whose create statement runs through the base onCreate.
 */
package com.beldario.appid1679.database;

import android.content.Context;

import com.beldario.appid1679.helper.Settings;

public class EasySearchHistoryTable extends DbManager {

    /**
     * Column names in create-statement order, for select; every column is declared NOT NULL, so
     * inserts must supply all but _id.
     */
    public final String[] ALL_COLUMNS = new String[]{"_id", "name", "address", "server_id", "latitude", "longitude", "map_id"};

    public EasySearchHistoryTable(Context context) {
        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
    }

    @Override
    public String getTableName() {
        return "easy_search_history";
    }

    @Override
    public String getCreateTable() {
        return "CREATE TABLE easy_search_history (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , address TEXT NOT NULL, " +
                "server_id TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL)";
    }
}
