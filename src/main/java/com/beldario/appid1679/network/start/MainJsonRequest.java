/*
 * Robospice request that calls api.php with the action getMainMenu, the device language and the
 * appId given at construction, and returns the Response without parsing it.
 */
package com.beldario.appid1679.network.start;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class MainJsonRequest extends RetrofitSpiceRequest<Response, MainJsonInterface> {

	String appId;

	public MainJsonRequest(final String appId) {
		super(Response.class, MainJsonInterface.class);
		this.appId = appId;
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().callApi("getMainMenu", Locale.getDefault().getLanguage(), appId);
	}
}
