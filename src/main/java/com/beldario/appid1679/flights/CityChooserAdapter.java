/*
 * Shows a list of cities, one row per entry, each row reading "name (code)". Each entry is a map
 * holding "name" and "code" strings.
 */
package com.beldario.appid1679.flights;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1679.R;

import java.util.HashMap;

public class CityChooserAdapter extends BaseAdapter {
    Context context;
    TextView titleView;
    /**
     * Looked up with SparseArray.get, which takes a key and not an index. Each row position from 0
     * to size-1 must therefore be a key in the array.
     */
    SparseArray<HashMap<String, String>> cities;

    public CityChooserAdapter(Context context, SparseArray<HashMap<String, String>> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // A recycled convertView is kept as it is. Only a new row is inflated, and it is not
        // attached to a parent.
        if (convertView==null) convertView = inflater.inflate(R.layout.flights_city_chooser_item, null);

        titleView = (TextView) convertView.findViewById(R.id.flight_country_chooser_item_title);
        // For a map with name "Springfield" and code "SPF", the row reads "Springfield (SPF)".
        titleView.setText(cities.get(position).get("name")+" ("+cities.get(position).get("code")+")");

        return convertView;
    }
}
