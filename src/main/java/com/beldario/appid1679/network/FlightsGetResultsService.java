/*
 * Robospice service for flight result requests: it registers FlightsGetResultInterface, points
 * Retrofit at BASE_URL and keeps the inherited Gson converter, swapping in FlightsHttpClient as
 * the HTTP transport.
 */
package com.beldario.appid1679.network;

import com.beldario.appid1679.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class FlightsGetResultsService extends RetrofitGsonSpiceService {
    private final static String BASE_URL = "http://api.travelpayouts.com";
    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets any request typed with this interface obtain its proxy through
        // getService().
        addRetrofitInterface(FlightsGetResultInterface.class);
    }

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        // Starting from the parent's builder keeps its endpoint and converter settings; only the
        // client is replaced.
        builder.setClient(new FlightsHttpClient());
        return builder;
    }
}
