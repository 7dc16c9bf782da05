package com.beldario.appid1679.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import android.net.Uri;

import java.util.Locale;
import java.util.Random;

public class AddressBingSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response, AddressBingSearchInterface> {

    /**
     * Sent as a string because every query parameter here is a String.
     */
    private final String maxResults = "2";

    String key1 = "YOUR_BING_MAPS_KEY_1";
    String key2 = "YOUR_BING_MAPS_KEY_2";
    String key3 = "YOUR_BING_MAPS_KEY_3";
    /**
     * The key used for each call is chosen at random from this array.
     */
    public String[] keys = {key1, key2, key3};
    String query;
    String userLocation;

    public AddressBingSearchRequest(String query, String userLocation) {
        super(retrofit.client.Response.class, AddressBingSearchInterface.class);
        this.query = query;
        this.userLocation = userLocation;
    }

    /**
     * Returns a value from min to max inclusive: randInt(0, 2) gives 0, 1 or 2.
     */
    private int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        String lang = Locale.getDefault().getLanguage();
        // The upper bound 2 must stay at keys.length - 1. Culture is the device language code, for
        // example "en".
        return getService().findLocations(query, userLocation, lang, keys[randInt(0, 2)], maxResults);
    }

    /** The same request as a GET URL, for the download task used from Lollipop on; a null location is left out. */
    public String getUrl() {
        return AddressBingSearchService.BASE_URL + "/REST/v1/Locations/?query=" + Uri.encode(query)
                + (userLocation == null ? "" : "&userLocation=" + userLocation)
                + "&culture=" + Locale.getDefault().getLanguage() + "&key=" + keys[randInt(0, 2)] + "&maxResults=" + maxResults;
    }
}
