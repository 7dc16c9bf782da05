/*
 * Receives the outcome of a Bing address request. Success passes the response to the activity with
 * engine code 1, which ParseAddressTask reads as Bing; failure logs the error and asks the search
 * handler for a fallback.
 */
package com.beldario.appid1679.map_module.easymap;

import android.util.Log;

import retrofit.client.Response;

final class BingCallback implements com.octo.android.robospice.request.listener.RequestListener<Response>
{
    final EasyMapActivity activity;

    BingCallback(EasyMapActivity mapActivity)
    {
        activity = mapActivity;
    }

    @Override
    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException e)
    {
        Log.d("EasyMapActivity", "Bing Error");
        activity.searchHandler.requestFallback();
    }

    @Override
    public void onRequestSuccess(Response response)
    {
        Log.d("EasyMapActivity", "Bing OK");
        activity.handleAddressResponse(response, 1);
    }
}
