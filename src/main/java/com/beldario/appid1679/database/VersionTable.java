/*
 * Binds DbManager's shared operations to the version table of a caller-named database, opened at
 * version 1.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class VersionTable extends DbManager {

    public VersionTable(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "version";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
