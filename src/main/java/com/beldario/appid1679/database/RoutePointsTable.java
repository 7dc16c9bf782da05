/*
 * Binds DbManager's operations to the route_points table in user_db.sqlite at the Settings
 * version, whose create statement runs through the base onCreate. Its rows carry the full marker
 * columns plus rating, route and ordering fields.
 */
package com.beldario.appid1679.database;

import android.content.Context;

import com.beldario.appid1679.helper.Settings;

public class RoutePointsTable extends DbManager {

    /**
     * UserTable's 26 columns plus ratingPlus, ratingMinus, route_id, my_order and distance, 31 in
     * all, in create-statement order, so select can read every field of a route point.
     */
    public static final String[] allUserColumns = {"id", "icon_url", "name", "latitude", "longitude", "more_info_url", "description",
            "favorite", "map_name", "map_id", "recommended", "user_point", "server_id", "country", "city", "address", "gallery",
            "gallery_author", "author", "updated", "tel_ext", "website", "email", "opening_hours", "descriptionUrl", "descriptionAuthor",
            "ratingPlus", "ratingMinus", "route_id", "my_order", "distance"};

    public RoutePointsTable(Context context) {
        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
    }

    @Override
    public String getTableName() {
        return "route_points";
    }

    @Override
    public String getCreateTable() {
        return "CREATE TABLE route_points (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, " +
                "longitude FLOAT NOT NULL, more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL" +
                ", server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL, tel_ext TEXT, website, email, " +
                "opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER, ratingPlus INTEGER,ratingMinus INTEGER, route_id INTEGER, my_order INTEGER, distance TEXT)";
    }

}
