/*
 * Robospice request for the flight search results of one search id; Robospice calls
 * loadDataFromNetwork on a worker thread, where getService() hands back the proxy for
 * FlightsGetResultInterface.
 */
package com.beldario.appid1679.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FlightsGetResultsRequest extends RetrofitSpiceRequest<FlightsGetResultContributor.List, FlightsGetResultInterface> {

    private String searchId;

    public FlightsGetResultsRequest(String searchId) {
        // The two class tokens tell Robospice the result type and which registered Retrofit
        // interface getService() must return.
        super(FlightsGetResultContributor.List.class, FlightsGetResultInterface.class);
        this.searchId = searchId;
    }

    @Override
    public FlightsGetResultContributor.List loadDataFromNetwork() {
        return getService().getResults(searchId);
    }
}
