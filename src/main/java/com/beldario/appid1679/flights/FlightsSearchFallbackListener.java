/*
 * Handles the text answers of the fallback search request. Text that parses as JSON goes to
 * handleFallbackResponse. A failure or unparsable text re-sends the request through
 * sendFallbackRequest, up to three times in a row.
 */
package com.beldario.appid1679.flights;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

final class FlightsSearchFallbackListener implements RequestListener<String> {
    final FlightsSearchActivity activity;
    /**
     * Re-sends still allowed: starts at 3, drops by one per re-send and returns to 3 on every
     * parsed answer.
     */
    int retryCount;

    FlightsSearchFallbackListener(FlightsSearchActivity flightsSearchActivity) {
        activity = flightsSearchActivity;
        retryCount = 3;
    }

    @Override
    public void onRequestFailure(SpiceException spiceError) {
        Log.d("FlightsSearchActivity", "Request fail");
        // A parsed answer resets the counter, so the limit applies only to consecutive failures.
        if (retryCount!=0) {
            // The request is re-sent before the count drops. After three failures in a row it
            // reaches 0, and later failures are only logged.
            activity.sendFallbackRequest();
            retryCount--;
        }
    }

    @Override
    public void onRequestSuccess(String result) {
        Log.d("FlightsSearchActivity", "Request success");
        org.json.simple.parser.JSONParser jsonParser = new org.json.simple.parser.JSONParser();
        Object json = null;
        // A null answer does nothing: no handler call, no re-send, and the counter is left as it
        // was.
        if (result!=null) {
            try {
                json = jsonParser.parse(result);
                retryCount = 3;
                // The counter is reset before the handler runs, so an exception from the handler
                // does not count as a failure here.
                activity.handleFallbackResponse(json);
            } catch (org.json.simple.parser.ParseException json_exception) {
                // Unparsable text is a failure: it is re-sent while retryCount lasts.
                onRequestFailure(null);
            }
        }
    }
}
