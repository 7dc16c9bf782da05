/*
 * Lets the user pick a region. On creation it fetches the region list, through a week-cached
 * SpiceManager request below Lollipop or a MyTaskGet request on Lollipop and later, and
 * onRegionsLoaded builds the list from the parsed result. A region whose bounds contain the
 * current location is preselected; when no result arrives, the regions picked earlier that still
 * have both a local database and a saved JSON file are listed instead. Choosing a region stores
 * its id and name, adds the id to the set of clicked regions and opens StartActivity. Location
 * updates follow resume and pause, and the spice manager runs from onCreate to onDestroy.
 */
package com.beldario.appid1679.binder_module;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.SubActivity;
import com.beldario.appid1679.map_module.MyLocationManager;
import com.beldario.appid1679.network.Helper;
import com.beldario.appid1679.network.city_changer.CityChangerRequest;
import com.beldario.appid1679.network.city_changer.CityChangerService;
import com.beldario.appid1679.start.StartActivity;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit.client.Response;

public class RegionBindActivity extends SubActivity {

    ListView listView;
    ProgressBar progressBar;
    MyLocationManager locationHelper;
    final String tag = "RegionBindActivity";

    /**
     * Bound to CityChangerService; it is started in onCreate before any request is executed and is
     * stopped in onDestroy.
     */
    protected SpiceManager spiceManager = new SpiceManager(
        CityChangerService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.standart_listview, null, false);
        // The inflated layout goes into the drawer at index 0, ahead of its other children, before
        // the list and loader views are looked up.
        mDrawer.addView(contentView, 0);
        listView = (ListView) findViewById(R.id.standart_listview_listview);
        progressBar = (ProgressBar) findViewById(R.id.standart_listview_loader);
        locationHelper = new MyLocationManager(this, "");
        spiceManager.start(this);
        Log.d(tag, "Start download");
        progressBar.setVisibility(View.VISIBLE);
        // Below Lollipop the list comes from CityChangerRequest, cached under the key city_changer
        // for one week. Otherwise a direct GET is made with the device language as the lang query
        // parameter, such as lang=de.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            CityChangerRequest request = new CityChangerRequest();
            // cached for one week
            spiceManager.execute(request, "city_changer", DurationInMillis.ONE_WEEK,
                new RegionBindListener(this));
        } else {
            MyTaskGet taskGet = new MyTaskGet(this, "RegionBindActivity", progressBar);
            String baseUrl = "http://api.example/appsRelations/api/getList/module/35561/v/1/";
            String locale = Locale.getDefault().getLanguage();
            String url = baseUrl + "?lang=" + locale;
            taskGet.execute(url);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (locationHelper != null) {
            locationHelper.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationHelper != null) {
            locationHelper.stopPeriodicUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationHelper != null) {
            locationHelper.startPeriodicUpdates();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the spice manager started in onCreate.
        spiceManager.shouldStop();
    }

    /**
     * Overridden with an empty body, so this screen sets no action bar title here.
     */
    @Override
    public void setActionBarTitle() {
    }

    /**
     * Records the click and stores the name under region_bind_activity_name_<id> only when one is
     * given, so a stored name is never replaced by null. It then makes the id the current APP_ID
     * and adds it to region_click_id. Taps on saved regions pass a null name because their names
     * are already stored.
     */
    final void selectRegion(String itemId, String itemName) {
        easyTracker.send(MapBuilder.createEvent("region", "item click", "ID = " + itemId, null).build());
        MyPreferencesManager preferences = new MyPreferencesManager(RegionBindActivity.this);
        if (itemName != null) {
            preferences.saveStringPreferences("region_bind_activity_name_" + itemId, itemName);
        }
        preferences.saveStringPreferences("APP_ID", itemId);

        // A copy: a changed set handed back to the preferences they gave it would not be saved.
        Set<String> itemIds = new HashSet<String>();
        // A missing set starts the copy empty.
        if (preferences.loadStringSet("region_click_id") != null) {
            itemIds.addAll(preferences.loadStringSet("region_click_id"));
        }
        itemIds.add(itemId);
        preferences.saveStringSet("region_click_id", itemIds);

        Intent intent = new Intent(RegionBindActivity.this, StartActivity.class);
        intent.putExtra("is_need_easymap_activity", true);
        startActivity(intent);
    }

    /**
     * Returns the parsed JSON, or null when the body is null or parsing fails.
     */
    Object parseResponse(Response response) {
        Object result = null;
        String body = new Helper().getBodyString(response);
        if (body == null) {
            return result;
        }
        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
        try {
            result = parser.parse(body);
        } catch (org.json.simple.parser.ParseException e) {
        }
        return result;
    }

    /**
     * Offline fallback that keeps only saved ids whose database and JSON file both exist; a
     * missing set or no matches shows an empty list.
     */
    final void loadSavedRegions() {
        Set<String> itemIds = myPreferencesManager.loadStringSet("region_click_id");
        ArrayList<String> savedIds = new ArrayList<String>();
        if (itemIds != null) {
            for (String itemId : itemIds) {
                Log.d(tag, "itemId= " + itemId);
                Log.d(tag, "Is id have db= " + hasDatabase(itemId));
                Log.d(tag, "Is id have save json= " + hasJsonFile(itemId));
                if (hasDatabase(itemId) && hasJsonFile(itemId)) {
                    savedIds.add(itemId);
                }
            }
        }
        showRegions(savedIds);
    }

    private void showRegions(final ArrayList<String> items) {
        RegionListAdapter adapter = new RegionListAdapter(RegionBindActivity.this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectRegion(items.get(position), null);
            }
        });
    }

    /**
     * Checks external storage for mobotex/data/main_json_<id>; for example, id 35 gives
     * main_json_35.
     */
    private boolean hasJsonFile(String region_id) {
        String path = Environment.getExternalStorageDirectory() + "/mobotex/data/";
        String filename = "main_json_";
        filename = filename + region_id;
        File jsonFile = new File(path + filename);
        return jsonFile.exists();
    }

    /**
     * Looks in the folder that holds user_db.sqlite for main<id>.sqlite, so id 35 gives
     * main35.sqlite; returns false when no database path comes back.
     */
    private boolean hasDatabase(String region_id) {
        File userDbFile = getDatabasePath("user_db.sqlite");
        String filename = "main";
        filename += region_id + ".sqlite";
        if (userDbFile != null) {
            String folder = userDbFile.getParent();
            String fullPath = folder + "/" + filename;
            File file = new File(fullPath);
            return file.exists();
        }
        return false;
    }

    /**
     * A null result shows the saved regions, and the cast then yields null so the block below is
     * skipped. A non-null result must be a JSONArray or the cast throws.
     */
    public void onRegionsLoaded(Object result) {
        if (result == null) {
            loadSavedRegions();
        }
        final org.json.simple.JSONArray regions = (org.json.simple.JSONArray) result;

        if (regions != null) {

            Location currentLocation = locationHelper.getCurrentLocation();
            // Stays on the first row when the location is unknown or no region's bounds match.
            int selectedItem = 0;
            if (currentLocation != null) {

                for (int i = 0; i < regions.size(); ++i) {
                    org.json.simple.JSONObject item = (org.json.simple.JSONObject) regions.get(i);
                    if (item != null) {
                        Object left_bottom_lat_string = item.get("coordinate_1");
                        Object right_bottom_long_string = item.get("coordinate_2");
                        Object right_top_lat_string = item.get("coordinate_3");
                        Object left_top_long_string = item.get("coordinate_4");
                        // Entries missing any of the four coordinates are skipped; present values
                        // are parsed as doubles, so non-numeric text throws NumberFormatException.
                        if (left_bottom_lat_string != null  && right_bottom_long_string != null
                                && right_top_lat_string != null && left_top_long_string != null) {

                            double left_bottom_lat = Double.valueOf(left_bottom_lat_string.toString());
                            double right_bottom_long = Double.valueOf(right_bottom_long_string.toString());
                            double right_top_lat = Double.valueOf(right_top_lat_string.toString());
                            double left_top_long = Double.valueOf(left_top_long_string.toString());

                            double latitude = currentLocation.getLatitude();
                            double longitude = currentLocation.getLongitude();

                            // The first matching entry wins, and coordinate_1 and coordinate_3 are
                            // compared with the longitude while coordinate_2 and coordinate_4 are
                            // compared with the latitude. For example, values 20, 50, 30, 60 match
                            // longitude 25 and latitude 55.
                            if (left_bottom_lat < longitude && right_top_lat > longitude
                                    && right_bottom_long < latitude && left_top_long > latitude) {
                                selectedItem = i;
                                break;
                            }
                        }
                    }
                }
            }

            RegionSelectAdapter adapter = new RegionSelectAdapter(RegionBindActivity.this, regions, selectedItem);
            listView.setAdapter(adapter);
            // Scrolls to the preselected row, which RegionSelectAdapter also receives as
            // selectedItem.
            listView.setSelection(selectedItem);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    org.json.simple.JSONObject item = (org.json.simple.JSONObject) regions.get(position);
                    Log.d(tag, "item= " + item);
                    if (item != null) {
                        Object itemId = item.get("id");
                        // Rows without an id are ignored, but a row that has an id must also have
                        // a name, since toString is called on it.
                        if (itemId != null) {
                            selectRegion(itemId.toString(), item.get("name").toString());
                        }
                    }
                }
            });
        }
    }

}
