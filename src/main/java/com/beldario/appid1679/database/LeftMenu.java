/*
 * Binds DbManager's shared operations to the left_menu table of a caller-named database, opened at
 * version 1.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class LeftMenu extends DbManager {

    public LeftMenu(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "left_menu";
    }

    @Override
    public String getCreateTable() {
        return null;
    }
}
