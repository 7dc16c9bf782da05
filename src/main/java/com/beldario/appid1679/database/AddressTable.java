/*
 * Binds DbManager's shared operations to the addr_search table of a caller-named database, opened
 * at version 1.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class AddressTable extends DbManager {

    public AddressTable(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "addr_search";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
