/*
 * Robospice request that fetches the city list through CityChangerInterface, sending the device's
 * current language code, and returns the raw Retrofit Response without parsing it.
 */
package com.beldario.appid1679.network.city_changer;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class CityChangerRequest extends RetrofitSpiceRequest<Response, CityChangerInterface> {

    public CityChangerRequest() {
        super(Response.class, CityChangerInterface.class);
    }

    @Override
    public Response loadDataFromNetwork() {
        return getService().getCities(Locale.getDefault().getLanguage());
    }
}
