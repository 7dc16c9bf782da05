package com.beldario.appid1679.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;

import java.util.HashMap;

/**
 * List adapter that shows one row per map category: a title on a white background that turns
 * Lavender while pressed or focused. A tap logs an analytics event with the row's title and then
 * builds an IntentChooser from "map", the row's "button_id" and its title. Rows are read with
 * items.get(position), which looks up by key, so the keys must run from 0 to size-1 for every row
 * to be found.
 */
public class MapCategoryAdapter extends BaseAdapter{

	Context context;
	SparseArray<HashMap<String, String>> items;
	final String logTag = "MarkersAdapter";
	/**
	 * titleView and the drawables are overwritten in every getView call, so they only ever hold
	 * the most recently built row's objects.
	 */
	TextView titleView;
	ShapeDrawable pressedDrawable;
	ShapeDrawable focusedDrawable;
	ShapeDrawable normalDrawable;
	StateListDrawable stateDrawable;

	public MapCategoryAdapter(Context context, SparseArray<HashMap<String, String>> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * getItem and getItemId return null and 0 for every position; row data is only read inside
	 * getView.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(logTag, "getView");

		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row keeps its old views. The background and click listener are replaced
		// below, but the title only when the new item has one.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.search_poi_categories_item, null);

		// A fresh StateListDrawable is built for each row. States match first to last, so the
		// empty state set added last is the fallback: a row that is neither pressed nor focused is
		// white.
		stateDrawable = new StateListDrawable();

		pressedDrawable = new ShapeDrawable(new RectShape());
		pressedDrawable.getPaint().setColor(context.getResources().
				getColor(R.color.Lavender));
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

		focusedDrawable = new ShapeDrawable(new RectShape());
		focusedDrawable.getPaint().setColor(context.getResources().
				getColor(R.color.Lavender));
		stateDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);

		normalDrawable = new ShapeDrawable(new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);

		stateDrawable.addState(new int[0], normalDrawable);

		convertView.setBackgroundDrawable(stateDrawable);

		titleView = (TextView) convertView.findViewById(R.id.search_poi_categories_item_title);

		// Each item is expected to hold "title" and "button_id"; the click handler captures this
		// item and title for this row.
		final HashMap<String, String> item = items.get(position);

		final Object title = item.get("title");
		if (title != null)
			titleView.setText(title.toString());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Get the tracker object for the context.
				com.google.analytics.tracking.android.EasyTracker tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(context);

				// Build and send an Event.
				tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
						"search_category", // Event category
						"button_press",    // Event action
						item.get("title"), // Event label
						null)            // Event value
						.build());
				
				new IntentChooser(context, "map", item.get("button_id"), title.toString());
			}
		});
		return convertView;
	}
}
