/*
 * Background worker that fetches up to 20 businesses near a point from the Yelp search API and
 * mirrors them into one map's markers table. onHandleIntent runs the checks in order: time since
 * the last sync, schema version, pin distance, and the map's category. It then builds the OAuth
 * objects and calls syncMarkers, which goes through searchBusinesses, createRequest and
 * sendRequest. syncMarkers parses the JSON, deletes the map's old Yelp markers, and inserts or
 * updates each result. Results are announced by the SYNC_ERROR or SYNC_COMPLETE broadcasts. The
 * service, consumer, preferences and currentTime fields are set in onHandleIntent and read by the
 * helpers, so they must be set before syncMarkers runs.
 */
package com.beldario.appid1679.map_module;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.VersionTable;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;

import java.util.HashMap;

public class YelpService extends IntentService {

    org.scribe.oauth.OAuthService service;
    org.scribe.model.Token consumer;
    MyPreferencesManager preferences;
    /**
     * Captured when handling starts and saved only after a successful sync, so the stored time
     * marks the start of that sync.
     */
    long currentTime;
    final String logTag = "YelpService";

    public YelpService() {
        super("YelpService");
    }

    // Returns the id of a marker of the map lying closer than 150 m to the given point, or -1.
    private int findMarkerNear(float lat, float lon, MarkersTable markersTable, String mapId) {

        // distanceTo works in meters. The loop returns the first marker under 150 m in iteration
        // order, not necessarily the nearest one.
        Location point = new Location("point A");
        point.setLatitude(lat);
        point.setLongitude(lon);

        SparseArray<HashMap<String, String>> markers = markersTable.select(new String[]{"latitude", "longitude", "id"},
                 "map_id=?", new String[]{mapId});

        for (int ii = 0; ii < markers.size(); ii++) {
            HashMap<String, String> marker = markers.get(ii);
            Location markerLocation = new Location("point B");
            markerLocation.setLatitude(Float.parseFloat(marker.get("latitude")));
            markerLocation.setLongitude(Float.parseFloat(marker.get("longitude")));
            if (point.distanceTo(markerLocation) < 150.0F) {
                return Integer.parseInt(marker.get("id"));
            }
        }

        return -1;
    }

    private String sendRequest(org.scribe.model.OAuthRequest request) {
        // The complete request URL is printed to standard output before signing.
        System.out.println("Querying " + request.getCompleteUrl() + " ...");
        // Signing uses the consumer token, so onHandleIntent must have set both service and
        // consumer first.
        this.service.signRequest(this.consumer, request);
        // The network call blocks; it runs on the IntentService worker thread, not the main
        // thread.
        return request.send().getBody();
    }

    private org.scribe.model.OAuthRequest createRequest(String searchPath) {
        return new org.scribe.model.OAuthRequest(org.scribe.model.Verb.GET, "http://api.yelp.com" + searchPath);
    }

    private void broadcastSyncError() {
        // The broadcast carries no extras, so receivers cannot tell which check or step failed.
        Intent intent = new Intent("com.beldario.SYNC_ERROR");
        sendBroadcast(intent);
    }

