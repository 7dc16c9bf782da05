/*
 * Retrofit endpoint for api.php that takes action, lang and appId query parameters and returns the
 * raw Response.
 */
package com.beldario.appid1679.network.start;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MainJsonInterface {

	@GET("/api.php")
	Response callApi( @Query("action") String action,
						@Query("lang") String locale,
						@Query("appId") String appId);
}
