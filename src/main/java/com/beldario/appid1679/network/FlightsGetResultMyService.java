/*
 * Robospice service built on RetrofitSpiceService whose requests go to the flight results host in
 * BASE_URL; unlike FlightsGetResultsService it registers no Retrofit interface of its own.
 */
package com.beldario.appid1679.network;

import android.app.Application;

import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import retrofit.converter.Converter;

public class FlightsGetResultMyService extends RetrofitSpiceService {

    @Override
    public com.octo.android.robospice.persistence.CacheManager createCacheManager(Application application) {
        return null;
    }

    private static final String BASE_URL = "http://api.travelpayouts.com";

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    protected Converter createConverter() {
        return null;
    }
}
