package com.beldario.appid1679.network;

import android.app.Application;

import com.octo.android.robospice.f.b_2;

import retrofit.converter.Converter;

/**
 * Service with its own server address; both factory methods return null.
 */
public class FlightsGetResultMyService extends b_2 {

    @Override
    public com.octo.android.robospice.c.b_2 createCacheManager(Application application) {
        return null;
    }

    /**
     * Same host as FlightsGetResultsService.
     */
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
