package com.beldario.appid1679.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldario.appid1679.helper.Settings;

public class RouteTable extends DbManager {

    public RouteTable(Context context) {
        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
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
     * added to a route table that lacks it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);

        if (newVersion > oldVersion) {
            // Existing rows get 0. A table that has app_id already is left, and a missing one gets
            // it from the create statement when it is made.
            Cursor columns = db.rawQuery("PRAGMA table_info(route)", null);
            boolean addAppId = columns.getCount() > 0;
            while (columns.moveToNext()) {
                if ("app_id".equals(columns.getString(columns.getColumnIndex("name")))) {
                    addAppId = false;
                }
            }
            columns.close();
            if (addAppId) {
                db.execSQL("ALTER TABLE route ADD COLUMN app_id INTEGER DEFAULT 0");
            }
        }
    }
}
