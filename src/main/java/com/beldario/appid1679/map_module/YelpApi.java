package com.beldario.appid1679.map_module;

/**
 * Only signs requests with a fixed token, so the token exchange endpoints are never used.
 */
public class YelpApi extends org.scribe.builder.api.DefaultApi10a {

	public YelpApi() {
		super();
	}

	@Override
	public String getRequestTokenEndpoint() {
		return null;
	}

	@Override
	public String getAccessTokenEndpoint() {
		return null;
	}

	@Override
	public String getAuthorizationUrl(org.scribe.model.Token requestToken) {
		return null;
	}
}
