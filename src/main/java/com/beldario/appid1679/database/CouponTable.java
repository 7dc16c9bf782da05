/*
 * Binds DbManager's operations to the coupons table in user_db.sqlite, opened at the version from
 * Settings, and lists that table's columns for select calls.
 */
package com.beldario.appid1679.database;

import android.content.Context;

import com.beldario.appid1679.helper.Settings;

public class CouponTable extends DbManager {

    /**
     * Column names in the order of the create statement; passing this array to select gives one
     * map per row keyed by these names.
     */
    public final String[] ALL_COLUMNS = new String[]{"_id", "text", "server_id", "pic_url", "phone", "name", "latitude","longitude",
            "map_id", "icon_url", "code", "site", "coupon_id", "is_favorite", "coupon_add_date", "type", "pic_url_crop"};
    public CouponTable(Context context) {
        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
    }

    @Override
    public String getTableName() {
        return "coupons";
    }

    /**
     * This statement runs from the base onCreate, because that only executes create SQL when the
     * database name is user_db.sqlite, as it is here.
     */
    @Override
    public String getCreateTable() {
        return "CREATE TABLE coupons (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , text TEXT NOT NULL , server_id TEXT NOT NULL , " +
                "pic_url TEXT NOT NULL, phone TEXT NOT NULL, name TEXT NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, " +
                "map_id TEXT NOT NULL, icon_url TEXT, code TEXT, site TEXT, coupon_id TEXT, is_favorite BOOL, " +
                "coupon_add_date INTEGER, type TEXT, pic_url_crop TEXT)";
    }

}
