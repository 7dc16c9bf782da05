/*
 * Posts a JSON search body on a background thread and opens the results screen for the answer.
 * onPreExecute and onPostExecute run on the main thread and show and hide the optional progress
 * bar around the call. doInBackground returns the answer's search_id or null. A null result
 * becomes a network-error toast instead of a new screen.
 */
package com.beldario.appid1679.flights;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldario.appid1679.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;

/**
 * Posts a signed search and opens its results by the search_id the server answers with.
 */
class FlightsSearchTask extends AsyncTask<Void, Void, String> {
    static final String SEARCH_URL = "http://api.travelpayouts.com/v1/flight_search";

    final Context context;
    final String tag;
    final JSONObject request;
    final ProgressBar progressBar;

    FlightsSearchTask(Context context, String tag, JSONObject request, ProgressBar progressBar) {
        this.context = context;
        this.tag = tag;
        this.request = request;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(SEARCH_URL)
                    .post(RequestBody.create(MediaType.parse("application/json"), request.toJSONString())).build()).execute();
            // A non-2xx status counts as a failure, and the body is not read.
            if (!response.isSuccessful()) return null;
            // The id is taken as text whatever its JSON type, so a number becomes its decimal
            // string.
            Object searchId = ((JSONObject) new JSONParser().parse(response.body().string())).get("search_id");
            return searchId == null ? null : searchId.toString();
        } catch (IOException | ParseException e) {
            Log.d(tag, "search failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String searchId) {
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        if (searchId == null) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The id goes to FlightsResultActivity as the "search_id" extra that screen reads.
        context.startActivity(new Intent(context, FlightsResultActivity.class).putExtra("search_id", searchId));
    }
}
