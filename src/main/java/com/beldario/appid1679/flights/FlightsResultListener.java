/*
 * Passes the outcome of a flight results request to the result activity. Success hands the
 * response list to onResultLoaded, and failure calls onResultFailed. Both are logged under the
 * activity's tag.
 */
package com.beldario.appid1679.flights;

import android.util.Log;

import com.beldario.appid1679.network.FlightsGetResultContributor;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public final class FlightsResultListener implements RequestListener<FlightsGetResultContributor.List> {
    /**
     * Held for the listener's whole life, so callbacks reach this same activity instance.
     */
    final FlightsResultActivity activity;

    public FlightsResultListener(FlightsResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(FlightsGetResultContributor.List response) {
        Log.d("FlightsResultActivity", "My Request success");
        activity.onResultLoaded(response);
    }

    @Override
    public void onRequestFailure(SpiceException spiceError) {
        Log.d("FlightsResultActivity", "My Request failed");
        // The exception is only logged as a failure and is not passed on to the activity.
        activity.onResultFailed();
    }
}
