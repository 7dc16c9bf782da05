package com.beldario.appid1679.binder_module;

import android.util.Log;
import android.view.View;

import retrofit.client.Response;

final class RegionBindListener implements com.octo.android.robospice.e.a.c_2<Response> {

	final RegionBindActivity activity;
	
	RegionBindListener(RegionBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.octo.android.robospice.c.a.e exception) {
		activity.progressBar.setVisibility(View.GONE);
		Log.d("RegionBindActivity", "My Request failed");
		
		//get saved regions
		activity.loadSavedRegions();
	}

	@Override
	public void a(Response response) {
		Log.d("RegionBindActivity", "My Request success");
		
		activity.progressBar.setVisibility(View.GONE);

		Object json = activity.parseResponse(response);
		
		activity.onRegionsLoaded(json);
		
	}
}
