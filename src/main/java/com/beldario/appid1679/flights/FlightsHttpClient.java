package com.beldario.appid1679.flights;

import com.b.a.ad;
import com.b.a.ae;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

/**
 * Retrofit client that opens every request's connection through the wrapped client instead of
 * opening the URL itself.
 */
public class FlightsHttpClient extends UrlConnectionClient {
    private final ae client;

    public FlightsHttpClient() {
        this(createDefaultConfig());
    }

    public FlightsHttpClient(ad config) {
        client = new ae(config);
    }

    private static ad createDefaultConfig() {
        ad config = new ad();
        // Timeouts in ms
        config.a(6000, TimeUnit.MILLISECONDS);
        // Both settings get 6000 ms, so each waits at most 6 seconds.
        config.b(6000, TimeUnit.MILLISECONDS);
        return config;
    }

    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        // Opens the connection through the configured client
        return client.a(new URL(request.getUrl()));
    }
}
