/*
 * Address search tab. Typing and the two toggles are handled by listener objects that each hold
 * this fragment, and query holds the search text that every search and hint reads. The offline
 * path runs AddressSearchTask, and searchOwnTable and searchDefaultTable query the local tables.
 * The online path sends a Bing request through MyTaskGet, and showResults takes the reply. A Bing
 * reply of null moves on to Yandex, and a Yandex reply of null opens a retry dialog. Found
 * addresses go to a SearchByAddressAdapter; an empty list shows the nothing-found hint.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.AddressTable;
import com.beldario.appid1679.database.AddressVirtualTable;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.network.address_search.AddressBingSearchRequest;
import com.beldario.appid1679.network.address_search.AddressYandexSearchRequest;
import com.beldario.appid1679.network.address_search.BingResultParser;
import com.beldario.appid1679.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Address tab of SearchActivity: searches the shipped address tables offline, or Bing with Yandex
 * as fallback online. The host activity must be a SearchActivity.
 */
public class AddressFragment extends Fragment {

  /**
   * Told when the search field gains or loses focus.
   */
  interface FocusCallback {
    void onSearchFieldFocused();
  }

  SearchActivity activity;
  EditText searchEdit;
  /**
   * Built in onCreateView; it shows the search hint again while query is shorter than 4
   * characters.
   */
  FocusCallback focusCallback;
  EasyTracker tracker;
  CompoundButton onlineButton;
  CompoundButton offlineButton;
  TextView hintView;
  ProgressBar loader;
  ListView resultList;
  /**
   * Starts as an empty string, so length(), trim() and the LIKE pattern work before any text is
   * typed.
   */
  String query = "";

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException for any other host; it gives access to hideKeyboard,
    // tracker and mainDbFileName.
    this.activity = (SearchActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Relies on onAttach having set activity, which the fragment lifecycle does before
    // onCreateView.
    tracker = EasyTracker.getInstance(activity);
    View view = inflater.inflate(R.layout.search_address, container, false);
    searchEdit = (EditText) view.findViewById(R.id.search_address_edit_text);
    onlineButton = (CompoundButton) view.findViewById(R.id.search_address_online);
    offlineButton = (CompoundButton) view.findViewById(R.id.search_address_offline);
    hintView = (TextView) view.findViewById(R.id.search_address_hint);
    loader = (ProgressBar) view.findViewById(R.id.search_address_loader);
    resultList = (ListView) view.findViewById(R.id.search_address_listview);
    focusCallback = new FocusCallback() {
      @Override
      public void onSearchFieldFocused() {
        // Below 4 characters nothing is searched, so the hint says so again.
        if (query.length() < 4) {
          hintView.setText(R.string.search_address_hint);
          hintView.setVisibility(View.VISIBLE);
        }
      }
    };
    // Each listener receives this fragment, so it can read query and call the search and show
    // methods.
    searchEdit.setOnEditorActionListener(new AddressEditorActionListener(this));
    searchEdit.setOnFocusChangeListener(new AddressFocusChangeListener(this));
    searchEdit.addTextChangedListener(new AddressTextWatcher(this));
    onlineButton.setOnClickListener(new AddressOnlineClickListener(this));
    offlineButton.setOnClickListener(new AddressOfflineClickListener(this));
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the soft keyboard whenever the tab is paused.
    activity.hideKeyboard();
  }

  void searchOffline() {
    // The search runs in the background through AddressSearchTask, which is given this fragment.
    new AddressSearchTask(this).execute();
  }

  /**
   * Asks Bing first; showBingResults falls back to Yandex when Bing gives no answer.
   */
  void searchOnline() {
    hintView.setVisibility(View.GONE);
    // With no known fix, no position is sent. Otherwise Bing gets one "lat,lon" string, for
    // example latitude 55.75 and longitude 37.62 give "55.75,37.62".
    Location location = activity.tracker.getCurrentLocation();
    new MyTaskGet(activity, "AddressSearchFragment_Bing", loader).execute(new AddressBingSearchRequest(query,
        location == null ? null : location.getLatitude() + "," + location.getLongitude()).getUrl());
  }

  private void searchYandex() {
    Location location = activity.tracker.getCurrentLocation();
    // Yandex takes latitude and longitude as separate strings, plus the device locale, for example
    // "en_US".
    new MyTaskGet(activity, "AddressSearchFragment_Yandex", loader).execute(new AddressYandexSearchRequest(query,
        location == null ? null : String.valueOf(location.getLatitude()), location == null ? null : String.valueOf(location.getLongitude()),
        Locale.getDefault().toString()).getUrl());
  }

  /**
   * Full-text search of addr_search_virtual; every word must match, the last one as a prefix.
   */
  SparseArray<HashMap<String, String>> searchOwnTable(AddressVirtualTable table) {
    // Example: a query of "main st " is trimmed and becomes "main st*", so "main street" matches.
    // At most 250 rows are returned.
    return table.select(new String[] {"msa_address", "latitude", "longitude"}, "msa_address MATCH ?",
        new String[] {query.trim() + "*"}, null, null, null, "250");
  }

  SparseArray<HashMap<String, String>> searchDefaultTable() {
    AddressTable table = new AddressTable(activity, activity.mainDbFileName);
    // The query is wrapped untrimmed for a substring match, for example "park" becomes "%park%".
    // At most 250 rows are returned.
    SparseArray<HashMap<String, String>> result = table.select(new String[] {"address", "name", "latitude", "longitude"},
        "address LIKE ?", new String[] {"%" + query + "%"}, null, null, null, "250");
    // The table is closed before returning, so each search opens and releases its own connection.
    table.closeDatabase();
    return result;
  }

  /**
   * A geocoder reply of either engine, errorType 1 when it could not be parsed; Bing's holds
   * resourceSets.
   */
  public void showResults(Object response, int errorType) {
    // Any other reply, null included, takes the Yandex path, and a null becomes a null json there.
    if (response instanceof Map && ((Map) response).containsKey("resourceSets")) showBingResults(response.toString());
    else showYandexResults(response == null ? null : response.toString());
  }

  public void showBingResults(String json) {
    // A Bing reply of null falls back to a Yandex request built from the same query and location.
    if (json == null) searchYandex();
    else showAddresses(new BingResultParser().parseBingAddress(json), "Bing");
  }

  /**
   * No answer from Yandex either: offers to retry.
   */
  public void showYandexResults(String json) {
    // Retry goes through AddressRetryDialogListener; cancel does nothing further here.
    if (json != null) showAddresses(new YandexResultParser().parseYandexAddress(json), "Yandex");
    else new AlertDialog.Builder(activity).setMessage(R.string.network_error)
        .setPositiveButton(R.string.search_address_retry, new AddressRetryDialogListener(this))
        .setNegativeButton(R.string.default_cancel, new AddressNoOpDialogListener(this)).show();
  }

  private void showAddresses(ArrayList<GeoAddress> addresses, String source) {
    // A parser result of null is treated the same as an empty list.
    if (addresses == null || addresses.isEmpty()) showNothingFound();
    else resultList.setAdapter(new SearchByAddressAdapter(activity, addresses, query, source, activity.tracker));
  }

  void showNothingFound() {
    // Removing the adapter clears the old results before the hint shows.
    resultList.setAdapter(null);
    hintView.setText(R.string.search_address_nothing_found);
    hintView.setVisibility(View.VISIBLE);
  }
}
