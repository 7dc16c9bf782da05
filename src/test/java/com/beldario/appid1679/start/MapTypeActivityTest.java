/*
 * Opens MapTypeActivity with the offline map settings StartActivity would save, and checks each
 * way out. Choosing vector asks for confirmation, stores type 2, queues the download of the -v2
 * archive and opens EasyMapActivity. Choosing raster stores type 1. When a type is already stored,
 * or the mbtiles size is 0, none of the screen's choices are shown and it goes straight to the
 * map.
 */
package com.beldario.appid1679.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

// Nothing in the app opens this screen, so it is opened directly, with the settings StartActivity keeps.
@RunWith(RobolectricTestRunner.class)
public class MapTypeActivityTest {
  MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());

  @Before
  public void serverSettings() {
    prefs.saveStringPreferences("offline_map_name", "velmora.zip");
    prefs.saveStringPreferences("offline_map_url", "http://guides.example/files/velmora.zip");
    prefs.saveStringPreferences("offline_map_file_size", "1048576");
    // 2097152 bytes over 1024 * 1024 is the "2.00 Mb" shown for the vector map, so the vector size
    // is read from the _v2 entry.
    prefs.saveStringPreferences("offline_map_file_size_v2", "2097152");
    prefs.saveStringPreferences("offline_map_file_size_mbtiles", "3145728");
  }

  MapTypeActivity open() {
    return Robolectric.buildActivity(MapTypeActivity.class).setup().get();
  }

  String nextScreen(MapTypeActivity screen) {
    return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void vectorChoiceDownloadsTheVectorMapAndOpensTheMap() {
    MapTypeActivity screen = open();
    assertEquals(screen.getString(R.string.map_type_size) + "2.00 Mb",
        ((TextView) screen.findViewById(R.id.map_type_vector_offline__map_size)).getText().toString());
    // The vector map needs a download, confirmed with the dialog's positive button. Idling lets
    // the queued request and the next start happen.
    screen.findViewById(R.id.map_type_vector_select).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(2, prefs.loadIntPreferences("map_setting_type_user"));
    ShadowDownloadManager downloads = Shadow.extract(screen.downloadHelper.getDownloadManager());
    ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(screen.downloadHelper.getEnqueue(0)));
    // The URL gets -v2 before .zip, yet the file is saved under the plain offline_map_name in
    // mobotex, the folder RouteSteps.start unpacks into.
    assertEquals("http://guides.example/files/velmora-v2.zip", request.getUri().toString());
    assertEquals(new File(Environment.getExternalStorageDirectory(), "mobotex/velmora.zip").getPath(), request.getDestination().getPath());
    assertEquals(EasyMapActivity.class.getName(), nextScreen(screen));
  }

  @Test
  public void rasterChoiceIsKeptAndAChosenOrMissingTypeSkipsTheScreen() {
    MapTypeActivity screen = open();
    screen.findViewById(R.id.map_type_rast_select).performClick();
    assertEquals(1, prefs.loadIntPreferences("map_setting_type_user"));
    assertEquals(EasyMapActivity.class.getName(), nextScreen(screen));

    // Type 1 is now stored, so reopening skips the choice.
    screen = open();
    assertNull(screen.findViewById(R.id.map_type_rast_select));
    assertEquals(EasyMapActivity.class.getName(), nextScreen(screen));

    // Reset to no choice. With the mbtiles size at 0 the raster option is not offered, and vector,
    // type 2, is stored without asking.
    prefs.saveIntPreferences("map_setting_type_user", 0);
    prefs.saveStringPreferences("offline_map_file_size_mbtiles", "0");
    screen = open();
    assertNull(screen.findViewById(R.id.map_type_rast_select));
    assertEquals(2, prefs.loadIntPreferences("map_setting_type_user"));
    assertEquals(EasyMapActivity.class.getName(), nextScreen(screen));
  }
}
