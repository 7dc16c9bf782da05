/*
 * Shows SortedMarker results as list rows with a title and a distance, using the same row layout
 * as SearchAddressAdapter but without custom backgrounds. The title comes from the "msa_address"
 * entry of each marker's data map. Distance is shown in miles for US and GB locales and in
 * kilometres elsewhere. Each row's layout gets a SearchAddressOwnTableClickListener that stores
 * the point and returns it to the SearchActivity. For every position, getItem returns null and
 * getItemId returns 0.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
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

public class SearchAddressOwnTableAdapter extends BaseAdapter {
	Logger logger = Helper.getMyLog(SearchAddressOwnTableAdapter.class.getName());
	final String TAG="SearchAddressOwnTableAdapter";
	Context context;
	TextView titleView;
	TextView distanceView;
	LinearLayout layout;
	SortedMarker[] items;
	MyPreferencesManager preferences;

	public SearchAddressOwnTableAdapter(Context context, SortedMarker[] markers) {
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
		if (convertView == null)
			convertView = inflater.inflate(
					R.layout.search_by_address_adapter, parent, false);
		titleView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_title);
		distanceView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_coordinate);
		final HashMap item = items[position].data;
		// When "msa_address" is absent the title is left unchanged, so a reused row keeps the
		// title it showed before.
		final Object address = item.get("msa_address");
		if (address != null) {
			titleView.setText(address.toString());
		}

		// A zero distance shows none.
		if (items[position].distance != 0) {

			// The unit depends on the default locale's country. For example, a distance of 5 shows
			// as 5 / 1.609344 = 3.11 miles in the US and GB, and as 5.00 kilometres elsewhere.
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
		// The constructor takes address before item, the reverse of SearchAddressClickListener's
		// order.
		layout.setOnClickListener(new SearchAddressOwnTableClickListener(this,
				address, item));
		return convertView;
	}
}
