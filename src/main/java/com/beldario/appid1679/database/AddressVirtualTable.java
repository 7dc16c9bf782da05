/*
 * Binds DbManager's shared operations to the addr_search_virtual table of a caller-named database,
 * opened at version 1, with no create statement.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class AddressVirtualTable extends DbManager {

    public AddressVirtualTable(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "addr_search_virtual";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
