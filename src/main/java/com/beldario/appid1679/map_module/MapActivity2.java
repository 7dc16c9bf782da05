/*
 * Serves as an AppCompat activity for the map screens, with an optional navigation drawer toggle.
 * Its menu comes from the map action-bar resource, and the list item opens ContactActivity with
 * this activity's own "url" extra. On API 11 and up, configuration changes, post-create sync and
 * option items are forwarded to drawerToggle once it is set. onStart and onStop report to
 * EasyTracker as a pair.
 */
package com.beldario.appid1679.map_module;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.beldario.appid1679.R;
import com.beldario.appid1679.map_module.contact_page.ContactActivity;

public class MapActivity2 extends android.support.v7.app.AppCompatActivity {

    final String tag = "ExMapActivity";
    Menu menu;
    /**
     * Public and null until assigned; every use checks it for null together with the API level.
     */
    public android.support.v4.app.ActionBarDrawerToggle drawerToggle;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust to the new configuration after the activity has handled it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map items are added to the given menu before the default handling runs.
        getMenuInflater().inflate(R.menu.map_menu_action_bar_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLowMemory() {
        // Only logs; nothing is released here.
        Log.d(tag, "onLowMemory");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(tag, "press!");
        // On API 11 and up the drawer toggle sees every item first; when it consumes the item, the
        // switch below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            //list view case
            case R.id.map_action_show_list:
                // Passes on the "url" extra this activity was started with; getStringExtra yields
                // null when that extra is absent.
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("url", getIntent().getStringExtra("url"));
                this.startActivity(intent);
                return true;

            default:
                // Ids other than the list action go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Skipped below API 11 or while the drawer toggle is unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When menu is set, it is cleared and filled again on every resume, so items are not added
        // twice.
        if (menu != null) {
            menu.clear();
            onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // report the activity start to the analytics tracker
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with activityStart in onStart, so the tracker sees both ends of the visible
        // period.
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
    }
}
