/*
 * Binds DbManager's operations to the main_menu table of a caller-named, version-1 database; the
 * base onCreate runs its create statement only if that name is user_db.sqlite.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class MainMenu extends DbManager {

    public MainMenu(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "main_menu";
    }

    @Override
    public String getCreateTable() {
        return "CREATE TABLE main_menu (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url, title, type, url, buttons_order INTEGER, button_id INTEGER, updated BOOL)";
    }

}
