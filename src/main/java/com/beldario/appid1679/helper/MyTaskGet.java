/*
 * Downloads a URL in the background, parses the body as JSON, and hands the result to the screen
 * named by the type string. doInBackground fetches params[0] with OkHttp and stores the parse
 * result in parsedJson. onPostExecute, on the UI thread, hides the optional progress bar and calls
 * startMyActivity, which casts context to the matching class and invokes its callback. The type
 * must therefore match the real class of context, or the cast throws. An AsyncTask runs only once,
 * so parsedJson and errorType belong to a single request.
 */
package com.beldario.appid1679.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.MainActivity;
import com.beldario.appid1679.binder_module.NewBindActivity;
import com.beldario.appid1679.binder_module.RegionBindActivity;
import com.beldario.appid1679.catalog_module.ProductPageActivity;
import com.beldario.appid1679.catalog_module.ProductsActivity;
import com.beldario.appid1679.flights.FlightsResultActivity;
import com.beldario.appid1679.flights.FlightsSearchActivity;
import com.beldario.appid1679.map_module.MapActivity;
import com.beldario.appid1679.map_module.SearchActivity;
import com.beldario.appid1679.map_module.contact_page.ContactActivity;
import com.beldario.appid1679.map_module.contact_page.ContactPageLoader;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.map_module.route.DownloadRouteActivity;
import com.beldario.appid1679.start.StartActivity;
import com.beldario.appid1679.text_module.StaticPageActivity;

