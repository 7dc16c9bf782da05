/*
 * Shows the coordinate search form inside SearchActivity. It keeps the activity from onAttach,
 * inflates the form once and sends a load event to analytics. It then wires the search button,
 * painted in the app's title colour, to a SearchCoordinatesClickListener over the four text
 * fields. The keyboard is hidden whenever the fragment pauses.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;

public class SearchCoordinatesFragment extends Fragment {
	SearchActivity activity;
	View view;
	EasyTracker tracker;
	final String tag = "SearchCoordinates";
	
	@Override
	public void onAttach (Activity activity){
		super.onAttach(activity);
		Log.d(tag, "onAttach");
		// Kept as a SearchActivity because the listener finishes it and onPause calls hideKeyboard
		// on it; attaching to any other activity fails this cast.
		this.activity = (SearchActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		
		// The view is kept across onCreateView calls. A kept view still attached to an old parent
		// is detached first, because a view can have only one parent and adding it to the new
		// container would fail.
		if (view != null) {
	            ViewGroup parent = (ViewGroup) view.getParent();
	            if (parent != null)
	                parent.removeView(view);
	    }
	    try {
	        view = inflater.inflate(R.layout.search_coordinates, container, false);
	    } catch (InflateException e) {
	        /* keep the view from the previous inflation */
	    }
	    
	    // Stored in a field because the click listener sends its own event through this tracker.
	    tracker = EasyTracker.getInstance(this.activity);
	    tracker.send(MapBuilder.createEvent("search", "coordinates search", "loads", null).build());
	    
	    // The view is null only if the first inflation failed; then no listener is set and null is
	    // returned.
	    if (view != null) {
	    	EditText latitudeStart = (EditText) view.findViewById(R.id.search_coordinates_latitude_start1);
	    	EditText latitudeEnd = (EditText) view.findViewById(R.id.search_coordinates_latitude_end1);
	    	EditText longitudeStart = (EditText) view.findViewById(R.id.search_coordinates_longitude_start1);
	    	EditText longitudeEnd = (EditText) view.findViewById(R.id.search_coordinates_longitude_end1);
	    				
			Button searchButton = (Button) view.findViewById(R.id.search_coordinates_search);
			ColorsManager colorsManager = new ColorsManager(this.activity);
			searchButton.setBackgroundColor(colorsManager.getTitleColor());
			searchButton.setOnClickListener(new SearchCoordinatesClickListener(this, latitudeStart, latitudeEnd, longitudeStart, longitudeEnd));
	    }
		return view;
	}
	
	public void onPause(){
		super.onPause();
		this.activity.hideKeyboard();
	}
}
