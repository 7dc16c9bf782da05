/*
 * Runs the flight search form and gets the user's IP before a search is sent. onCreate fills the
 * city spinners from the content database, sets fixed choices for class and passenger counts, and
 * starts an early IP lookup. A click needs cities and a start date. It then sets searchPending and
 * either searches at once or looks up the IP again. Each failed lookup falls through to the next
 * step: MyTaskGet, then a RoboSpice request to the same URL, then the fallback service.
 * sendPrimaryRequest and sendFallbackRequest hand their answers to the two listener fields. The
 * last step searches even without an IP, and search() then reports a network error. searchPending
 * lets a late answer continue only a search the user clicked.
 */
package com.beldario.appid1679.flights;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.FlightsCities;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.helper.SubActivity;
import com.beldario.appid1679.network.JsonSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.simple.SimpleTextRequest;

import org.json.simple.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Flight search form. The user's IP, which the signed search needs, comes from the app's server
 * (MyTaskGet, then retried through RoboSpice) or, failing that, from a public IP service.
 */
public class FlightsSearchActivity extends SubActivity {
    /**
     * The same URL serves the early lookup, the clicked lookup and the RoboSpice retry.
     */
    static final String IP_URL = Settings.MAIN_URL2 + "/api.php?action=getIp&appId=" + Settings.ID;
    static final String FALLBACK_IP_URL = "http://api.ipify.org/?format=json";

    final SpiceManager spiceManager = new SpiceManager(JsonSpiceService.class);
    /**
     * Each listener is created once and reused for every request of its step.
     */
    final FlightsSearchRetryListener primaryListener = new FlightsSearchRetryListener(this);
    final FlightsSearchFallbackListener fallbackListener = new FlightsSearchFallbackListener(this);
    SparseArray<HashMap<String, String>> cities;
    Spinner originView, destinationView, classView, adultsView, childrenView, infantsView;
    Button startDateView, endDateView;
    ProgressBar progressBar;
    String startDate, endDate, userIp;
    /**
     * True from a search click until search() runs; an IP that arrives while it is false is only
     * stored.
     */
    boolean searchPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawer.addView(getLayoutInflater().inflate(R.layout.flights_search, mDrawer, false), 0);
        FlightsCities citiesTable = new FlightsCities(this, mainDbFileName);
        // Sorted by name; search() reads the spinner positions as indexes into this same array.
        cities = citiesTable.select(new String[]{"name", "code"}, "name ASC");
        citiesTable.closeDatabase();
        originView = (Spinner) findViewById(R.id.flights_search_origin);
        destinationView = (Spinner) findViewById(R.id.flights_search_destination);
        originView.setAdapter(new CityChooserAdapter(this, cities));
        destinationView.setAdapter(new CityChooserAdapter(this, cities));
        // search() sends the selected label text as it is shown.
        classView = spinner(R.id.flights_search_class, getString(R.string.economy), getString(R.string.flights_business));
        // Adults start at 1, children and infants at 0. The selected strings are passed to the
        // requester unchanged.
        adultsView = spinner(R.id.flights_search_adults, "1", "2", "3", "4", "5", "6", "7", "8", "9");
        childrenView = spinner(R.id.flights_search_children, "0", "1", "2", "3", "4", "5", "6", "7", "8");
        infantsView = spinner(R.id.flights_search_infants, "0", "1", "2", "3", "4");
        startDateView = (Button) findViewById(R.id.flights_search_start_date);
        endDateView = (Button) findViewById(R.id.flights_search_end_date);
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.flights_search_progress);
        findViewById(R.id.flights_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });
        // Looked up at start so that a later click can search at once if userIp is already set.
        new MyTaskGet(this, "FlightsSearchActivity_IP_START").execute(IP_URL);
    }

    private Spinner spinner(int id, String... values) {
        Spinner view = (Spinner) findViewById(id);
        view.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, values));
        return view;
    }

    /** The return date may be cleared again, which makes the search one-way. */
    private void pickDate(final boolean isReturn) {
        // The dialog always opens on today's date, whatever date is already set.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // DatePicker counts months from 0, hence month + 1. Fields are zero-padded to
                // yyyy-MM-dd with Locale.US so the digits stay ASCII.
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                if (isReturn) endDate = date;
                else startDate = date;
                showDates();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (isReturn) {
            // Only the return picker has this neutral button, which clears endDate without picking
            // a day.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.flights_one_way), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    endDate = null;
                    showDates();
                }
            });
        }
        dialog.show();
    }

    private void showDates() {
        startDateView.setText(startDate == null ? getString(R.string.start_date) : startDate);
        endDateView.setText(endDate == null ? getString(R.string.flights_one_way) : endDate);
    }

    private void onSearchClick() {
        // With no cities there is no spinner row to read, and without a start date there is
        // nothing to search; both cases show the same toast.
        if (cities.size() == 0 || startDate == null) {
            Toast.makeText(this, R.string.flights_choose_date, Toast.LENGTH_SHORT).show();
            return;
        }
        searchPending = true;
        // A known IP searches at once; otherwise a fresh lookup runs with the progress bar shown.
        if (userIp != null) search();
        else new MyTaskGet(this, "FlightsSearchActivity_IP", progressBar).execute(IP_URL);
    }

    private void search() {
        // Cleared first, so a later IP answer does not start a second search.
        searchPending = false;
        if (userIp == null) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        new FlightSearchRequester(this, userIp).sendSearch(
                cities.get(originView.getSelectedItemPosition()).get("code"),
                cities.get(destinationView.getSelectedItemPosition()).get("code"), startDate, endDate,
                classView.getSelectedItem().toString(), adultsView.getSelectedItem().toString(),
                childrenView.getSelectedItem().toString(), infantsView.getSelectedItem().toString(), progressBar);
    }

    /** Keeps the "ip" of a {"ip": ...} answer; false when there is none. */
    private boolean readIp(Object json) {
        // Anything but a JSONObject with a non-null "ip" leaves userIp unchanged, so an IP found
        // earlier survives a failed retry.
        Object ip = json instanceof JSONObject ? ((JSONObject) json).get("ip") : null;
        if (ip != null) userIp = ip.toString();
        return ip != null;
    }

    public void onIpDataLoadedOnStart(Object json) {
        // At start only a failure leads anywhere: it triggers the RoboSpice retry.
        // handlePrimaryResponse then searches only if the user has clicked in the meantime.
        if (!readIp(json)) sendPrimaryRequest();
    }

    public void onIpDataLoaded(Object json) {
        // This lookup comes from a click, so a found IP searches directly.
        if (readIp(json)) search();
        else sendPrimaryRequest();
    }

    void sendPrimaryRequest() {
        // Started only when a retry is needed; onDestroy stops it only if it was started.
        if (!spiceManager.isStarted()) spiceManager.start(this);
        spiceManager.execute(new SimpleTextRequest(IP_URL), primaryListener);
    }

    void handlePrimaryResponse(Object json) {
        if (!readIp(json)) sendFallbackRequest();
        else if (searchPending) search();
    }

    void sendFallbackRequest() {
        if (!spiceManager.isStarted()) spiceManager.start(this);
        spiceManager.execute(new SimpleTextRequest(FALLBACK_IP_URL), fallbackListener);
    }

    void handleFallbackResponse(Object json) {
        // Last step: search() runs even when no IP was found, so it can report the network error.
        readIp(json);
        if (searchPending) search();
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) spiceManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public void setActionBarTitle() {
        getSupportActionBar().setTitle(R.string.cheap_flights);
    }
}