    private void syncMarkers(double aLatitude, double aLongitude, String categoryParam, String mapId) {
        // If parsing fails, the error is broadcast and the object stays null, so the method
        // returns on the null check below.
        String response = searchBusinesses(aLatitude, aLongitude, categoryParam);
        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
        org.json.simple.JSONObject yelpJsonObject = null;
        try {
            yelpJsonObject = (org.json.simple.JSONObject) parser.parse(response);
        } catch (org.json.simple.parser.ParseException parseException) {
            broadcastSyncError();
        }

        Log.d(logTag, "response= " + yelpJsonObject);
        if (yelpJsonObject == null) {
            return;
        }
        // If the response has no businesses key, nothing is deleted or saved and neither broadcast
        // is sent.
        org.json.simple.JSONArray yelpJsonArray = (org.json.simple.JSONArray) (yelpJsonObject.get("businesses"));

        if (yelpJsonArray != null) {

            String databaseFileName = new Settings().getDbFileName(this);

            MarkersTable markersTable = new MarkersTable(this, databaseFileName);

            // Old Yelp markers of this map are removed first, so businesses that are no longer
            // returned disappear. After this, findMarkerNear can only match a non-Yelp marker or
            // one inserted earlier in this loop, and the update below then overwrites that row
            // with Yelp data and author.
            int deletedCount = markersTable.delete("author=? AND map_id=?", new String[]{"Yelp", mapId});
            Log.d(logTag, "Удалено маркеров= " + deletedCount);

            for (int ii = 0; ii < yelpJsonArray.size(); ii++) {
                org.json.simple.JSONObject businessItem = (org.json.simple.JSONObject) yelpJsonArray.get(ii);
                if (businessItem != null) {
                    Log.d(logTag, "businessItem= " + businessItem);
                    org.json.simple.JSONObject locationObject = (org.json.simple.JSONObject) businessItem.get("location");

                    if (locationObject != null) {
                        org.json.simple.JSONObject coordinateObject = (org.json.simple.JSONObject) locationObject.get("coordinate");

                        if (coordinateObject != null) {
                            // Coordinates are converted via toString, so both JSON numbers and
                            // numeric strings are accepted.
                            float latitude = Float.parseFloat(coordinateObject.get("latitude").toString());
                            float longitude = Float.parseFloat(coordinateObject.get("longitude").toString());

                            int markerID = findMarkerNear(latitude, longitude, markersTable, mapId);

                            ContentValues values = new ContentValues();

                            if (businessItem.get("image_url") != null) {
                                values.put("icon_url", businessItem.get("image_url").toString());
                            } else {
                                values.put("icon_url", "");
                            }

                            // A nameless business ends the whole sync part way through. Old Yelp
                            // rows are already deleted, earlier rows stay written, the update time
                            // is not saved, and an error is broadcast.
                            if (businessItem.get("name") == null) {
                                markersTable.closeDatabase();
                                broadcastSyncError();
                                return;
                            } else {
                                values.put("name", businessItem.get("name").toString());
                            }

                            values.put("latitude", latitude);
                            values.put("longitude", longitude);
                            values.put("more_info_url", "");
                            values.put("description", "");
                            values.put("descriptionUrl", "");
                            values.put("descriptionAuthor", "");
                            values.put("favorite", false);
                            values.put("map_name", "");
                            values.put("map_id", mapId);
                            values.put("recommended", false);
                            values.put("user_point", false);
                            values.put("server_id", businessItem.get("id").toString());

                            values.put("country", "");

                            if (locationObject.get("city") != null) {
                                values.put("city", locationObject.get("city").toString());
                            }

                            values.put("tel", "");

                            if (businessItem.get("phone") != null) {
                                values.put("tel_ext", businessItem.get("phone").toString());
                            }


                            if (businessItem.get("rating_img_url_large") != null) {
                                // The large rating image URL is stored in the website column.
                                values.put("website", businessItem.get("rating_img_url_large").toString());
                            } else {
                                values.put("website", "");
                            }


                            values.put("opening_hours", "");
                            values.put("email", "");

                            if (locationObject.get("address") != null) {
                                org.json.simple.JSONArray addressArray = (org.json.simple.JSONArray) locationObject.get("address");

                                // Only the first address line is kept; an empty array leaves the
                                // address column unset.
                                if (addressArray != null && addressArray.size() > 0) {
                                    values.put("address", addressArray.get(0).toString());
                                }
                            }


                            values.put("gallery", "");
                            values.put("gallery_author", "");
                            values.put("author", "Yelp");

                            if (businessItem.get("review_count") != null) {
                                // The review count is stored as ratingPlus, and ratingMinus is
                                // always 0.
                                values.put("ratingPlus", businessItem.get("review_count").toString());
                            }
                            values.put("ratingMinus", 0);

                            // A value of -1 means no marker lies within 150 m, so a new row is
                            // inserted.
                            if (markerID == -1) {
                                markersTable.insert(values);
                            } else {
                                markersTable.update(values, "id=?", new String[]{String.valueOf(markerID)});
                            }

                        }
                    }
                }
            }

            markersTable.closeDatabase();

            // The key is per map, so the time check in onHandleIntent limits each map separately.
            this.preferences.saveLongPreferences("yelp_update_time_" + mapId, currentTime);

            Intent dataIntent = new Intent("com.beldario.SYNC_COMPLETE");
            sendBroadcast(dataIntent);
        }
    }

    private String categoryFor(String typeId) {
        if (typeId.equals("11")) {
            return "cafes";
        } else {
            return null;
        }
    }

