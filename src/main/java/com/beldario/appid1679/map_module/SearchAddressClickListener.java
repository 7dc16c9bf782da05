/*
 * On a row tap, stores the chosen search result as a user point in the UserTable database. It then
 * resets the saved map view and returns the point's coordinates, address and a generated id to the
 * SearchActivity as its result.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.UserTable;

import java.util.HashMap;
import java.util.Random;

class SearchAddressClickListener implements View.OnClickListener {
	final SearchAddressAdapter adapter;
	final HashMap item;
	final Object address;
	
	SearchAddressClickListener(SearchAddressAdapter adapter, HashMap item, Object address) {
		this.adapter = adapter;
		this.item = item;
		this.address = address;
	}

	@Override
	public void onClick(View view) {
		DbManager db = new UserTable(adapter.context);
		ContentValues cv = new ContentValues();
		Random random = new Random();
		// A random int is used as server_id, and the same value is returned below as
		// search_server_id.
		int id = random.nextInt();
		cv.put("server_id", id);
		// The String casts require these data values to be Strings; any other type throws
		// ClassCastException.
		cv.put("name", (String) item.get("name"));
		cv.put("country", "");
		cv.put("city", "");
		cv.put("address", address.toString());
		cv.put("icon_url", "");
		// Latitude and longitude are stored as text and parsed into doubles only for the result.
		// An unparsable value therefore throws after the row has already been inserted.
		cv.put("latitude", (String) item.get("latitude"));
		cv.put("longitude", (String) item.get("longitude"));
		cv.put("more_info_url", "");
		cv.put("favorite", 0);
		cv.put("user_point", 1);
		cv.put("description", "");
		db.insert(cv);
		db.closeDatabase();
		// Before returning, the saved last map latitude, longitude and zoom are all reset to 0.
		adapter.preferences.saveFloatPreferences("last_latitude", (float)0.0);
		adapter.preferences.saveFloatPreferences("last_longitude", (float)0.0);
		adapter.preferences.saveIntPreferences("last_zoom", 0);
		Intent data = new Intent();
		data.putExtra("latitude", Double.parseDouble((String) item.get("latitude")));
		data.putExtra("longitude", Double.parseDouble((String) item.get("longitude")));
		data.putExtra("name", address.toString());
		data.putExtra("search_server_id", String.valueOf(id));
		// adapter.context must be the SearchActivity hosting the list; otherwise the cast throws.
		SearchActivity act = (SearchActivity) adapter.context;
		act.setResult(Activity.RESULT_OK, data);
		act.finish();
	}
}
