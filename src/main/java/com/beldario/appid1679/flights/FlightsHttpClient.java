/*
 * A Retrofit client that opens each connection through OkHttp's URL factory. The no-argument
 * constructor uses an OkHttpClient with 6000 ms connect and read timeouts. The other constructor
 * takes a configuration from the caller.
 */
package com.beldario.appid1679.flights;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class FlightsHttpClient extends UrlConnectionClient {
    private final OkUrlFactory urlFactory;

    public FlightsHttpClient() {
        this(createDefaultConfig());
    }

    public FlightsHttpClient(OkHttpClient config) {
        urlFactory = new OkUrlFactory(config);
    }

    private static OkHttpClient createDefaultConfig() {
        OkHttpClient config = new OkHttpClient();
        // Timeouts in ms
        config.setConnectTimeout(6000, TimeUnit.MILLISECONDS);
        config.setReadTimeout(6000, TimeUnit.MILLISECONDS);
        return config;
    }

    /**
     * Only the request URL is used here. The rest of the request is handled by UrlConnectionClient
     * on the connection returned.
     */
    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        // Opens the connection through the configured client
        return urlFactory.open(new URL(request.getUrl()));
    }
}
