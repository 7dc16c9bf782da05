/*
 * Lets the user upload this app's local route, with a title and description, to a server. onCreate
 * builds the form and wires the upload button, which first checks that every route day has at
 * least one point and that both fields are filled, showing a message dialog otherwise. uploadRoute
 * gathers each day's point server ids in my_order order into a map, serialises it with Gson, and
 * posts it from an AsyncTask so the network call stays off the main thread. The result code from
 * upload chooses between a thank-you and a network error message, and confirming any message
 * dialog finishes the activity.
 */
package com.beldario.appid1679.map_module.route;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.RoutePointsTable;
import com.beldario.appid1679.database.RouteTable;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.helper.SubActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class UploadRouteActivity extends SubActivity{

    final String tag = "UploadRouteActivity";
    /**
     * Message codes read by showMessage; each maps to one string resource.
     */
    final int MSG_FIELDS_REQUIRED = 0;
    final int MSG_NETWORK_ERROR = 1;
    final int MSG_THANK_YOU = 2;
    final int MSG_ROUTE_HAS_EMPTY_DAYS = 3;
    
    EditText titleInput;
    EditText descriptionInput;
    Button uploadButton;

    /**
     * Set in onCreate and used to filter route rows when the route table is past version 1.
     */
    String appId = "";
    
    /**
     * Returns 0 when response.isSuccessful() is true and 1 otherwise. doInBackground also maps an IOException
     * to 1, so 1 covers every failure. It blocks, so it is only called from the background task.
     */
    private int upload(String json) throws IOException{
        // The JSON goes as a single form field named json, with the device language code such as
        // "en" in the request path.
        OkHttpClient httpClient = new OkHttpClient();
        RequestBody requestBody = new FormEncodingBuilder()
            .add("json", json)
            .build();
        String url = "http://routes.example/gid/api/saveNewRouter/lang/" + Locale.getDefault().getLanguage() + "/appId/YOUR_APP_ID";
        Response response = httpClient.newCall(new Request.Builder()
            .url(url)
            .post(requestBody)
            .build()).execute();
        response.body();
        if(response.isSuccessful()){
            return 0;
        }else{
            return 1;
        }
    }
    
    /**
     * An unknown code leaves the message empty. Because every code shares this dialog, a
     * validation message also closes the form on OK, so the user must reopen it to try again.
     */
    private void showMessage(int messageId){
        String message = "";
        if(messageId == MSG_FIELDS_REQUIRED){
            message = getString(R.string.all_fields_required);
        }else if(messageId == MSG_THANK_YOU){
            message = getString(R.string.default_thank_you);
        }else if(messageId == MSG_NETWORK_ERROR){
            message = getString(R.string.network_error);
        }else if(messageId == MSG_ROUTE_HAS_EMPTY_DAYS){
            message = getString(R.string.route_has_empty_days);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //close the form once the dialog is confirmed
                UploadRouteActivity.this.finish();
            }
        });
        builder.show();
    }


    /**
     * Returns false when this app has no routes or as soon as one route id has no point row with
     * that map_id; true only when each route has at least one point. The points table is closed on
     * both exits.
     */
    final boolean allRoutesHavePoints(){
        boolean result = false;

        RouteTable routes = new RouteTable(this);
        SparseArray<HashMap<String, String>> insertedRoutes = null;
        if(routes.getVersion()>1){
            insertedRoutes = routes.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        }else{
            insertedRoutes = routes.select(new String[]{"id"});    
        }
        
        routes.closeDatabase();

        // No routes at all counts as failure, so an empty route cannot be uploaded.
        if(insertedRoutes.size() > 0){
            RoutePointsTable pointsTable = new RoutePointsTable(this);
            for(int i = 0; i < insertedRoutes.size(); i++){
                SparseArray<HashMap<String, String>> pointsData = pointsTable.select(new String[]{"id"}, "map_id=?", new String[]{insertedRoutes.get(i).get("id")});
                if(pointsData.size() == 0){
                    pointsTable.closeDatabase();
                    return result;
                }
            }               

            pointsTable.closeDatabase();

            result = true;
        }

        return result;
    }

    /**
     * Only exactly empty text counts as missing; a title made of spaces passes.
     */
    final boolean isFieldMissing(){
        String titleText = titleInput.getText().toString();
        String descriptionText = descriptionInput.getText().toString();
        if(titleText.equals("") || descriptionText.equals("") ){
            return true;
        }
        return false;
    }

    /**
     * Builds JSON shaped like {"title":"t","description":"d","points":[["a","b"],["c"]]} for a
     * route with two days, the first holding two points, then posts it in the background.
     */
    final void uploadRoute(){
        HashMap<String, Object> uploadMap = new HashMap<String, Object>();
        uploadMap.put("title", titleInput.getText().toString());
        uploadMap.put("description", descriptionInput.getText().toString());
        
        ArrayList<String[]> routePoints = new ArrayList<String[]>();
        
        RouteTable routes = new RouteTable(this);
        SparseArray<HashMap<String, String>> insertedRoutes = null;
        if(routes.getVersion()>1){
            insertedRoutes = routes.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        }else{
            insertedRoutes = routes.select(new String[]{"id"});    
        }
        routes.closeDatabase();

        RoutePointsTable pointsTable = new RoutePointsTable(this);
        for(int i = 0; i < insertedRoutes.size(); i++){
            // Sorted by my_order ascending so each day's server ids keep their stored order.
            SparseArray<HashMap<String, String>> pointsData = pointsTable.select(new String[]{"server_id"}, "map_id=?", new String[]{insertedRoutes.get(i).get("id")}, "my_order ASC");
            String[] pointIds = new String[pointsData.size()];
            for(int l = 0; l < pointsData.size(); l++){
                pointIds[l] = pointsData.get(l).get("server_id");
            }
            routePoints.add(pointIds);
        }
        uploadMap.put("points", routePoints);
        pointsTable.closeDatabase();

        Gson gson = new Gson();
        final String json = gson.toJson(uploadMap);
        // upload runs off the main thread; onPostExecute is back on the main thread, where the
        // dialog can be shown.
        AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>(){
            protected Integer doInBackground(Void... params) {
                // Starts at 1 so every failure path reports a network error.
                int status = 1;
                try{
                    status = upload(json);
                }catch(IOException ex){
                    status = 1;
                }

                return status;
            }

            protected void onPostExecute(Integer status){
                // upload and the catch only produce 0 or 1, so one of these branches always runs.
                if(status == 1){
                    onUploadError();                    
                }else if(status == 0){
                    onUploadSuccess();                    
                }
            }
        };
        task.execute();   
    }

    final void onUploadSuccess(){
        showMessage(MSG_THANK_YOU);
    }

    final void onUploadError(){
        showMessage(MSG_NETWORK_ERROR);        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records that the upload screen was opened.
        easyTracker.send(MapBuilder.createEvent("route activity", "upload", "loads", null).build());
        
        appId = new Settings().getAppId(this);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View content = inflater.inflate(R.layout.route_upload, null, false);
        // The inflated form is added at index 0 of the inherited mDrawer, ahead of its existing
        // children.
        mDrawer.addView(content, 0);

        TextView russianDescription = (TextView)findViewById(R.id.route_upload_ru_description);
        String lang = Locale.getDefault().getLanguage();
        // The extra description is shown only when the device language is "ru".
        if(lang.equals("ru")){
            russianDescription.setVisibility(View.VISIBLE);
        }else{
            russianDescription.setVisibility(View.GONE);
        }
        
        titleInput = (EditText)findViewById(R.id.route_upload_title);
        // Done on the keyboard only hides it; returning true consumes that action, while other
        // actions fall through to default handling.
        titleInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View currentFocus = getCurrentFocus();
                    if(currentFocus != null){
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);    
                    }

                    handled = true;
                }
                return handled;
            }
        });
    
        descriptionInput = (EditText)findViewById(R.id.route_upload_description);
        // Same handling as the title field: Done hides the keyboard and is consumed.
        descriptionInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View currentFocus = getCurrentFocus();
                    if(currentFocus != null){
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);    
                    }

                    handled = true;
                }
                return handled;
            }
        });

        uploadButton = (Button)findViewById(R.id.route_upload);
        uploadButton.setBackgroundColor(new ColorsManager(this).getTitleColor());
        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Points are checked before the fields, so an empty day is reported even when the
                // title is also blank.
                if(allRoutesHavePoints() == false){
                    showMessage(MSG_ROUTE_HAS_EMPTY_DAYS);
                    return;
                }
                if(isFieldMissing()){
                    showMessage(MSG_FIELDS_REQUIRED);
                    return;
                }else{
                    // The label carries the package name, e.g. "upload press =
                    // com.beldario.appid1679".
                    easyTracker.send(MapBuilder.createEvent("route activity", "upload", "upload press = " + getPackageName(), null).build());
                    uploadRoute();
                }
            }
        });
    }

    @Override
    public void setActionBarTitle() {
        //do not set title
    }
}
