/*
 * Fetches JSON from the URL in the launching intent's "url" extra and shows its "contacts" array
 * as a two-line list of name and address. onCreate finds the progress bar and then calls
 * downloadJSON, which hands the request to MyTaskGet together with this activity, the tag and the
 * progress bar. The result comes back through onDataLoaded, which also keeps the "map_info" object
 * in mapInfo. The show-map menu action later reads "map_url" from mapInfo, so it needs a
 * successful load first.
 */
package com.beldario.appid1679.map_module.contact_page;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ActivityInterface;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.map_module.MapActivity2;

import java.util.List;
import java.util.Map;

/**
 * Contact list screen built on MapActivity2: the contacts and map info of its "url".
 */
public class ContactActivity extends MapActivity2 implements ActivityInterface {

	/**
	 * Passed to MyTaskGet as well as used for logging.
	 */
	private final String tag = "ContactActivity";
	private android.support.v4.app.ActionBarDrawerToggle drawerToggle;

	@Override
	public void downloadJSON() {
		new MyTaskGet(this, tag, progressBar).execute(getIntent().getStringExtra("url"));
	}

	/** Keeps the map info for the menu and lists the contacts by name and address. */
	@SuppressWarnings("unchecked")
	public void onDataLoaded(Object result) {
		// A null result, as from a failed load, leaves both mapInfo and the list untouched.
		if (result == null) return;
		mapInfo = (org.json.simple.JSONObject) ((org.json.simple.JSONObject) result).get("map_info");
		ListView list = (ListView) findViewById(R.id.contactlist_listview);
		// Each contact map's "name" fills text1 and its "address" fills text2 of the built-in
		// two-line row. The unchecked cast assumes every entry of "contacts" is such a map.
		list.setAdapter(new SimpleAdapter(this, (List<Map<String, ?>>) ((org.json.simple.JSONObject) result).get("contacts"),
				android.R.layout.simple_list_item_2, new String[] { "name", "address" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	public ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactslist);

		// The bar must be found before downloadJSON runs, because MyTaskGet receives it when it is
		// constructed.
		progressBar = (ProgressBar) findViewById(R.id.contactlist_loader);
		downloadJSON();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu_action_bar_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private org.json.simple.JSONObject mapInfo;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(tag, "press!");
		// The drawer toggle handles the item first, but only on Honeycomb or later and only when a
		// toggle is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && drawerToggle != null) {
			if (drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		switch (item.getItemId()) {
		case R.id.map_action_show_map:
			// Before the contacts have loaded, or after a failed load, there is no map to open.
			if (mapInfo == null) return true;
			Object mapUrl = mapInfo.get("map_url");
			// Hands the map URL as a string, with an empty last argument, to IntentChooser under
			// the "map" key.
			new IntentChooser(this, "map",
					mapUrl.toString(), "");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
	}

}
