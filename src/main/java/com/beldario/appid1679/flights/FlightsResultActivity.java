/*
 * Loads the results of one flight search and shows them as a sorted list. onCreate first fills two
 * code-to-name maps from the content database, then starts the request. Before Lollipop the
 * request goes through RoboSpice, which answers with a typed list in onResultLoaded or with
 * onResultFailed. From Lollipop on it goes through MyTaskGet, whose parsed JSON goes to
 * onFlightsLoaded. Every path collects the proposals of all chunks and ends in showProposals,
 * which flattens each proposal with toItem and sorts the items. dateIds and airportIds are shared
 * with the adapter and give each distinct date and airport a small number in order of first
 * appearance.
 */
package com.beldario.appid1679.flights;

import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beldario.appid1679.R;
import com.beldario.appid1679.database.AirlineNames;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.FlightsCities;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.SubActivity;
import com.beldario.appid1679.network.FlightsGetResultContributor;
import com.beldario.appid1679.network.FlightsGetResultsRequest;
import com.beldario.appid1679.network.FlightsGetResultsService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of one search (extra "search_id"): each proposal becomes one row of up to six legs,
 * cheapest first. Airport and carrier names come from the content database, else their codes.
 */
public class FlightsResultActivity extends SubActivity {
    /**
     * The search id is appended as the uuid query value.
     */
    static final String RESULTS_URL = "http://api.travelpayouts.com/v1/flight_search_results?uuid=";

