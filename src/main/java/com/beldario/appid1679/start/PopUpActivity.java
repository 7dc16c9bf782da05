/*
 * Shows a pop-up that offers premium access and lists other apps, each row with a button that
 * opens its store page or hands its id to IntentChooser. onCreate wires the buy and close buttons,
 * builds the premium subtitle, saves the "don't show" checkbox state on each toggle, then calls
 * loadItems. loadItems reads a JSON list from default shared preferences, or falls back to three
 * built-in entries, and showItems inflates one row per item into the container. container and
 * tracker must be set before loadItems runs, because showItems adds rows to container and the row
 * buttons send tracker events.
 */
package com.beldario.appid1679.start;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

public class PopUpActivity extends Activity implements View.OnClickListener {
	/**
	 * Preference key under which the checkbox state is saved through MyPreferencesManager.
	 */
	public static String dontShowKey = "is_pop_up_dont_show";
	LinearLayout container;
	EasyTracker tracker;
	ArrayList<PopUpItem> items = new ArrayList<PopUpItem>();

	/**
	 * Logs a click event with the package as its label, then opens the store app's market: URI. If
	 * no activity handles that, it falls back to the web store URL for the same package.
	 */
	final void openMarket(String appPackageName) {
		tracker.send(MapBuilder.createEvent("pop up", "click", appPackageName, null).build());

		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	private void showItems() {
		final Helper helper = new Helper(this);
		// 72 dp is converted to pixels once, and every row gets this fixed height at full width.
		final int itemHeight = (int) helper.dipToPixel(72.0F);
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (final PopUpItem item : items) {
			View row = layoutInflater.inflate(R.layout.pop_up_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
			TextView title = (TextView)row.findViewById(R.id.pop_up_item_title);
			TextView subtitle = (TextView)row.findViewById(R.id.pop_up_item_subtitle);
			Button button = (Button)row.findViewById(R.id.pop_up_item_button);
			title.setText(item.a);
			subtitle.setText(item.b);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// d picks the action: 0 opens the store page for package c, and 1 logs the
					// click and passes c to IntentChooser. Any other value makes the button do
					// nothing.
					if (item.d == 0) {
						openMarket(item.c);
					} else if (item.d == 1) {
						tracker.send(MapBuilder.createEvent("pop up", "click", item.c, null).build());
						new IntentChooser(PopUpActivity.this, item.c, null, null);
					}
				}
			});
			container.addView(row, params);
		}
	}

	/**
	 * Used when nothing usable is stored: three store links with empty subtitles and action 0.
	 */
	private ArrayList<PopUpItem> createDefaultItems() {
		ArrayList<PopUpItem> result = new ArrayList<PopUpItem>();
		result.add(new PopUpItem(getString(R.string.cheap_flights), "", "com.beldario.flights", 0));
		result.add(new PopUpItem(getString(R.string.trip_planner), "", "com.beldario.tripplanner", 0));
		result.add(new PopUpItem(getString(R.string.city_guides), "", "com.beldario.cityguides", 0));
		return result;
	}

	public void loadItems() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String stringJson = preferences.getString("pop_up_items", "");
		Log.d("PopUpActivity", "stringJson = " + stringJson);
		// An empty string means no list was saved, and a saved empty JSON array also falls back to
		// the defaults.
		if (!stringJson.isEmpty()) {
			Gson gson = new Gson();
			// Gson matches the stored JSON keys to the item's field names
			items = gson.fromJson(stringJson, new TypeToken<ArrayList<PopUpItem>>(){}.getType());
			if (items.size() == 0) {
				items = createDefaultItems();
			}
		} else {
			items = createDefaultItems();
		}
		// Rows are appended to container without clearing it, so each further call adds another
		// full set.
		showItems();
	}
	
	/**
	 * Returns true only when the paid flag is not "0" and the saved start language differs from
	 * the device language. For example, flag "1", saved "en" and device "de" gives true, while
	 * saved "de" gives false.
	 */
	public boolean shouldShowMapOffer() {
		MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
		String isOfflineMapPaid = preferencesManager.loadStringPreferences("is_offline_map_paid");
		String defaultLocale = preferencesManager.loadStringPreferences("start_default_language");
		String currentLocale = Locale.getDefault().getLanguage();
		if (isOfflineMapPaid.equals("0") || defaultLocale.equals(currentLocale)) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// Both buttons close the pop-up, and buy first hands "premium_access" to IntentChooser.
		switch (view.getId()) {
			case R.id.pop_up_close:
				finish();
				break;
			case R.id.pop_up_buy:
				new IntentChooser(this, "premium_access", null, null);
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_up);
		tracker = EasyTracker.getInstance(this);
		Button buyButton = (Button)findViewById(R.id.pop_up_buy);
		buyButton.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.pop_up_coffee_subtitle);
		String subtitle = getString(R.string.disable_advertising);
		// With the map offer, the subtitle becomes the advertising text, " + ", then the
		// lowercased offline-map text.
		if (shouldShowMapOffer()) {
			subtitle += " + " + getString(R.string.map_offline_map).toLowerCase();
		}
		title.setText(subtitle);
		Button closeButton = (Button)findViewById(R.id.pop_up_close);
		closeButton.setOnClickListener(this);
		CheckBox dontShow = (CheckBox)findViewById(R.id.pop_up_dont_show);
		final MyPreferencesManager preferences = new MyPreferencesManager(this);
		dontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Written on every toggle, so unchecking stores false again.
				preferences.saveBooleanPreferences(dontShowKey, isChecked);
			}
		});
		// Must be assigned before loadItems, which adds the rows to this layout.
		container = (LinearLayout)findViewById(R.id.pop_up_main);
		loadItems();
	}
}