    public String searchBusinesses(double latitude, double longitude, String categoryFilter) {
        org.scribe.model.OAuthRequest request = createRequest("/v2/search");
        request.addQuerystringParameter("ll", String.valueOf(latitude) + "," + String.valueOf(longitude));
        request.addQuerystringParameter("category_filter", categoryFilter);
        request.addQuerystringParameter("limit", String.valueOf(20));
        return sendRequest(request);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        preferences = new MyPreferencesManager(this);

        String mapId = intent.getStringExtra("mapId");
        // The user's center is stored as strings in preferences and parsed here.
        Double userLatitude = Double.valueOf(preferences.loadStringPreferences("latitude_center"));
        Double userLongitude = Double.valueOf(preferences.loadStringPreferences("longitude_center"));
        // Missing extras give 0.0. The 300 km check below replaces that pin with the user's center
        // unless the user is within 300 km of (0, 0).
        Double pinLatitude = intent.getDoubleExtra("latitude", 0.0);
        Double pinLongitude = intent.getDoubleExtra("longitude", 0.0);

        // A stored 0 is treated as never synced.
        long savedTime = preferences.loadLongPreferences("yelp_update_time_" + mapId);
        currentTime = System.currentTimeMillis();
        Log.d(logTag, "savedTime= "+savedTime);
        Log.d(logTag, "currentTime= "+currentTime);

        // skip the sync if the last one for this map is recent enough
        if (savedTime != 0 && (currentTime - savedTime) < 600000000L) {
            // A skipped sync is reported with the same error broadcast as a real failure. The
            // 600,000,000 ms threshold is roughly 6.9 days.
            broadcastSyncError();
            return;
        }

        // This stays 0 when the version table is missing or empty, which then fails the version
        // check below.
        int sqliteVersion = 0;

        String databaseFileName = new Settings().getDbFileName(this);
        VersionTable versionTable = new VersionTable(this, databaseFileName);

        if (versionTable.isTableExists()) {
            SparseArray<HashMap<String, String>> versionSparseArray = versionTable.select(new String[]{"sqlite"});
            if (versionSparseArray != null && versionSparseArray.size() != 0) {
                HashMap<String, String> versionHashMap = versionSparseArray.get(0);
                sqliteVersion = Integer.valueOf(versionHashMap.get("sqlite"));
            }
        }

        versionTable.closeDatabase();

        // Sync needs schema version 7 or later.
        if (sqliteVersion < 7) {//после sqlite v.6
            broadcastSyncError();
            return;
        }
        //если точка, к которой пользователь приблизил пин дальше чем 300 км от точки пользователя, то считать точкой пользователя последнюю.
        Location userLocation = new Location("A point");//наша точка
        userLocation.setLatitude(userLatitude);
        userLocation.setLongitude(userLongitude);
        Location pinLocation = new Location("B point");//точка, к которой мы приблизили пин
        pinLocation.setLatitude(pinLatitude);
        pinLocation.setLongitude(pinLongitude);

        // Because the comparison is negated, a distance of exactly 300,000 m also falls back. For
        // example, a pin 400 km from the center is replaced by the center.
        if(!(userLocation.distanceTo(pinLocation) < 300000)){//метры
            pinLatitude = userLatitude;
            pinLongitude = userLongitude;
        }

        MapList mapListTable = new MapList(this, databaseFileName);
        // The map's type_id decides which Yelp category is searched.
        SparseArray<HashMap<String, String>> maps = mapListTable.select(new String[] {"type_id"}, "map_id=?", new String[] {mapId});
        if (maps == null || maps.size() == 0) {
            broadcastSyncError();
            return;
        }

        String categoryId = maps.get(0).get("type_id");
        // Only type "11" maps to cafes; any other type gives null, which ends handling below with
        // an error.
        String categoryParam = categoryFor(categoryId);
        String consumerKey = "YOUR_CONSUMER_KEY";
        String consumerSecret = "YOUR_CONSUMER_SECRET";
        String token = "YOUR_TOKEN";
        String tokenSecret = "YOUR_TOKEN_SECRET";

        // The OAuth service is rebuilt on every intent from the YelpApi provider.
        this.service = new org.scribe.builder.ServiceBuilder().provider(YelpApi.class).apiKey(token).apiSecret(tokenSecret).build();
        this.consumer = new org.scribe.model.Token(consumerKey, consumerSecret);

        if (categoryParam == null) {
            broadcastSyncError();
            return;
        }

        // This runs synchronously, so the service stays alive until the fetch and database writes
        // finish.
        syncMarkers(pinLatitude, pinLongitude, categoryParam, mapId);

    }
}
