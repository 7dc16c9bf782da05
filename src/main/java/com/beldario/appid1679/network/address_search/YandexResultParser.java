/*
 * Parses a geocoder reply body into GeoAddress objects, one per featureMember under
 * response.GeoObjectCollection. Each address takes its text from
 * GeoObject.metaDataProperty.GeocoderMetaData.text and its position from GeoObject.Point.pos, a
 * space-separated pair with longitude first. A null or empty body, or invalid JSON, yields null; a
 * parsed body missing response, GeoObjectCollection or featureMember yields an empty list;
 * otherwise the list holds one entry for each feature member.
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

public class YandexResultParser {
    final String LOG_TAG = "YandexResultParser";

    public ArrayList<GeoAddress> parseYandexAddress(String bodyString) {
        ArrayList<GeoAddress> addresses = null;
        if (bodyString != null && !bodyString.equals("")) {
            // Returned as an empty list when the JSON parses but the expected nesting is missing;
            // a present featureMember array replaces it with a fresh list.
            addresses = new ArrayList<>();
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement;
            try {
                jsonElement = jsonParser.parse(bodyString);
            } catch (JsonSyntaxException e) {
                return null;
            }

            // Gson's getAsJsonObject throws IllegalStateException when the top level is not an
            // object, for example a bare array.
            JsonObject json = jsonElement.getAsJsonObject();
            if (json != null) {
                Log.d(LOG_TAG, "json= " + json);
                JsonObject response = json.getAsJsonObject("response");
                if (response != null) {
                    // The key is matched case-sensitively, so the capitalised GeoObjectCollection
                    // must appear exactly as written.
                    JsonObject geoObjectCollection = response.getAsJsonObject("GeoObjectCollection");
                    if (geoObjectCollection != null) {
                        JsonArray featureMembers = geoObjectCollection.getAsJsonArray("featureMember");
                        if (featureMembers != null) {
                            addresses = new ArrayList<>();
                            for (int i = 0; i < featureMembers.size(); i++) {
                                JsonObject featureMember = featureMembers.get(i).getAsJsonObject();
                                if (featureMember != null) {
                                    // Requires a GeoObject object in every feature member, and
                                    // likewise metaDataProperty and GeocoderMetaData inside it.
                                    JsonObject geoObject = featureMember.get("GeoObject").getAsJsonObject();
                                    if (geoObject != null) {
                                        GeoAddress geoAddress = new GeoAddress();

                                        JsonObject metaDataProperty = geoObject.get("metaDataProperty").getAsJsonObject();
                                        if (metaDataProperty != null) {
                                            JsonObject geocoderMetaData = metaDataProperty.get("GeocoderMetaData").getAsJsonObject();
                                            if (geocoderMetaData != null) {
                                                JsonElement text = geocoderMetaData.get("text");
                                                // The geocoder's full text line becomes the address.
                                                geoAddress.setAddress(text.getAsString());
                                            }
                                        }
                                        // Unlike the get calls above, getAsJsonObject returns null
                                        // for a missing Point, so such an object is still kept
                                        // with coordinates unset.
                                        JsonObject point = geoObject.getAsJsonObject("Point");
                                        if (point != null) {
                                            // These strings collect the characters before and
                                            // after the first space.
                                            String longitudeString = "";
                                            String latitudeString = "";
                                            boolean readingLatitude = false;
                                            // "pos" holds "longitude latitude" separated by a space
                                            String posString = point.get("pos").getAsString();
                                            if (posString != null) {
                                                // Trace for "37.617 55.755": characters up to the
                                                // space build longitudeString "37.617", the space
                                                // flips readingLatitude, and the rest build
                                                // latitudeString "55.755".
                                                for (int j = 0; j < posString.length(); j++){
                                                    char chr = posString.charAt(j);
                                                    // Every space is dropped and only switches mode, so
                                                    // "1 2 3" gives longitude "1" and latitude "23".
                                                    if (chr == ' ') readingLatitude = true;
                                                    else if (!readingLatitude) longitudeString = longitudeString + chr;
                                                    else latitudeString = latitudeString + chr;
                                                }
                                                Log.d(LOG_TAG, "longitudeString= " + longitudeString);
                                                Log.d(LOG_TAG, "latitudeString= " + latitudeString);
                                                // An empty or malformed part fails parseDouble and
                                                // leaves that coordinate at 0; a pos with no space
                                                // therefore yields latitude 0.
                                                double latitude = 0;
                                                try {
                                                    latitude = Double.parseDouble(latitudeString);
                                                } catch (NumberFormatException e) {}
                                                double longitude = 0;
                                                try {
                                                    longitude = Double.parseDouble(longitudeString);
                                                } catch (NumberFormatException e) {}
                                                // Both values are set even after a failed parse, so
                                                // 0 can stand for an unreadable coordinate.
                                                geoAddress.setLatitude(latitude);
                                                geoAddress.setLongitude(longitude);
                                            }
                                        }
                                        // Added whether or not a Point was found, keeping one
                                        // entry per feature member that has a GeoObject.
                                        addresses.add(geoAddress);
                                    }
                                }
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
