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
    long currentTime;
    final String logTag = "YelpService";

    public YelpService() {
        super("YelpService");
    }

    // Returns the id of a marker of the map lying closer than 150 m to the given point, or -1.
    private int findMarkerNear(float lat, float lon, MarkersTable markersTable, String mapId) {

        Location locationA = new Location("point A");
        locationA.setLatitude(lat);
        locationA.setLongitude(lon);

        SparseArray<HashMap<String, String>> sparseArray = markersTable.select(new String[]{"latitude", "longitude", "id"},
                 "map_id=?", new String[]{mapId});

        for (int ii = 0; ii < sparseArray.size(); ii++) {
            HashMap<String, String> hashMap = sparseArray.get(ii);
            Location locationB = new Location("point B");
            locationB.setLatitude(Float.parseFloat(hashMap.get("latitude")));
            locationB.setLongitude(Float.parseFloat(hashMap.get("longitude")));
            if (locationA.distanceTo(locationB) < 150.0F) {
                return Integer.parseInt(hashMap.get("id"));
            }
        }

        return -1;
    }

    private String sendRequest(org.scribe.model.OAuthRequest request) {
        System.out.println("Querying " + request.getCompleteUrl() + " ...");
        this.service.signRequest(this.consumer, request);
        return request.send().getBody();
    }

    private org.scribe.model.OAuthRequest createRequest(String searchPath) {
        return new org.scribe.model.OAuthRequest(org.scribe.model.Verb.GET, "http://api.yelp.com" + searchPath);
    }

    private void broadcastSyncError() {
        Intent intent = new Intent("com.beldario.SYNC_ERROR");
        sendBroadcast(intent);
    }

    private void syncMarkers(double aLatitude, double aLongitude, String categoryParam, String mapId) {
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
        org.json.simple.JSONArray yelpJsonArray = (org.json.simple.JSONArray) (yelpJsonObject.get("businesses"));

        if (yelpJsonArray != null) {

            String databaseFileName = new Settings().getDbFileName(this);

            MarkersTable markersTable = new MarkersTable(this, databaseFileName);

            int deletedCount = markersTable.delete("author=? AND map_id=?", new String[]{"Yelp", mapId});
            Log.d(logTag, "Удалено маркеров= " + deletedCount);

            for (int ii = 0; ii < yelpJsonArray.size(); ii++) {
                org.json.simple.JSONObject aBusinessItem = (org.json.simple.JSONObject) yelpJsonArray.get(ii);
                if (aBusinessItem != null) {
                    Log.d(logTag, "businessItem= " + aBusinessItem);
                    org.json.simple.JSONObject locationObject = (org.json.simple.JSONObject) aBusinessItem.get("location");

                    if (locationObject != null) {
                        org.json.simple.JSONObject coordinateObject = (org.json.simple.JSONObject) locationObject.get("coordinate");

                        if (coordinateObject != null) {
                            float latitude_1 = Float.parseFloat(coordinateObject.get("latitude").toString());
                            float longitude_1 = Float.parseFloat(coordinateObject.get("longitude").toString());

                            int markerID = findMarkerNear(latitude_1, longitude_1, markersTable, mapId);

                            ContentValues values = new ContentValues();

                            if (aBusinessItem.get("image_url") != null) {
                                values.put("icon_url", aBusinessItem.get("image_url").toString());
                            } else {
                                values.put("icon_url", "");
                            }

                            if (aBusinessItem.get("name") == null) {
                                markersTable.closeDatabase();
                                broadcastSyncError();
                                return;
                            } else {
                                values.put("name", aBusinessItem.get("name").toString());
                            }

                            values.put("latitude", latitude_1);
                            values.put("longitude", longitude_1);
                            values.put("more_info_url", "");
                            values.put("description", "");
                            values.put("descriptionUrl", "");
                            values.put("descriptionAuthor", "");
                            values.put("favorite", false);
                            values.put("map_name", "");
                            values.put("map_id", mapId);
                            values.put("recommended", false);
                            values.put("user_point", false);
                            values.put("server_id", aBusinessItem.get("id").toString());

                            values.put("country", "");

                            if (locationObject.get("city") != null) {
                                values.put("city", locationObject.get("city").toString());
                            }

                            values.put("tel", "");

                            if (aBusinessItem.get("phone") != null) {
                                values.put("tel_ext", aBusinessItem.get("phone").toString());
                            }


                            if (aBusinessItem.get("rating_img_url_large") != null) {
                                values.put("website", aBusinessItem.get("rating_img_url_large").toString());
                            } else {
                                values.put("website", "");
                            }


                            values.put("opening_hours", "");
                            values.put("email", "");

                            if (locationObject.get("address") != null) {
                                org.json.simple.JSONArray addressArray = (org.json.simple.JSONArray) locationObject.get("address");

                                if (addressArray != null && addressArray.size() > 0) {
                                    values.put("address", addressArray.get(0).toString());
                                }
                            }


                            values.put("gallery", "");
                            values.put("gallery_author", "");
                            values.put("author", "Yelp");

                            if (aBusinessItem.get("review_count") != null) {
                                values.put("ratingPlus", aBusinessItem.get("review_count").toString());
                            }
                            values.put("ratingMinus", 0);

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
        Double userLatitude = Double.valueOf(preferences.loadStringPreferences("latitude_center"));
        Double userLongitude = Double.valueOf(preferences.loadStringPreferences("longitude_center"));
        Double pinLatitude = intent.getDoubleExtra("latitude", 0.0);
        Double pinLongitude = intent.getDoubleExtra("longitude", 0.0);

        long savedTime = preferences.loadLongPreferences("yelp_update_time_" + mapId);
        currentTime = System.currentTimeMillis();
        Log.d(logTag, "savedTime= "+savedTime);
        Log.d(logTag, "currentTime= "+currentTime);

        // skip the sync if the last one for this map is recent enough
        if (savedTime != 0 && (currentTime - savedTime) < 600000000L) {
            broadcastSyncError();
            return;
        }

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

        if (sqliteVersion < 7) {//после sqlite v.6
            broadcastSyncError();
            return;
        }
        //если точка, к которой пользователь приблизил пин дальше чем 300 км от точки пользователя, то считать точкой пользователя последнюю.
        Location locationA = new Location("A point");//наша точка
        locationA.setLatitude(userLatitude);
        locationA.setLongitude(userLongitude);
        Location locationB = new Location("B point");//точка, к которой мы приблизили пин
        locationB.setLatitude(pinLatitude);
        locationB.setLongitude(pinLongitude);

        if(!(locationA.distanceTo(locationB) < 300000)){//метры
            pinLatitude = userLatitude;
            pinLongitude = userLongitude;
        }

        MapList mapListTable = new MapList(this, databaseFileName);
        SparseArray<HashMap<String, String>> sparseArray = mapListTable.select(new String[] {"type_id"}, "map_id=?", new String[] {mapId});
        if (sparseArray == null || sparseArray.size() == 0) {
            broadcastSyncError();
            return;
        }

        String categoryId = sparseArray.get(0).get("type_id");
        String categoryParam = categoryFor(categoryId);
        String consumerKey = "YOUR_CONSUMER_KEY";
        String consumerSecret = "YOUR_CONSUMER_SECRET";
        String token = "YOUR_TOKEN";
        String tokenSecret = "YOUR_TOKEN_SECRET";

        this.service = new org.scribe.builder.ServiceBuilder().provider(YelpApi.class).apiKey(token).apiSecret(tokenSecret).build();
        this.consumer = new org.scribe.model.Token(consumerKey, consumerSecret);

        if (categoryParam == null) {
            broadcastSyncError();
            return;
        }

        syncMarkers(pinLatitude, pinLongitude, categoryParam, mapId);

    }
}
