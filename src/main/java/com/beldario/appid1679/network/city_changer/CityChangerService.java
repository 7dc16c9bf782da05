/*
 * Robospice service that builds the Retrofit adapter for the city list. It swaps in
 * FlightsHttpClient as the HTTP client and points at the catalog host. It registers
 * CityChangerInterface in onCreate, which is what lets CityChangerRequest obtain it through
 * getService().
 */
package com.beldario.appid1679.network.city_changer;

import com.beldario.appid1679.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class CityChangerService extends RetrofitGsonSpiceService {
	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
		final RestAdapter.Builder restAdapterBuilder = super.createRestAdapterBuilder();
		restAdapterBuilder.setClient(new FlightsHttpClient());
		return restAdapterBuilder;
	}

	@Override
	protected String getServerUrl() {
		return "http://catalog.example";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.addRetrofitInterface(CityChangerInterface.class);
	}
}
