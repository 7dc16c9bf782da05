/*
 * Binds DbManager's operations to the author table of a caller-named, version-1 database; onCreate
 * runs the statement only for user_db.sqlite.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class MarkersLicense extends DbManager {

    public MarkersLicense(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "author";
    }

    @Override
    public String getCreateTable() {
        return "CREATE TABLE author (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , authorId, author, authorUrl, license)";
    }
}
