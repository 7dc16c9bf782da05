package com.beldario.appid1679.map_module.easymap;

import android.util.Log;

import retrofit.client.Response;

final class BingCallback implements com.octo.android.robospice.e.a.c_2<Response>
{
    final EasyMapActivity activity;

    BingCallback(EasyMapActivity mapActivity)
    {
        activity = mapActivity;
    }

    /**
     * A Bing failure hands off to the geocoder's fallback request instead of showing an empty
     * result.
     */
    @Override
    public void a(com.octo.android.robospice.c.a.e e)
    {
        Log.d("EasyMapActivity", "Bing Error");
        activity.geocoder.requestFallback();
    }

    /**
     * Passes 1 as the source tag, while Yandex responses pass 0.
     */
    @Override
    public void a(Response response)
    {
        Log.d("EasyMapActivity", "Bing OK");
        activity.handleAddressResponse(response, 1);
    }
}
