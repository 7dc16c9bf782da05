/*
 * Retrofit declaration of a GET that fetches the results for one search id, sent as uuid.
 */
package com.beldario.appid1679.network;

import retrofit.http.GET;
import retrofit.http.Query;

public interface FlightsGetResultInterface {
    @GET("/v1/flight_search_results")
    FlightsGetResultContributor.List getResults(@Query("uuid") String searchId);
}