    final SpiceManager spiceManager = new SpiceManager(FlightsGetResultsService.class);
    /**
     * Both maps live as long as the activity and keep growing across every item built. The adapter
     * receives the same instances.
     */
    final HashMap<String, Integer> dateIds = new HashMap<String, Integer>();
    final HashMap<String, Integer> airportIds = new HashMap<String, Integer>();
    /**
     * Filled in onCreate before the request starts, and read by toItem.
     */
    HashMap<String, String> airportNames, carrierNames;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawer.addView(getLayoutInflater().inflate(R.layout.flights_result, mDrawer, false), 0);
        progressBar = (ProgressBar) findViewById(R.id.flights_result_progress);
        airportNames = loadNames(new FlightsCities(this, mainDbFileName));
        carrierNames = loadNames(new AirlineNames(this, mainDbFileName));
        String searchId = getIntent().getStringExtra("search_id");
        // Below Lollipop the results come through the RoboSpice service. From Lollipop on they
        // come through MyTaskGet, which is given the progress bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            spiceManager.start(this);
            progressBar.setVisibility(View.VISIBLE);
            spiceManager.execute(new FlightsGetResultsRequest(searchId), new FlightsResultListener(this));
        } else {
            new MyTaskGet(this, "FlightsResultActivity", progressBar).execute(RESULTS_URL + searchId);
        }
    }

    /**
     * Builds a code-to-name map from the table's code and name columns; a repeated code keeps the
     * last row's name. The table is closed before the loop, which reads only the returned rows.
     */
    private HashMap<String, String> loadNames(DbManager table) {
        HashMap<String, String> names = new HashMap<String, String>();
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{"code", "name"});
        table.closeDatabase();
        for (int i = 0; i < rows.size(); i++) names.put(rows.get(i).get("code"), rows.get(i).get("name"));
        return names;
    }

    /** The answer is a list of chunks, each with its "proposals". */
    public void onFlightsLoaded(Object json) {
        List<Object> proposals = new ArrayList<Object>();
        // An answer that is not a list, null included, yields no proposals and so shows the empty
        // message.
        if (json instanceof List) {
            for (Object chunk : (List) json) {
                Object chunkProposals = ((Map) chunk).get("proposals");
                if (chunkProposals != null) proposals.addAll((List) chunkProposals);
            }
        }
        showProposals(proposals);
    }

    public void onResultLoaded(FlightsGetResultContributor.List result) {
        List<Object> proposals = new ArrayList<Object>();
        for (FlightsGetResultContributor chunk : result) {
            if (chunk.proposals != null) proposals.addAll(chunk.proposals);
        }
        showProposals(proposals);
    }

    /**
     * A failure is shown like an empty answer: the progress bar is hidden and the empty view
     * becomes visible.
     */
    public void onResultFailed() {
        showProposals(new ArrayList<Object>());
    }

    private void showProposals(List<Object> proposals) {
        // Hidden here for all three paths, before any item is built.
        progressBar.setVisibility(View.INVISIBLE);
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        for (Object proposal : proposals) {
            HashMap<String, String> item = toItem((Map) proposal);
            // Proposals without offers get null from toItem and are dropped.
            if (item != null) items.add(item);
        }
        // The ordering by each item's "price" string is left to MapValueComparator.
        Collections.sort(items, new MapValueComparator(this, "price"));
        ListView listView = (ListView) findViewById(R.id.flights_result_list);
        listView.setAdapter(new FlightsResultAdapter(this, items, dateIds, airportIds));
        // The empty view shows only when no proposal survived toItem.
        findViewById(R.id.flights_result_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Price and currency of the first offer ("terms"), then every flight of every segment as legs
     * 0..5, in the keys FlightsResultAdapter reads. Null for a proposal without offers.
     */
    private HashMap<String, String> toItem(Map proposal) {
        Map terms = (Map) proposal.get("terms");
        if (terms == null || terms.isEmpty()) return null;
        // Only one offer is used: the first entry the terms map's iterator yields.
        Map term = (Map) terms.values().iterator().next();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("price", text(term.get("price")));
        item.put("currency", text(term.get("currency")));
        List<Map> flights = new ArrayList<Map>();
        // The flights of all segments are joined in order. For example, an outbound segment of 2
        // flights and a return segment of 1 give legs 0 and 1 out and leg 2 back.
        for (Object segment : (List) proposal.get("segment")) flights.addAll((List) ((Map) segment).get("flight"));
        // At most six legs are stored, so a 7th and later flights are dropped. hash_map_counter
        // records how many were kept.
        int legs = Math.min(flights.size(), 6);
        for (int n = 0; n < legs; n++) {
            Map flight = flights.get(n);
            item.put("operating_carrier_name_" + n, name(carrierNames, text(flight.get("operating_carrier"))));
            // Dates are replaced by their number in dateIds. The first distinct date seen becomes
            // "0", the next new one "1", and a repeated date reuses its number.
            item.put("departure_date_" + n, id(dateIds, text(flight.get("departure_date"))));
            item.put("departure_" + n, text(flight.get("departure_time")));
            item.put("arrival_" + n, text(flight.get("arrival_time")));
            // Each airport code is mapped to its name first, then that name to a shared number, so
            // the item holds numbers rather than names.
            item.put("departure_name_" + n, id(airportIds, name(airportNames, text(flight.get("departure")))));
            item.put("arrival_name_" + n, id(airportIds, name(airportNames, text(flight.get("arrival")))));
            item.put("duration_" + n, text(flight.get("duration")));
        }
        item.put("hash_map_counter", String.valueOf(legs));
        return item;
    }

    /** Whole numbers lose the ".0" Gson gives them, so "85" stays a minute count. */
    private static String text(Object value) {
        // For example, 85.0 gives "85" while 85.5 stays "85.5". A non-number goes through
        // String.valueOf, so null becomes "null".
        if (value instanceof Number && ((Number) value).doubleValue() % 1 == 0) {
            return String.valueOf(((Number) value).longValue());
        }
        return String.valueOf(value);
    }

    private static String name(HashMap<String, String> names, String code) {
        String name = names.get(code);
        // An unknown code falls back to the code itself, e.g. an airport missing from the table
        // shows its code.
        return name == null ? code : name;
    }

    private static String id(HashMap<String, Integer> ids, String key) {
        // A new key gets the current map size, so numbers run 0, 1, 2 without gaps: keys a, b, a
        // give 0, 1, 0.
        if (!ids.containsKey(key)) ids.put(key, ids.size());
        return String.valueOf(ids.get(key));
    }

    @Override
    public void onDestroy() {
        // RoboSpice is stopped only if it was started, which happens only on the pre-Lollipop
        // path.
        if (spiceManager.isStarted()) spiceManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public void setActionBarTitle() {
        getSupportActionBar().setTitle(R.string.cheap_flights);
    }
}
