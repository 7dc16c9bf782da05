/*
 * Binds DbManager's operations to the easy_search table in user_db.sqlite at the Settings version;
 * the base onCreate runs its create statement.
 */
package com.beldario.appid1679.database;

import android.content.Context;

import com.beldario.appid1679.helper.Settings;

public class EasySearchTable extends DbManager {

    /**
     * Same columns as the history table plus is_history, all NOT NULL, so inserts must supply
     * every value except _id.
     */
    public final String[] ALL_COLUMNS = new String[]{"_id", "name", "address", "server_id", "latitude", "longitude", "map_id", "is_history"};

    public EasySearchTable(Context context) {
        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
    }

    @Override
    public String getTableName() {
        return "easy_search";
    }

    @Override
    public String getCreateTable() {
        return "CREATE TABLE easy_search (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , address TEXT NOT NULL, " +
                "server_id TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, map_id TEXT NOT NULL, is_history BOOL NOT NULL)";
    }
}
