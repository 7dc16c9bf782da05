/*
 * Lists every map row from the MapList database in alphabetical order. An action bar item opens
 * AddYourCompanyActivity.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.helper.SubActivity;

import java.util.HashMap;

/**
 * Provides category list.
 */
public class CategoriesListActivity extends SubActivity {

	@Override
	public void setActionBarTitle() {

	}

    /**
     * Loads categories list to list view.
     */
	private void loadCategories() {
		ListView categories = (ListView) findViewById(R.id.categories_list_listview);
		Settings settings = new Settings();
		MapList mapList = new MapList(this, settings.getDbFileName(this));
		// map_id and map_name are selected with "map_name ASC" as the ordering argument, so the
		// list is alphabetical by name.
		SparseArray<HashMap<String, String>> list = mapList.select(new String[] { "map_id","map_name"},
										   "map_name ASC");
		SearchPoiCategoriesAdapter adapter = new SearchPoiCategoriesAdapter(this, list,false);
		// The adapter is built from the already returned SparseArray before the database is
		// closed.
		mapList.closeDatabase();
		categories.setAdapter(adapter);
	}

    /**
     * Opens add your company request form.
     */
	private void openAddCompany() {
		Intent intent = new Intent(this, AddYourCompanyActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.categories_list, null, false);
		// The layout has to be in mDrawer before loadCategories runs, because that method looks up
		// the ListView inside it.
		mDrawer.addView(view, 0);
		loadCategories();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.categories, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Only the categories_add item is handled here; every other id goes to the superclass,
		// whose return value is passed back.
		case R.id.categories_add:
			openAddCompany();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
