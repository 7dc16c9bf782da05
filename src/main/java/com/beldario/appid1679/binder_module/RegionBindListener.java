/*
 * Receives the outcome of a region request for RegionBindActivity. Either outcome first hides the
 * activity's progress bar. A failure then falls back to the activity's saved regions, while a
 * success has the activity parse the response and hands the result to onRegionsLoaded.
 */
package com.beldario.appid1679.binder_module;

import android.util.Log;
import android.view.View;

import retrofit.client.Response;

final class RegionBindListener implements com.octo.android.robospice.request.listener.RequestListener<Response> {

	final RegionBindActivity activity;
	
	RegionBindListener(RegionBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
		activity.progressBar.setVisibility(View.GONE);
		Log.d("RegionBindActivity", "My Request failed");
		
		//get saved regions
		activity.loadSavedRegions();
	}

	@Override
	public void onRequestSuccess(Response response) {
		Log.d("RegionBindActivity", "My Request success");
		
		activity.progressBar.setVisibility(View.GONE);

		Object json = activity.parseResponse(response);
		
		activity.onRegionsLoaded(json);
		
	}
}
