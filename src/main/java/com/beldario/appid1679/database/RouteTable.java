package com.beldario.appid1679.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RouteTable extends DbManager {

    public RouteTable(Context context) {
        super(context, "user_db.sqlite", 4);
    }

    @Override
    public String getTableName() {
        return "route";
    }

    @Override
    public String getCreateTable() {
        return "CREATE TABLE route (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , name TEXT NOT NULL , " +
                "type TEXT NOT NULL, app_id INTEGER NOT NULL)";
    }

    /**
     * This replaces the base onUpgrade, so coupons is not dropped through this instance. app_id is
     * added on every upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);

        if (newVersion > oldVersion) {
            // Existing rows get 0. Newly created tables already have app_id from the create
            // statement.
            db.execSQL("ALTER TABLE route ADD COLUMN app_id INTEGER DEFAULT 0");
        }
    }
}
