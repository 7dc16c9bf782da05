/*
 * Declares one GET on the /1.x/ path, sending six strings as query parameters and returning the
 * raw Response; Retrofit leaves out query parameters whose value is null.
 */
package com.beldario.appid1679.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressYandexSearchInterface {
    @GET("/1.x/")
    retrofit.client.Response geocode(
            @Query("geocode") String query,
            @Query("format") String format,
            @Query("ll") String ll,
            @Query("spn") String spn,
            @Query("lang") String lang,
            @Query("results") String maxResults
    );
}
