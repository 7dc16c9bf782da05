/*
 * Loads a product list from the URL in the launching intent and shows it in a ListView through
 * CategoriesAdapter. onCreate sets the layout before starting the download, so showProducts can
 * find the list view when the parsed JSON is handed over.
 */
package com.beldario.appid1679.catalog_module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ActivityInterface;
import com.beldario.appid1679.helper.MyActivity;
import com.beldario.appid1679.helper.MyTaskGet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductsActivity  extends MyActivity implements ActivityInterface {

	final private String tag = "ProductsActivity";
	
	@Override
	public void downloadJSON() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		MyTaskGet task = new MyTaskGet(this, tag);
		
		if (url != null) {
			task.execute(url);
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);
		
		downloadJSON();
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
	}
	
	public void showProducts(Object json) {

		JSONObject response = (JSONObject) json;
		JSONArray items = null;

		// A null response, or one without an "items" array, leaves the list without an adapter, so
		// the list stays empty.
		if (response != null)
			items = (JSONArray) response.get("items");

		ListView listView = (ListView) findViewById(R.id.products_listview);
		
		if (items != null) {			
			CategoriesAdapter adapter = new CategoriesAdapter(this, items);
			listView.setAdapter(adapter);
		}

	}
	

}
