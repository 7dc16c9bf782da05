/*
 * Screen listing guides available for download. onCreate inflates the layout into the drawer, adds
 * a Russian-only explanatory header and keeps references to the list and progress bar. Each
 * onResume starts a MyTaskGet request for the list in the device language, and onDataLoaded turns
 * a received JSON array into a RouteDownloadAdapter on the list.
 */
package com.beldario.appid1679.map_module.route;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.Helper;
import com.beldario.appid1679.helper.MyTaskGet;
import com.beldario.appid1679.helper.SubActivity;

import java.util.Locale;

public class DownloadRouteActivity extends SubActivity{
    final String logTag = "DownloadRouteActivity";
    ListView routeList;
    ProgressBar progressBar;

    private void loadRouteList(){
        // Uses progressBar, which onCreate assigns before the first onResume calls this; the
        // request repeats on every resume, so coming back to the screen reloads the list.
        MyTaskGet task = new MyTaskGet(this, logTag , progressBar);
        // The URL carries the default locale's language code, such as "ru" or "en".
        task.execute(new String[]{"http://routes.example/gid/api/getList/lang/" + Locale.getDefault().getLanguage() + "/appId/YOUR_APP_ID"});
    }

    private void showEmptyState(){

    }

    /**
     * Receives the loaded list; any non-null value that is not an org.json.simple.JSONArray throws
     * ClassCastException at the cast.
     */
    public void onDataLoaded(Object list) {
        if(list != null){
            org.json.simple.JSONArray array = (org.json.simple.JSONArray)list;
            RouteDownloadAdapter adapter = new RouteDownloadAdapter(this, array, easyTracker);
            // Replaces any adapter set by an earlier load.
            routeList.setAdapter(adapter);
        }else{
            showEmptyState();
        }
    }

    @Override
    public void setActionBarTitle() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One analytics event is sent per activity creation, not per resume.
        easyTracker.send(MapBuilder.createEvent("route activity", "download", "download list", null).build());
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View routeView = inflater.inflate(R.layout.route_download, null, false);
        // Index 0 places the route layout before the drawer's other children; the views below are
        // looked up only after this, because they join the activity's hierarchy here.
        mDrawer.addView(routeView,0);
        routeList = (ListView)findViewById(R.id.route_download_list);
        // The explanatory header exists only for Russian; it is added here in onCreate, before
        // onDataLoaded sets an adapter, which older ListView versions require.
        if (Locale.getDefault().getLanguage().equals("ru")){
            TextView headerText = new TextView(this);
            Helper helper = new Helper(this);
            // 16 dp is converted to pixels so the header padding scales with screen density.
            int padding = (int)helper.dipToPixel(16);
            headerText.setPadding(padding,padding,padding,padding);
            headerText.setTextColor(getResources().getColor(R.color.Black));
            headerText.setText("Здесь представлен список Путеводителей доступных для скачивания. После загрузки, Вы сможете отредактировать маршрут, добавив новые дни или точки.");
            routeList.addHeaderView(headerText);
        }
        progressBar = (ProgressBar)findViewById(R.id.route_download_progressBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRouteList();
    }
}
