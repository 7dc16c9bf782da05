/*
 * Binds DbManager's shared operations to the airport_name table of a caller-named database, opened
 * at version 1.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class AirlineNames extends DbManager {

    public AirlineNames(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "airport_name";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
