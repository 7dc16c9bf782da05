/*
 * Binds DbManager's operations to the orders table of a caller-named, version-1 database; onCreate
 * runs this statement only for user_db.sqlite.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class Orders extends DbManager {

    public Orders(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "orders";
    }

    @Override
    public String getCreateTable() {
        return "CREATE TABLE orders (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , product_id INTEGER NOT NULL , icon_url  NOT NULL , amount INTEGER, " +
                "product_name , price , sent BOOL)";
    }

}
