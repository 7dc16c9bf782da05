package com.beldario.appid1679.network.address_search;

import android.net.Uri;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Blocking geocode request that asks for JSON and at most two results.
 */
public class AddressYandexSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response, AddressYandexSearchInterface> {

    private String query;
    private String ll;
    private String lang;
    private final String maxResults = "2";

    /**
     * With latitude "55.7" and longitude "37.6", ll becomes "37.6,55.7".
     */
    public AddressYandexSearchRequest(String query, String latitude, String longitude,  String lang) {
        super(retrofit.client.Response.class, AddressYandexSearchInterface.class);
        this.query = query;
        // longitude goes first in the "ll" parameter
        this.ll = latitude == null ? null : longitude + "," + latitude;
        this.lang = lang;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        // JSON is the format YandexResultParser reads.
        String format = "json";
        String spn = "5,5";
        return getService().geocode(query, format, ll, spn, lang, maxResults);
    }

    /** The same request as a GET URL, for the download task used from Lollipop on; without a centre, ll and spn are left out. */
    public String getUrl() {
        return AddressYandexSearchService.BASE_URL + "/1.x/?geocode=" + Uri.encode(query) + "&format=json"
                + (ll == null ? "" : "&ll=" + ll + "&spn=5,5") + "&lang=" + lang + "&results=" + maxResults;
    }
}