import java.io.IOException;
import java.util.logging.Logger;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyTaskGet extends AsyncTask<String, Void, Object> {
	String LOG_TAG = "MyTask";
	Object parsedJson;
	ProgressBar loader;
	Context context;
	String type;
	/**
	 * Used only by the ContactPageActivity route, which passes it back to onDataLoaded; it
	 * defaults to 0.
	 */
	int itemPosition = 0;
	Logger log = Helper.getMyLog(MyTaskGet.class.getName());
	EasyTracker easyTracker;
	/**
	 * Stays 0 by default and is set to 1 only on a JSON parse error. Only the
	 * AddressSearchFragment route passes it on.
	 */
	int errorType;

	public MyTaskGet(Context context, String type) {

		this.context = context;
		this.type = type;
		// The tracker is used only to log failure events for the StartActivity type.
		easyTracker = EasyTracker.getInstance(this.context);
	}

	public MyTaskGet(Context context, String type, int itemPosition,
			ProgressBar loader) {
		this.loader = loader;
		this.context = context;
		this.type = type;
		this.itemPosition = itemPosition;
		easyTracker = EasyTracker.getInstance(this.context);

	}

	public MyTaskGet(Context context, String type, ProgressBar loader) {
		this.loader = loader;
		this.context = context;
		this.type = type;
		easyTracker = EasyTracker.getInstance(this.context);
	}

	/**
	 * Runs on the UI thread after the download. It reads parsedJson rather than the result
	 * parameter. parsedJson is null whenever loading or parsing failed, and most handlers receive
	 * that null.
	 */
	private void startMyActivity() {
		Log.d(LOG_TAG, "startMyActivity= " + type);

		// Each check is an independent if, but all the type strings differ, so at most one branch
		// runs.
		if (type.equals("DownloadRouteActivity"))
			((DownloadRouteActivity) context).onDataLoaded(parsedJson);
		if (type.equals("StaticPageActivity"))
			((StaticPageActivity) context).onDataLoaded(parsedJson);
		if (type.equals("ProductsActivity"))
			((ProductsActivity) context).showProducts(parsedJson);
		if (type.equals("ProductPageActivity"))
			((ProductPageActivity) context).showProduct(parsedJson);
		if (type.equals("BindActivity"))

			((NewBindActivity) context).onDataLoaded(parsedJson);

		if (type.equals("MapActivity")) {
			MapActivity act = (MapActivity) context;
		}
		if (type.equals("ContactActivity"))
			((ContactActivity) context).onDataLoaded(parsedJson);
		if (type.equals("ContactPageActivity"))
			((ContactPageLoader) context).onDataLoaded(parsedJson, itemPosition);
		if (type.equals("StartActivity")) {
			StartActivity act = (StartActivity) context;
			// nothing downloaded: fall back to the saved data
			if (parsedJson == null)
				parsedJson = act.dataHandler.loadCached();

			// handleData receives the cached data whenever the download or the parse produced
			// nothing.
			act.dataHandler.handleData(parsedJson);

		}
		if (type.equals("StartActivity_RefreshMap")) {
			StartActivity act = (StartActivity) context;
		}
		if (type.equals("LeftMenuHelper")) {
			MyPreferencesManager manager = new MyPreferencesManager(context);
			// Only a successful parse overwrites the stored leftmenu, so a failed load keeps the
			// previous copy.
			if (parsedJson != null) {
				manager.saveStringPreferences("leftmenu", parsedJson.toString());
			}
		}

		if (type.equals("AddressSearchFragment")) {
			SearchActivity searchActivity = (SearchActivity) context;
			// Passing errorType lets the fragment tell a parse error (1) from a network or HTTP
			// failure (0).
			searchActivity.addressFragment.showResults(parsedJson, errorType);
		}

		if (type.equals("AddressSearchFragment_Yandex")) {
			SearchActivity searchActivity = (SearchActivity) context;
			if (searchActivity.addressFragment != null) {
				// These search routes re-serialize the parsed JSON with toString and pass null on
				// failure.
				String jsonString = null;
				if (parsedJson != null)
					jsonString = parsedJson.toString();
				searchActivity.addressFragment.showYandexResults(jsonString);
			}
		}
		if (type.equals("AddressSearchFragment_Bing")) {
			SearchActivity searchActivity = (SearchActivity) context;
			if (searchActivity.addressFragment != null) {
				String jsonString = null;
				if (parsedJson != null)
					jsonString = parsedJson.toString();
				searchActivity.addressFragment.showBingResults(jsonString);
			}
		}
		if (type.equals("WeatherWidget")) {
			((MainActivity) context).onWeatherLoaded(parsedJson);
		}

		if (type.equals("FlightsSearchActivity_IP")) {
			((FlightsSearchActivity) context).onIpDataLoaded(parsedJson);
		}
		if (type.equals("FlightsSearchActivity_IP_START")) {
			((FlightsSearchActivity) context).onIpDataLoadedOnStart(parsedJson);
		}

		if (type.equals("FlightsResultActivity")) {
			((FlightsResultActivity) context).onFlightsLoaded(parsedJson);
		}

		// second argument: 0 - Yandex, 1 - Bing
		if (type.equals("EasyMapActivity_Yandex")) {
			EasyMapActivity act = (EasyMapActivity) context;
			if (parsedJson != null)
				act.searchHandler.handleSearchResult(parsedJson.toString(), 0);
			else
				act.searchHandler.handleSearchResult(null, 0);
		}
		if (type.equals("EasyMapActivity_Bing")) {
			EasyMapActivity act = (EasyMapActivity) context;
			if (parsedJson != null)
				act.searchHandler.handleSearchResult(parsedJson.toString(), 1);
			else
				act.searchHandler.handleSearchResult(null, 1);
		}

		if (type.equals("RegionBindActivity")) {
			((RegionBindActivity) context).onRegionsLoaded(parsedJson);
		}
	}

	@Override
	public Object doInBackground(String... params) {
		OkHttpClient client = new OkHttpClient();

		// Only params[0] is read; execute must be given at least one URL.
		Log.d(LOG_TAG, "url = " + params[0]);

		try {
			Response response = client.newCall(
					new Request.Builder().url(params[0]).build()).execute();

			// When this check fails, parsedJson stays null and no error is tracked.
			if (response.isSuccessful()) {
				// string() reads the whole response body into memory before parsing.
				String fetchData = response.body().string();
				parsedJson = new JSONParser().parse(fetchData);
			}

		} catch (IOException e) {

			if (type.equals("StartActivity")) {
				easyTracker
						.send(MapBuilder
								.createEvent("start", "main json",
										"IOException", null).build());
			}
		} catch (ParseException e) {
			if (type.equals("StartActivity")) {
				easyTracker.send(MapBuilder.createEvent("start", "main json",
						"ParseException", null).build());
			}
			// Only a parse failure sets errorType; an IOException or a non-2xx response leaves it
			// 0.
			errorType = 1;
		}
		// The same object is also kept in parsedJson, which is what startMyActivity reads.
		return parsedJson;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Log.d(LOG_TAG, "onPostExecute");
		if (loader != null) {
			// INVISIBLE hides the bar but keeps its space in the layout.
			loader.setVisibility(View.INVISIBLE);
		}
		startMyActivity();

	}

	@Override
	protected void onPreExecute() {
		// StartActivity and LeftMenuHelper load without showing the spinner, but onPostExecute
		// still hides any loader that was passed in.
		if (!type.equals("StartActivity") && !type.equals("LeftMenuHelper"))
			if (loader != null) {
				loader.setVisibility(View.VISIBLE);
			}
	}

}
