/*
 * Retrofit endpoint that fetches the city list as a raw Response, sending the language as the lang
 * query parameter.
 */
package com.beldario.appid1679.network.city_changer;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CityChangerInterface {
	@GET("/appsRelations/api/getList/module/35561/v/1/")
	Response getCities(@Query("lang") String locale);
}
