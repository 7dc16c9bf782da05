/*
 * Binds DbManager's operations to the markers table of a caller-named, version-1 database;
 * onCreate runs this statement only for user_db.sqlite.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class MarkersTable extends DbManager {

    public MarkersTable(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "markers";
    }

    /**
     * Columns declared without a type, such as icon_url or country, get no SQLite type affinity
     * and keep values as inserted.
     */
    @Override
    public String getCreateTable() {
        return "CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, " +
                "longitude FLOAT NOT NULL, more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL" +
                ", server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL)";
    }

}
