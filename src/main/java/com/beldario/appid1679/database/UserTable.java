/*
 * Binds DbManager's operations to a markers table inside user_db.sqlite at the Settings version,
 * created through the base onCreate.
 */
package com.beldario.appid1679.database;

import android.content.Context;

import com.beldario.appid1679.helper.Settings;

public class UserTable extends DbManager {

    /**
     * The 26 columns of the create statement, in its order, for select calls that read every
     * field.
     */
    public static final String[] allUserColumns = {"id", "icon_url", "name", "latitude", "longitude", "more_info_url", "description",
            "favorite", "map_name", "map_id", "recommended", "user_point", "server_id", "country", "city", "address", "gallery",
            "gallery_author", "author", "updated", "tel_ext", "website", "email", "opening_hours", "descriptionUrl", "descriptionAuthor"};

    public UserTable(Context context) {
        super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
    }

    @Override
    public String getTableName() {
        // Same name as MarkersTable's table, but this one lives in user_db.sqlite and has six more
        // columns, tel_ext through descriptionAuthor.
        return "markers";
    }

    @Override
    public String getCreateTable() {
        return "CREATE TABLE markers (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , icon_url , name NOT NULL , latitude FLOAT NOT NULL, " +
                "longitude FLOAT NOT NULL, more_info_url, description,favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL" +
                ", server_id INTEGER, country , city , address, gallery, gallery_author TEXT, author TEXT, updated BOOL, tel_ext TEXT, website, email, " +
                "opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER)";
    }

}
