/*
 * Binds DbManager's operations to an FTS4 full-text table mirroring name, coordinates and
 * server_id from markers, filled from that table in one statement.
 */
package com.beldario.appid1679.database;

import android.content.Context;

public class MarkersVirtualTable  extends DbManager {

    public MarkersVirtualTable(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getTableName() {
        return "markers_virtual";
    }

    @Override
    public String getCreateTable() {
        // IF NOT EXISTS lets createTable run again without an error, and the unicode61 tokenizer
        // splits names for full-text matching.
        return "CREATE VIRTUAL TABLE IF NOT EXISTS markers_virtual USING fts4 (name NOT NULL, latitude FLOAT NOT NULL, " +
                "longitude FLOAT NOT NULL, server_id INTEGER, tokenize=unicode61)";
    }

    /**
     * Copies every markers row into the index; it does not clear the table first, so a second call
     * adds the rows again.
     */
    public void insertDataToVirtualTable(){
        db.execSQL("INSERT INTO markers_virtual (name, latitude, longitude, server_id) " +
                "SELECT name, latitude, longitude, server_id " +
                "FROM markers");
    }
}
