/*
 * Receives the outcome of a Yandex address request and passes it to the activity with engine code
 * 0, which ParseAddressTask reads as Yandex. Unlike the Bing callback, a failure here triggers no
 * fallback request.
 */
package com.beldario.appid1679.map_module.easymap;

import retrofit.client.Response;

final class YandexCallback implements com.octo.android.robospice.request.listener.RequestListener<Response>
{
    final EasyMapActivity activity;

    YandexCallback(EasyMapActivity mapActivity)
    {
        activity = mapActivity;
    }

    @Override
    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException e)
    {
        // A failed request is handled as an empty response
        activity.handleAddressResponse(null, 0);
    }

    @Override
    public void onRequestSuccess(Response response)
    {
        activity.handleAddressResponse(response, 0);
    }
}
