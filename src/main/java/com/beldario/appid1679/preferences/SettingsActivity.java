/*
 * Settings screen that manages two offline map downloads, the online map type and traffic toggle,
 * a database refresh request and a link to notification settings. onCreate inflates the layout
 * into the drawer and loads the vector map name and URL from preferences. It also restores the
 * spinner and checkbox from stored ints and wires listeners that write every change straight back.
 * Both downloads go through one DownloadHelper, and slot 0 or 1 selects the vector or mbtiles
 * download in each call. Button state (startDownload, cancel, delete) comes from whether the
 * expected file exists on external storage.
 */
package com.beldario.appid1679.preferences;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.DownloadHelper;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.helper.SubActivity;
import com.beldario.appid1679.invitation.NotificationSettingsActivity;
import com.beldario.appid1679.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1679.menu.DownloadButton;
import com.beldario.appid1679.start.StartActivity;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends SubActivity {

    public DownloadButton vectorButton;
    ProgressBar vectorProgress;
    MyPreferencesManager preferences;
    String mapName;
    String mapUrl;
    public DownloadHelper downloadHelper;
    DownloadButton mbtilesButton;
    ProgressBar mbtilesProgress;
    String mbtilesUrl;
    String mbtilesFileName;
    Thread vectorThread;
    Thread mbtilesThread;
    EasyTracker tracker;
    MapForgeDownloadReceiver mapDownloadReceiver;
    final String TAG = "SettingsActivity";

    /**
     * Converts the stored vector size from bytes to megabytes and formats it with at most two
     * decimals, dropping trailing zeros; 1572864 gives "1.5" and 5242880 gives "5".
     */
    private String formatSizeMb() {
        float size = getVectorFileSize();
        size = size / (1024 * 1024) ;
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(size);
    }

    /**
     * Returns 0 when the preference is missing, empty or not a whole number; for example "12.5"
     * makes Long.valueOf throw and yields 0.
     */
    private long getMbtilesFileSize() {
        long mapSize = 0;
        String strSize = preferences.loadStringPreferences("offline_map_file_size_mbtiles");
        if (strSize != null && !strSize.equals("")) {
            try {
                mapSize = Long.valueOf(strSize);
            } catch (NumberFormatException ignored) {}
        }

        return  mapSize;
    }

    /**
     * Same fallback to 0 as the mbtiles size, but parsed as a float, so a fractional byte count is
     * accepted.
     */
    private float getVectorFileSize() {
        float mapSize = 0;
        String strSize = preferences.loadStringPreferences("offline_map_file_size_v2");
        if (strSize != null && !strSize.equals("")) {
            try {
                mapSize = Float.parseFloat(strSize);
            } catch (NumberFormatException ignored) {}
        }

        return  mapSize;
    }

    /**
     * refreshVectorState treats the presence of this file as proof that the vector map is
     * installed.
     */
    private File getVectorMapFile() {
        return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/", mapName + ".map");
    }

    /**
     * The receiver for download completion and notification clicks is registered before the
     * download starts, so the completion broadcast can't arrive before anything is listening.
     */
    public void startVectorDownload() {
        mapDownloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, mapName);
        IntentFilter filterComplete = new IntentFilter();
        filterComplete.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filterComplete.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(mapDownloadReceiver, filterComplete);
        downloadHelper.beginDownload(getVectorFileSize(), mapUrl, mapName + ".zip", 0, true);
        // The returned thread is kept so that onResume can tell whether a progress watcher for
        // slot 0 is still running.
        vectorThread = downloadHelper.showProgress(vectorProgress, null, vectorButton, 0);
        vectorButton.setType("cancel", 0);

    }

    /**
     * Same flow as the vector download, using slot 1, but with no completion receiver.
     */
    public void startMbtilesDownload() {
        downloadHelper.beginDownload(getMbtilesFileSize(), mbtilesUrl, mbtilesFileName, 1, true);
        mbtilesThread = downloadHelper.showProgress(mbtilesProgress, null, mbtilesButton, 1);
        mbtilesButton.setType("cancel", 0);

    }

    /**
     * Derives the vector button and progress bar from the file on disk, then rebinds the click
     * action to the map folder with the flag true, where the mbtiles button gets the file itself
     * and false.
     */
    public void refreshVectorState() {
        File file = getVectorMapFile();
        Log.d(TAG, "file.exists()= " + file.exists());
        Log.d(TAG, "mapFileName= " + mapName);
        // An empty mapName would point at mobotex/-gh/.map, so the name check stops that path from
        // ever counting as installed.
        if (file.exists() && !mapName.equals("")) {
            vectorButton.setType("delete", 0);
            vectorProgress.setProgress(100);
        } else {
            vectorButton.setType("startDownload", 0);
            vectorProgress.setProgress(0);
        }
        File folder = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/");
        vectorButton.bindClickAction(this, this, folder, tracker,true);
    }

    /**
     * The mbtiles file counts as installed only when its length equals the stored expected size. A
     * partial file of 10 MB out of 20 MB therefore still shows startDownload.
     */
    public void refreshMbtilesState() {
        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mbtilesFileName);

        Log.d(TAG,"Пусть к карте: " + Environment.getExternalStorageDirectory());
        Log.d(TAG,"Размер файла= " + file.length());
        // If no size is stored, getMbtilesFileSize returns 0, and only an existing empty file
        // passes this check.
        if (file.exists() && file.length() == getMbtilesFileSize()) {
            mbtilesButton.setType("delete", 0);
            mbtilesProgress.setProgress(100);

        } else {
            mbtilesButton.setType("startDownload", 0);
            mbtilesProgress.setProgress(0);
        }
        mbtilesButton.bindClickAction(this, this, file, tracker,false);

    }

    /**
     * Order matters here: preferences must exist before the map name and URL are read, and
     * downloadHelper and the views must be set up before refreshVectorState runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.settings, null, false);

        // Adding content...
        mDrawer.addView(contentView, 0);

        preferences = new MyPreferencesManager(this);
        // tracker is passed to both buttons in their bindClickAction calls.
        tracker = EasyTracker.getInstance(this);

        downloadHelper = new DownloadHelper(this);

        //Map
        mapName = preferences.loadStringPreferences("offline_map_name");
        // replaceAll reads ".zip" as a regular expression whose dot matches any character;
        // "city.zip" becomes "city".
        mapName = mapName.replaceAll(".zip","");
        mapUrl = preferences.loadStringPreferences("offline_map_url");
        // Plain literal replacement of every occurrence, so "…/city.zip" becomes "…/city-v2.zip".
        mapUrl = mapUrl.replace(".zip", "-v2.zip");

        vectorButton = (DownloadButton) findViewById(R.id.settings_vector_button);
        vectorProgress = (ProgressBar) findViewById(R.id.settings_vector_loader);
        TextView tvMapSize = (TextView)findViewById(R.id.setting_vector_map_size);
        tvMapSize.setText(getString(R.string.map_type_map_size) + ": " + formatSizeMb() + " Mb");
        TextView tvMapPath = (TextView)findViewById(R.id.setting_vector_map_path);
        tvMapPath.setText(Environment.getExternalStorageDirectory() + "/mobotex/");

        refreshVectorState();
        //Online
        Spinner spinnerType = (Spinner) findViewById(R.id.settings_online_type);
        // The stored map_type_online value is the index into this array (0 normal, 1 hybrid, 2
        // satellite, 3 terrain), so reordering the items changes the meaning of values already
        // saved.
        String[] items = {getString(R.string.map_type_normal), getString(R.string.map_type_hybrid), getString(R.string.map_type_satellite),
                getString(R.string.map_type_terrain)};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,  R.layout.spinner_layout, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerType.setAdapter(adapter);
        // Any selection callback caused by this restore carries the stored position, so writing it
        // again leaves the preference unchanged.
        spinnerType.setSelection(preferences.loadIntPreferences("map_type_online") );

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preferences.saveIntPreferences("map_type_online", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        CheckBox checkBox = (CheckBox) findViewById(R.id.settings_online_traffic);
        // The traffic setting is stored as an int, and any value other than 0 counts as on.
        if (preferences.loadIntPreferences("map_is_traffic_on") == 0) {
            checkBox.setChecked(false);
        }
        else {
            checkBox.setChecked(true);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    preferences.saveIntPreferences("map_is_traffic_on", 1);
                }
                else {
                    preferences.saveIntPreferences("map_is_traffic_on", 0);
                }
            }
        });

        //update
        Button updateBtn = (Button) findViewById(R.id.settings_update_db);

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new local manager shadows the activity's preferences field inside this
                // listener.
                MyPreferencesManager preferences = new MyPreferencesManager(SettingsActivity.this);

                // The hash key is tied to the app id, so only this app's stored database hash is
                // cleared.
                String hashKey  = "sqlite_hash_" + new Settings().getAppId(SettingsActivity.this);

                // Both writes happen before StartActivity is launched, so the update flag and the
                // blank hash are already stored when it starts.
                preferences.saveIntPreferences("is_db_need_update", 1);
                preferences.saveStringPreferences(hashKey, "");
                Intent intent = new Intent(SettingsActivity.this, StartActivity.class);
                startActivity(intent);
            }
        });

        //notifications
        Button notificationsButton = (Button) findViewById(R.id.settings_notifications);

        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationsIntent = new Intent(SettingsActivity.this, NotificationSettingsActivity.class);
                notificationsIntent.putExtra("from_settings", true);
                startActivity(notificationsIntent);
            }
        });

    }

    @Override
    public void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();

        // Equivalent to "no watcher or a dead one": a new progress thread is started only when
        // none is alive, which avoids stacking duplicate watchers on each resume.
        if (vectorThread == null || (vectorThread !=null && !vectorThread.isAlive() )) {
            vectorThread = downloadHelper.showProgress(vectorProgress,null, vectorButton, 0);
        }

        if (mbtilesThread == null || (mbtilesThread !=null && !mbtilesThread.isAlive() ) ) {
            mbtilesThread = downloadHelper.showProgress(mbtilesProgress,null, mbtilesButton, 1);
        }

        // The vector file is checked again on every resume, which picks up a download that
        // finished while the screen was in the background.
        refreshVectorState();

    }

    // Action bar set up
    @Override
    public void setActionBarTitle() {

        // When the launching intent carries a title extra, the action bar title is left as it is.
        if (getIntent().getStringExtra("title") != null ) {
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.settings));
        }
    }

}
