package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MainMenu;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.util.HashMap;

/**
 * Lets the user search points of interest by name and otherwise shows a list of map categories to
 * browse. onAttach stores the SearchActivity, and onCreateView inflates the layout, wires the edit
 * field and fills the list. Each text change calls search, which either reloads the categories or
 * starts a background query over markers and map lists. Only the latest task is kept, in
 * searchTask, and every new search cancels the previous one. Loader visibility and the list
 * adapter are shared view fields set in onCreateView.
 */
public class PoiSearchFragment extends Fragment {
	final String tag = "SearchPoiFragment";
	/**
	 * Set in onAttach, which runs before onCreateView; every database, tracker and keyboard call
	 * below goes through it.
	 */
	SearchActivity activity;
	ListView resultList;
	EditText searchEdit;
	LinearLayout toolbar;
	TextView hintView;
	ProgressBar loader;
	View rootView;
	com.google.analytics.tracking.android.EasyTracker tracker;
	/**
	 * The last task started by search, kept only so that the next search can cancel it.
	 */
	AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> searchTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(activity);
		tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
				"search",    // Event category
				"poi search",    // Event action
				"loads", // Event label
				null)            // Event value
				.build());
		// A view kept from an earlier creation is first detached from its old parent.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		// If inflation throws, rootView keeps its previous value. On a first creation that is
		// null, so the setup below is skipped and null is returned.
		try {
			rootView = inflater.inflate(R.layout.search_poi, container, false);
		} catch (InflateException e) {
		}
		if (rootView != null){
			searchEdit = (EditText) rootView.findViewById(R.id.search_poi_edit_text);

			// Hides the keyboard on Done and consumes only that action, returning false for any
			// other.
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						InputMethodManager inputManager = (InputMethodManager)
								activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
							activity.getCurrentFocus().getWindowToken(), 0);
						handled = true;
					}
					return handled;
				}
			});

			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Two analytics events mark a search: "start search" at one character and the
					// query text itself at four. Every change still calls search, including a
					// change that clears the field.
					if (s.length() == 4) {
						tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
								"search",    // Event category
								"poi search by name",    // Event action
								s.toString(), // Event label
								null)            // Event value
								.build());
					}
					if (s.length() == 1)
						tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
								"search",    // Event category
								"poi search by name",    // Event action
								"start search", // Event label
								null)            // Event value
								.build());
					search(s.toString());
				}	        	
			});

			resultList = (ListView) rootView.findViewById(R.id.search_poi_listview);
			hintView = (TextView) rootView.findViewById(R.id.search_poi_hint);
			loader = (ProgressBar) rootView.findViewById(R.id.search_poi_loader);
			toolbar = (LinearLayout) rootView.findViewById(R.id.search_poi_toolbar);
			ColorsManager colorsManager = new ColorsManager(activity);
			toolbar.setBackgroundColor(colorsManager.getTitleColor());

			// In "routing" mode the screen opens with an empty search, which runs a marker query
			// as well as showing the categories. Any other mode loads the categories directly.
			if (activity.masterType != null && activity.masterType.equals("routing"))
				search("");
			else loadPoiList();

		}
		return rootView;
	}

	/**
	 * Runs on the main thread for each text change and replaces the list's adapter either right
	 * away or when the background task finishes.
	 */
	final void search(final String text) {
		// A newer query cancels the search still running, so only the newest results show and
		// hide the loader.
		if (searchTask != null) searchTask.cancel(false);
		// Empty text outside routing mode skips the database query: the loader is hidden and the
		// category list is shown.
		if (text.equals("") && (activity.masterType == null || 
				(activity.masterType != null && !activity.masterType.equals("routing")))) {
			loader.setVisibility(View.GONE);
			loadPoiList();
		} else {
			
			AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> task = 
					new AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>() {
				String query = text;

				@Override
				protected void onPreExecute() {
					Log.d(tag, "Loader is VISIBLE 1");
					
					loader.setVisibility(View.VISIBLE);
					
					Log.d(tag, "Loader is VISIBLE 2");
				}
				
				@Override
				protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
					return doSearch(params);					
				}

				protected SparseArray<HashMap<String, String>> doSearch(Void... params) {
					Log.d(tag, "Start search");

					// Two patterns cover lowercase and first-letter-capitalised names: "CAFE"
					// becomes "cafe" and "Cafe", matched as %cafe% or %Cafe%. An empty query
					// leaves both patterns as "%%", which matches any name that is not null.
					String capitalizedQuery= "";
					query = query.toLowerCase();
					if (!query.equals("")) {
						capitalizedQuery = query.substring(0, 1).toUpperCase() + query.substring(1);
						Log.d(tag, "newQuery= " + capitalizedQuery);
					}

					Log.d(tag, "Start search markers");
					MarkersTable table = new MarkersTable(activity, 
							activity.mainDbFileName);

					SparseArray<HashMap<String, String>> result = table.select(
							new String[] {"latitude", "longitude", 
									"name", "icon_url", 
									"server_id", "more_info_url", 
									"favorite", "id", 
									"map_id"},  
							"name LIKE ? OR name LIKE ?",
							new String[] {"%" + query + "%", "%" + capitalizedQuery + "%"},
							null, null,
							null, "250");
					table.closeDatabase();

					MyPreferencesManager prefsManager= new MyPreferencesManager(activity);
					// buildSortedMarkers pairs the rows with distances from the current location.
					// These sorted markers are used only when matching categories are found below.
					SortedMarker[] markers = new MapHelper(prefsManager).
							buildSortedMarkers(activity.tracker.getCurrentLocation(), result);
					
					Log.d(tag, "Start search categories");
					SparseArray<HashMap<String, String>> categories= new 
							SparseArray<HashMap<String, String>>();
					MapList mapList = new MapList(activity, activity.mainDbFileName);			

					// Map names are searched when masterType is null and the map list table
					// exists, or when masterType is anything other than "routing". In routing mode
					// the result holds markers only.
					if ((mapList.isTableExists() && activity.masterType == null) || 
							(activity.masterType != null && !activity.masterType.equals("routing")))
						categories = mapList.select(
							new String[] {"map_name", "map_id"}, 
							"map_name LIKE ? OR map_name LIKE ?", 
									new String[] {"%" + query + "%", "%" + capitalizedQuery + "%"}, null, null, 
									null, "2");
					mapList.closeDatabase();

					// With matching categories, they keep keys 0..n-1 and each sorted marker is
					// appended after them with a "distance" entry: 2 categories and 3 markers give
					// keys 0..4. With none, the marker rows are returned in query order, without
					// distances.
					int categoriesSize= categories.size();
					if (categoriesSize > 0) {
						for (int i = 0; i < markers.length; i++) {
							HashMap<String, String> map = markers[i].data;
							map.put("distance", markers[i].distance + "");
							categories.append(categoriesSize + i, map);
						}
					} else categories = result;

					return categories;
				}

				@Override
				protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
					showResults(result);
				}

				protected void showResults(SparseArray<HashMap<String, String>> result) {
					loader.setVisibility(View.GONE);
					Log.d(tag, "result.size()= " + result.size());
					// An empty result clears the list, so rows from an earlier search do not stay
					// visible.
					if (result.size() > 0) {
						SearchPoiAdapter adapter = new SearchPoiAdapter(activity, result);
						resultList.setAdapter(adapter);
					} else resultList.setAdapter(null);
				}
			};

			// The task is stored before it starts so that the next call can cancel it. From
			// Honeycomb on, plain execute runs tasks one after another, so the thread pool
			// executor is used to run searches in parallel.
			searchTask = task;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			else task.execute();
			// Empty text reaches this branch only in routing mode. There the category list shows
			// at once and is replaced when the task's results arrive.
			if (text.equals("")) loadPoiList();
		}
	}

	/**
	 * Runs on the calling thread. It shows the map list sorted by name when that table exists, and
	 * otherwise falls back to main-menu entries of type "map" sorted by title, shown with
	 * MapCategoryAdapter. Each database is closed once its rows are read, before the adapter is
	 * attached.
	 */
	private void loadPoiList() {
		MapList mapList = new MapList(activity, activity.mainDbFileName);
		//check, if table exists
		if (mapList.isTableExists()) {
			SparseArray<HashMap<String, String>> result = mapList.select(
					new String[] {"map_id", "map_name"}, 
					"map_name ASC");
			SearchPoiCategoriesAdapter adapter = new SearchPoiCategoriesAdapter(activity, result, false);
			mapList.closeDatabase();
			resultList.setAdapter(adapter);
		} else {
			MainMenu menu = new MainMenu(activity, activity.mainDbFileName);
			SparseArray<HashMap<String, String>> result = menu.select(
					new String[] {"title", "button_id"},
					"type=?", new String[] {"map"}, "title ASC");
			MapCategoryAdapter adapter = new MapCategoryAdapter(activity, result);
			menu.closeDatabase();
			resultList.setAdapter(adapter);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(tag, "onAttach");
		// The host must be a SearchActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (SearchActivity) activity;
	}

	//method hide keyboard when you change activity
	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is left alone when the fragment has no activity.
		if (activity != null)
			activity.hideKeyboard();
	}

}
