/*
 * Robospice service for the main API host. It sets a FlightsHttpClient on the Retrofit builder,
 * returns its own base URL, and registers MainJsonInterface in onCreate so that MainJsonRequest
 * can reach it through getService().
 */
package com.beldario.appid1679.network.start;

import com.beldario.appid1679.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class MainJsonService extends RetrofitGsonSpiceService {
	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
		final RestAdapter.Builder restAdapterBuilder = super.createRestAdapterBuilder();
		restAdapterBuilder.setClient(new FlightsHttpClient());
		return restAdapterBuilder;
	}

	@Override
	protected String getServerUrl() {
		return "http://api.catalog.example";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.addRetrofitInterface(MainJsonInterface.class);
	}
}
