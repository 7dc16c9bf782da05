/*
 * Parses a location search reply body into GeoAddress objects, one per resource in the first
 * resource set, taking each name as the address and the first two point coordinates as latitude
 * and longitude. The result is null for a null or empty body or for invalid JSON, an empty list
 * when the expected arrays are absent or empty, and a filled list otherwise.
 */
package com.beldario.appid1679.network.address_search;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.beldario.appid1679.map_module.GeoAddress;

import java.util.ArrayList;

public final class BingResultParser {
    final String LOG_TAG = "BingRequestListener";

    public ArrayList<GeoAddress> parseBingAddress(String bodyString) {
        ArrayList<GeoAddress> addresses = null;
        if (bodyString != null && !bodyString.equals("")) {
            // This empty list is what callers get when the JSON parses but has no resource sets or
            // no resources; a non-empty resources array replaces it with a fresh list.
            addresses = new ArrayList<>();
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement;
            try {
                jsonElement = jsonParser.parse(bodyString);
            } catch (JsonSyntaxException e){
                return null;
            }

            // Gson's getAsJsonObject throws IllegalStateException when the top level is not an
            // object, for example a bare array.
            JsonObject json = jsonElement.getAsJsonObject();
            if (json != null) {
                Log.d(LOG_TAG, "json= " + json);
                JsonArray resourceSets = json.getAsJsonArray("resourceSets");
                if (resourceSets != null && resourceSets.size() > 0) {
                    // Only the first resource set is read; any later sets are ignored.
                    JsonObject resourceSet = resourceSets.get(0).getAsJsonObject();
                    if (resourceSet != null) {
                        JsonArray resources = resourceSet.getAsJsonArray("resources");
                        if (resources != null && resources.size() > 0) {
                            addresses = new ArrayList<>();
                            for (int i = 0; i < resources.size(); i++) {
                                GeoAddress geoAddress = new GeoAddress();
                                JsonObject resource = resources.get(i).getAsJsonObject();
                                // Assumes every resource carries a name string.
                                JsonElement name = resource.get("name");
                                geoAddress.setAddress(name.getAsString());

                                // getAsJsonObject returns null for a missing point, so a resource
                                // without one is still added with no coordinates set.
                                JsonObject point = resource.getAsJsonObject("point");
                                if (point != null) {
                                    JsonArray coordinates = point.getAsJsonArray("coordinates");
                                    // Fewer than two coordinates leaves latitude and longitude
                                    // unset; for [47.6, -122.3], index 0 becomes latitude 47.6 and
                                    // index 1 longitude -122.3.
                                    if (coordinates != null && coordinates.size() > 1) {
                                        double latitude = coordinates.get(0).getAsDouble();
                                        double longitude = coordinates.get(1).getAsDouble();
                                        geoAddress.setLatitude(latitude);
                                        geoAddress.setLongitude(longitude);
                                    }
                                }
                                addresses.add(geoAddress);
                            }

                        }

                    }
                }

            }
        }
        // Null only when the body was null, empty or unparsable; otherwise a list, possibly empty.
        return addresses;
    }
}
