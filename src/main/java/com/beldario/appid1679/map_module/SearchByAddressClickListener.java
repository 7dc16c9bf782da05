/*
 * Handles a tap on an address result. It stores the address as a new user point in the user table
 * and zeroes the saved last map position and zoom. It then finishes the SearchActivity with an OK
 * result that carries the coordinates, the address and the point's server id. The adapter's
 * context must be that SearchActivity, or the cast below fails.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.GeoAddress;

import java.util.Random;

class SearchByAddressClickListener implements View.OnClickListener {
    final GeoAddress item;
    final SearchByAddressAdapter adapter;
    
    SearchByAddressClickListener(SearchByAddressAdapter adapter, GeoAddress item) {
        this.adapter = adapter;
        this.item = item;
    }
    
    @Override
    public void onClick(View view) {
        DbManager userDb;
        userDb = new UserTable(adapter.context);
        ContentValues values = new ContentValues();
        // The id is a random int and may be negative; nothing here checks it against existing
        // rows. The same value goes into the row and, as text, into the result, so the caller can
        // match the stored point.
        int serverId=(new Random()).nextInt();
        values.put("server_id", serverId);
        values.put("name", adapter.name);
        values.put("country", "");
        values.put("city", "");
        values.put("address", item.getAddress());
        values.put("icon_url", "");
        values.put("latitude", item.getLatitude());
        values.put("longitude", item.getLongitude());
        values.put("more_info_url", "");
        values.put("favorite", 0);
        values.put("user_point", 1);
        values.put("description", "");
        
        userDb.insert(values);
        userDb.closeDatabase();
        
        MyPreferencesManager myPref = new MyPreferencesManager(adapter.context);
        // The last latitude, longitude and zoom are all set to 0 before finishing, the same reset
        // the other result listeners perform.
        myPref.saveFloatPreferences("last_latitude", 0);
        myPref.saveFloatPreferences("last_longitude", 0);
        myPref.saveIntPreferences("last_zoom", 0);
        
        Intent intent = new Intent();
        intent.putExtra("latitude", item.getLatitude());
        intent.putExtra("longitude", item.getLongitude());
        intent.putExtra("name", item.getAddress());
        intent.putExtra("search_server_id", serverId+"");
        
        SearchActivity myActivity = (SearchActivity)adapter.context;
        // setResult must come before finish so the caller receives this intent.
        myActivity.setResult(Activity.RESULT_OK, intent);
        myActivity.finish();
    }
}
