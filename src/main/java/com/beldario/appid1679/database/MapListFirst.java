/*
 * Binds DbManager's shared operations to the map_list_first table of a caller-named database,
 * opened at version 1.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class MapListFirst extends DbManager {

    public MapListFirst(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "map_list_first";
    }

    @Override
    public String getCreateTable() {
        return "";
    }
}
