/*
 * Turns the four coordinate fields of SearchCoordinatesFragment into a latitude and a longitude,
 * each joined from an integer part and a fractional part. On a click it sends an analytics event
 * and parses both numbers. It then stores them as a user point named after the coordinates and
 * zeroes the saved last map position and zoom. Finally it finishes the host activity with the
 * coordinates and the point's server id. Text that does not parse shows a toast and leaves the
 * activity open.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.util.Random;

class SearchCoordinatesClickListener implements View.OnClickListener {
    final EditText latitudeStart, latitudeEnd, longitudeStart, longitudeEnd;
    final SearchCoordinatesFragment fragment;
    
    SearchCoordinatesClickListener(SearchCoordinatesFragment fragment, EditText latitudeStart, EditText latitudeEnd, EditText longitudeStart, EditText longitudeEnd) {
        this.fragment = fragment;
        this.latitudeStart = latitudeStart;
        this.latitudeEnd = latitudeEnd;
        this.longitudeStart = longitudeStart;
        this.longitudeEnd = longitudeEnd;
    }
    
    @Override
    public void onClick(View v) {
        fragment.tracker.send(MapBuilder.createEvent("search", "coordinates search", "search press", null).build());
        String latitudeText, longitudeText;
        double latitude, longitude;
        // E.g. "-33" and "8688" give "-33.8688". An empty field still leaves the ".". A bare "."
        // or any non-numeric text makes Double.valueOf throw NumberFormatException: the form is
        // refused.
        latitudeText = latitudeStart.getText().toString() +"."+latitudeEnd.getText().toString();
        longitudeText = longitudeStart.getText().toString() +"."+longitudeEnd.getText().toString();
        // parsed as double: a float would add digits to the name below (44.6152 as 44.61520004272461)
        try {
            latitude = Double.valueOf(latitudeText);
            // Values are not range-checked, so "200" and "5" give 200.5 and are stored as they
            // are.
            longitude = Double.valueOf(longitudeText);
        } catch (NumberFormatException e) {
            // The return comes before any database or preference work, so a refused form changes
            // nothing.
            Toast.makeText(fragment.activity, R.string.field_is_required, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // save the point to the user table
        DbManager userDb;
        userDb = new UserTable(fragment.activity);
        ContentValues values = new ContentValues();
        // generate a random server_id for the point
        int serverId=(new Random()).nextInt();
        values.put("server_id", serverId);
        // The name is the two doubles as Java prints them, e.g. 44.6152 and 33.5 give "44.6152,
        // 33.5".
        String name = latitude+", "+longitude;
        values.put("name", name);
        values.put("country", "");
        values.put("city", "");
        values.put("address", "");
        values.put("icon_url", "");
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("more_info_url", "");
        values.put("favorite", 0);
        values.put("user_point", 1);
        values.put("description", "");
        
        userDb.insert(values);
        userDb.closeDatabase();
        
        // Clear preferences for using save last coordinates on map
        MyPreferencesManager myPref = new MyPreferencesManager(fragment.activity);
        myPref.saveFloatPreferences("last_latitude", 0);
        myPref.saveFloatPreferences("last_longitude", 0);
        myPref.saveIntPreferences("last_zoom", 0);
        
        Intent intent = new Intent();
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        // The server id travels as a string, the same form the other result listeners use.
        intent.putExtra("search_server_id", serverId+"");
        // setResult is called before finish so the caller receives this intent.
        fragment.activity.setResult(Activity.RESULT_OK, intent);
        fragment.activity.finish();
    }
}
