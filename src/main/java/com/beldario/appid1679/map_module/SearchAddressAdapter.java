/*
 * Shows SortedMarker results as list rows, each with an address title and a distance. Rows get a
 * lavender background when pressed or focused and a white one otherwise. The title comes from the
 * "address" entry of each marker's data map. Distance is shown in miles for US and GB locales and
 * in kilometres elsewhere. Each row's layout gets a SearchAddressClickListener holding that row's
 * data; the listener stores the point and hands it back to the SearchActivity. For every position,
 * getItem returns null and getItemId returns 0.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

public class SearchAddressAdapter extends BaseAdapter {
	Logger logger = Helper.getMyLog(SearchAddressAdapter.class.getName());
	Context context;
	TextView titleView;
	TextView distanceView;
	LinearLayout layout;
	/**
	 * This array backs the list, and getCount returns its length, so it must be non-null.
	 */
	SortedMarker[] items;
	MyPreferencesManager preferences;
	StateListDrawable stateDrawable;
	ShapeDrawable pressedDrawable;
	ShapeDrawable focusedDrawable;
	ShapeDrawable normalDrawable;

	public SearchAddressAdapter(Context context, SortedMarker[] markers) {
		this.context = context;
		items = markers;
		preferences = new MyPreferencesManager(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows are reused and their text is only ever replaced. With no address a row keeps the
		// title it showed before; a zero distance shows none.
		if (convertView == null)
			convertView = inflater.inflate(
					R.layout.search_by_address_adapter, parent, false);

		// A new StateListDrawable and three shapes are built on every getView call. The order of
		// addState matters because the first matching state wins, and the empty state set matches
		// anything, so it must be added last.
		stateDrawable = new StateListDrawable();

		pressedDrawable = new ShapeDrawable(new RectShape());
		pressedDrawable.getPaint().setColor(
				context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressedDrawable);

		focusedDrawable = new ShapeDrawable(new RectShape());
		focusedDrawable.getPaint().setColor(
				context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[] { android.R.attr.state_focused },
				focusedDrawable);

		normalDrawable = new ShapeDrawable(new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		stateDrawable.addState(new int[] {}, normalDrawable);

		convertView.setBackgroundDrawable(stateDrawable);

		titleView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_title);
		distanceView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_coordinate);
		// Each marker's data map supplies "address" here, and its "name", "latitude" and
		// "longitude" entries are read by the click listener.
		final HashMap item = items[position].data;
		final Object address = item.get("address");
		if (address != null) {
			titleView.setText(address.toString());
		}

		if (items[position].distance != 0) {

			// The country of the default locale picks the unit, and the stored distance is taken
			// to be in kilometres. A distance of 10 becomes 10 / 1.609344 = 6.2137, shown as
			// "6.21" followed by the miles string. String.format uses the default locale, so the
			// decimal separator may be a comma.
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {

				float distInMiles = (float) (items[position].distance / 1.609344);

			distanceView.setText(String.format("%.2f", distInMiles) + " "
					+ context.getString(R.string.default_mills));
		} else {

			distanceView.setText(String.format("%.2f",
					(items[position].distance)) + " "
					+ context.getString(R.string.default_kilometers));
			}
		} else distanceView.setText("");

		layout = (LinearLayout) convertView
				.findViewById(R.id.search_by_address_adapter_layout);
		// The listener is set on the inner layout and replaced each time getView runs, so a reused
		// row always acts on its current item.
		layout.setOnClickListener(new SearchAddressClickListener(this, item,
				address));

		return convertView;
	}

}
