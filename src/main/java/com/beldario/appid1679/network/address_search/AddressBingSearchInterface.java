/*
 * Declares one GET on the Locations path; Retrofit sends the five arguments as query parameters
 * and returns the raw Response for the caller to read.
 */
package com.beldario.appid1679.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressBingSearchInterface {
    @GET("/REST/v1/Locations/")
    retrofit.client.Response findLocations(
            @Query("query") String query,
            @Query("userLocation") String userLocation,
            @Query("culture") String culture,
            @Query("key") String key,
            @Query("maxResults") String maxResults
    );
}
