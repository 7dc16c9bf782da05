/*
 * Runs an address search off the main thread and shows the rows in the fragment's result list.
 * onPreExecute hides the hint and shows the loader, doSearch picks the own address table or the
 * default search, and showResults hides the loader and chooses a list adapter from the first row's
 * shape.
 */
package com.beldario.appid1679.map_module;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1679.database.AddressVirtualTable;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.util.HashMap;

class AddressSearchTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>{

	final AddressFragment fragment;

	AddressSearchTask(AddressFragment fragment){
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		if (fragment.hintView != null) 
			fragment.hintView.setVisibility(View.GONE);
		fragment.loader.setVisibility(View.VISIBLE);
	}

	@Override
	protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
		return doSearch(params);
	}

	protected SparseArray<HashMap<String, String>> doSearch(Void... params){
		AddressVirtualTable table = new AddressVirtualTable(fragment.activity, 
				fragment.activity.mainDbFileName);
		SparseArray<HashMap<String, String>> result = null;
		// The existence check does not create the table, so when it is missing the search falls
		// back to searchDefaultTable.
		if (table.isTableExistsWithoutCreating())
			result = fragment.searchOwnTable(table);
		else result = fragment.searchDefaultTable();
		// The database is closed only after the chosen search has returned, because searchOwnTable
		// reads through this table.
		table.closeDatabase();
		return result;
	}

	@Override
	protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
		showResults(result);
	}

	protected void showResults(SparseArray<HashMap<String, String>> result) {
		fragment.loader.setVisibility(View.GONE);

		MyPreferencesManager prefsManager = new MyPreferencesManager(fragment.activity);
		MapHelper mapHelper = new MapHelper(prefsManager);

		// A null or empty result shows the nothing-found state. Otherwise the row at key 0 decides
		// the adapter: an "msa_address" value selects SearchAddressOwnTableAdapter, and any other
		// row uses SearchAddressAdapter. Both adapters get rows sorted against the current
		// location.
		if (result != null && result.size() > 0) {
			if (result.get(0).get("msa_address") != null) {
				Log.d("AddressSearchFragment", "result.size() = " + result.size());
				SearchAddressOwnTableAdapter adapter = new SearchAddressOwnTableAdapter(fragment.activity, 
						mapHelper.buildSortedMarkers(fragment.activity.tracker.getCurrentLocation(), result));
				fragment.resultList.setAdapter(adapter);
			} else {
				SearchAddressAdapter adapter = new SearchAddressAdapter(fragment.activity, 
						mapHelper.buildSortedMarkers(fragment.activity.tracker.getCurrentLocation(), result));
				fragment.resultList.setAdapter(adapter);
			}
		} else
			fragment.showNothingFound();
	}
}
