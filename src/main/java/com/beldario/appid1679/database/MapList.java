/*
 * Binds DbManager's operations to the map_list table of a caller-named, version-1 database;
 * onCreate runs the statement only for user_db.sqlite.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class MapList extends DbManager {

    public MapList(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "map_list";
    }

    @Override
    public String getCreateTable() {
        return "CREATE TABLE map_list (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , map_id INTEGER , map_name TEXT, map_icon TEXT)";
    }

}
