/*
 * Robospice service that sends requests typed with AddressBingSearchInterface to BASE_URL, using
 * the parent's Gson-backed Retrofit setup but with FlightsHttpClient as the HTTP client.
 */
package com.beldario.appid1679.network.address_search;

import com.beldario.appid1679.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class AddressBingSearchService extends RetrofitGsonSpiceService {

    /**
     * Public so request classes can build the same host into full GET URLs.
     */
    public final static String BASE_URL = "http://dev.virtualearth.net";
    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration, requests typed with this interface could not get a proxy from
        // getService().
        addRetrofitInterface(AddressBingSearchInterface.class);
    }

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        builder.setClient(new FlightsHttpClient());
        return builder;
    }
}
