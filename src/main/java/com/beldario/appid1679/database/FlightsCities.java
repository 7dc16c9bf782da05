/*
 * Binds DbManager's shared operations to the airport table of a caller-named database, opened at
 * version 1.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class FlightsCities extends DbManager {

    public FlightsCities(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "airport";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
