/*
 * Runs the app from its launcher with a stub server and checks the offline vector map end to end.
 * It covers download and unzip into the mobotex folder on external storage, and rendering in the
 * offline fragment with place markers and the location overlay. It also covers the Settings
 * delete, cancel and download button, the raster download service's progress messages, the
 * purchase gate with its free tries, and the unzipping of archives. The helpers share one pattern:
 * every tap is followed by idling the main looper, and ShadowAlertDialog is reset before any step
 * whose dialog, or lack of one, is asserted.
 */
package com.beldario.appid1679.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import com.beldario.appid1679.billing.PaidStore;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.UnZipHelper;
import com.google.analytics.tracking.android.EasyTracker;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.Host;
import stubs.StubServer;

/**
 * Native graphics mode gives the map views real Android graphics instead of no-op shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineMapTest {
  static File mobotex(String name) {
    // An empty name gives the mobotex folder itself.
    return new File(Environment.getExternalStorageDirectory(), "mobotex/" + name);
  }

  /** Runs the app from its launcher (location granted) to the main map. */
  static Activity startApp() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The permission is granted before launch, so the app sees it from its first check.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    return Host.launch(app);
  }

  /** Puts the device at a place: last known fix and a new fix for listeners. */
  static void locate(double lat, double lon) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    location.setTime(System.currentTimeMillis());
    LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    // The last known fix serves code that asks for it once, simulateLocation reaches registered
    // listeners, and idling delivers the fix.
    shadowOf(lm).simulateLocation(location);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static List<Layer> markers(RoutingMapFragment fragment) {
    List<Layer> markers = new ArrayList<>();
    for (Layer layer : fragment.mapView.getLayerManager().getLayers()) {
      // Only Marker layers are counted, leaving out the tile layer and the location overlay.
      if (layer instanceof Marker) markers.add(layer);
    }
    return markers;
  }

  static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Opens the offline tab anew, as one more use of the map, and returns the dialog it shows, if any. */
  static AlertDialog reopenOfflineTab(BaseMapActivity map) {
    // The reset comes first, so a null result means this reopening showed no dialog, not merely
    // that an earlier dialog is gone.
    ShadowAlertDialog.reset();
    // Switching to the list and back to offline counts as one more use of the map, and the gate
    // checks again.
    click(map, R.id.map_switch_to_list);
    click(map, R.id.map_switch_to_offline_map);
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Leaves the screen for another and comes back to it (as to Settings and back), through Android's own pause and resume. */
  static void leaveAndComeBack(Activity activity) throws Exception {
    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    // performResume is a hidden Activity method, reached by reflection so the activity resumes
    // without its controller; the call throws if this platform's Activity lacks that signature.
    java.lang.reflect.Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
    resume.setAccessible(true);
    resume.invoke(activity, false, "back");
  }

  static void deleteAll(File file) {
    File[] children = file.listFiles();
    // listFiles returns null for a plain file or a missing path, which ends the recursion there.
    for (int i = 0; children != null && i < children.length; i++) deleteAll(children[i]);
    file.delete();
  }

  static void press(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static String button(AlertDialog dialog, int which) {
    return dialog.getButton(which).getText().toString();
  }

  @Test
  public void offlineTabDownloadsUnzipsAndShowsPlacesAndMe() throws Exception {
    BaseMapActivity map = (BaseMapActivity) startApp();
    // The launch has already downloaded and unzipped the map and removed its zip.
    assertTrue(mobotex("velmora-gh/velmora.map").exists());
    assertFalse(mobotex("velmora.zip").exists());
    RoutingMapFragment fragment = map.offlineMapFragment;
    assertEquals(View.VISIBLE, fragment.mapView.getVisibility());
    // The tile layer comes first, under the thirteen place markers.
    assertTrue(fragment.mapView.getLayerManager().getLayers().get(0) instanceof TileRendererLayer);
    assertEquals(13, markers(fragment).size());
    LatLong center = fragment.mapView.getModel().mapViewPosition.getCenter();
    assertEquals(44.6231, center.latitude, 1e-6); // the first place, Velmora Castle

    // my location shows on the map that has just been downloaded
    locate(44.604, 11.078);
    for (Layer layer : map.offlineMapFragment.mapView.getLayerManager().getLayers()) {
      // Each LocationOverlay holds the fix just simulated.
      if (layer instanceof LocationOverlay) assertEquals(44.604, ((LocationOverlay) layer).getLastFix().getLatitude(), 1e-6);
    }
    // The small second circle button recentres the offline map on that fix.
    map.findViewById(R.id.easy_map_circle_small_second).performClick();
    center = map.offlineMapFragment.mapView.getModel().mapViewPosition.getCenter();
    assertEquals(44.604, center.latitude, 1e-6);
    assertEquals(11.078, center.longitude, 1e-6);

    // the plain render screen of the same map file keeps one render layer over a stop and a start
    ActivityController<TestActivity> render = Robolectric.buildActivity(TestActivity.class).setup();
    // Stopping and restarting must not add a second render layer.
    render.pause().stop().restart().resume();
    ViewGroup content = render.get().findViewById(android.R.id.content);
    int layers = 0;
    // Only TileRendererLayer entries among the view's layers are counted.
    for (Layer layer : ((MapView) content.getChildAt(0)).getLayerManager().getLayers()) layers += layer instanceof TileRendererLayer ? 1 : 0;
    assertEquals(1, layers);
  }

  @Test
  public void settingsDeletesCancelsAndDownloadsTheMap() throws Exception {
    Activity map = startApp();
    new com.beldario.appid1679.helper.IntentChooser(map, "settings", "", null);
    Activity settings = Robolectric.buildActivity(com.beldario.appid1679.preferences.SettingsActivity.class,
        shadowOf(map).getNextStartedActivity()).setup().get();
    View button = settings.findViewById(R.id.settings_vector_button);
    // With the map installed, the button offers Delete, and confirming removes the whole
    // velmora-gh folder.
    assertEquals("Delete", ((android.widget.Button) button).getText().toString());
    button.performClick();
    press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    assertFalse(mobotex("velmora-gh").exists());
    assertEquals("Download", ((android.widget.Button) button).getText().toString());

    button.performClick();
    // A tap starts the download and turns the button into Cancel with its percentage; a second tap
    // cancels and deletes the partial zip.
    assertEquals("Cancel 0%", ((android.widget.Button) button).getText().toString());
    button.performClick();
    Host.settle(RuntimeEnvironment.getApplication());
    assertFalse(mobotex("velmora.zip").exists());
    assertEquals("Download", ((android.widget.Button) button).getText().toString());

    // A third tap downloads and unzips again, and the button returns to Delete.
    button.performClick();
    Host.settle(RuntimeEnvironment.getApplication());
    assertTrue(mobotex("velmora-gh/velmora.map").exists());
    assertEquals("Delete", ((android.widget.Button) button).getText().toString());
  }

  @Test
  public void rasterDownloadReportsProgress() throws Exception {
    StubServer.start();
    Application app = RuntimeEnvironment.getApplication();
    new MyPreferencesManager(app).saveIntPreferences("isSuperMapActivityResumed", 1);
    Intent intent = new Intent(app, DownloadRastrMapService.class)
        .setData(Uri.parse("http://guides.example/files/main.sqlite")).putExtra("filename", "main.sqlite");
    DownloadRastrMapService service = Robolectric.buildService(DownloadRastrMapService.class, intent).create().get();
    final List<Integer> progress = new ArrayList<>();
    // The message with what 7987 hands the service a Messenger under "receiver"; the handler
    // records the progress int of each reply whose what is 8344.
    Message hello = Message.obtain(null, 7987);
    Bundle data = new Bundle();
    data.putParcelable("receiver", new Messenger(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 8344) progress.add(msg.getData().getInt("progress"));
      }
    }));
    hello.setData(data);
    new Messenger(service.onBind(intent)).send(hello);
    // Idling lets the service's handler take that message before the download starts.
    shadowOf(Looper.getMainLooper()).idle();
    service.onStartCommand(intent, 0, 1);
    // Polls up to 200 times at 50 ms, about ten seconds, idling each time so progress replies
    // queued on the main looper reach the handler.
    for (int i = 0; i < 200 && !progress.contains(100); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // There must be more than two reports, starting below 100 and reaching 100; the list doubles
    // as the failure message.
    assertTrue(progress.toString(), progress.size() > 2 && progress.get(0) < 100 && progress.contains(100));
    // The saved file's length must equal that of src/main/assets/en/main.sqlite.
    assertEquals(new File("src/main/assets/en/main.sqlite").length(), mobotex("main.sqlite").length());
  }

  @Test
  public void purchaseGateCountsFreeTriesThenStaysClosedUnpaid() throws Exception {
    BaseMapActivity map = (BaseMapActivity) startApp();
    MyPreferencesManager prefs = new MyPreferencesManager(map);
    // the server's map is paid: the map downloaded on the first start comes behind the prompt
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    // Four free tries: each dialog's negative button shows the tries left, 4 down to 1, and
    // pressing it opens the offline map.
    for (int left = 4; left > 0; left--) {
      assertEquals("Try for free (" + left + ")", button(dialog, DialogInterface.BUTTON_NEGATIVE));
      press(dialog, DialogInterface.BUTTON_NEGATIVE);
      assertTrue(map.offlineMapFragment.isVisible());
      dialog = reopenOfflineTab(map);
    }
    // Once the tries are used up, the negative button reads Cancel.
    assertEquals("Cancel", button(dialog, DialogInterface.BUTTON_NEGATIVE));
    // The positive button starts a purchase, which fails with Billing error!, so access stays 0.
    press(dialog, DialogInterface.BUTTON_POSITIVE);
    Host.settle(RuntimeEnvironment.getApplication());
    assertEquals("Billing error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(0, prefs.loadIntPreferences("offline_map_access"));
    // the map deleted (as Settings does) and back on this screen: the tab fetches it again and asks once it shows
    ShadowAlertDialog.reset();
    deleteAll(mobotex("velmora-gh"));
    // Pauses and resumes without the controller, as returning from Settings does.
    leaveAndComeBack(map);
    Host.settle(RuntimeEnvironment.getApplication());
    assertTrue(mobotex("velmora-gh/velmora.map").exists());
    assertEquals(View.VISIBLE, map.offlineMapFragment.mapView.getVisibility());
    assertTrue(map.offlineMapFragment.mapView.getLayerManager().getLayers().get(0) instanceof TileRendererLayer);
    // Once the refetched map shows, the gate asks again, now offering Buy.
    dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Buy", button(dialog, DialogInterface.BUTTON_POSITIVE));
    // Declining switches back to the online map.
    press(dialog, DialogInterface.BUTTON_NEGATIVE);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(map.onlineMapFragment.isVisible());
    assertFalse(map.offlineMapFragment.isVisible());
  }

  @Test
  public void paidStandInOpensTheMap() throws Exception {
    BaseMapActivity map = (BaseMapActivity) startApp();
    MyPreferencesManager prefs = new MyPreferencesManager(map);
    prefs.saveIntPreferences("offline_map_show_calculate_counter", 5);
    map.billingHelper.billingService = new PaidStore();
    // With PaidStore as the billing service, the gate grants access at once: its dialog is not
    // left showing, access is saved as 1, and the next reopening shows no dialog.
    assertFalse(reopenOfflineTab(map).isShowing());
    assertEquals(1, prefs.loadIntPreferences("offline_map_access"));
    assertEquals(null, reopenOfflineTab(map));
    assertTrue(map.offlineMapFragment.isVisible());
  }

  @Test
  public void gateAsksOnlyWithoutAccessForAPaidMapInAnotherLanguage() throws Exception {
    BaseMapActivity map = (BaseMapActivity) startApp();
    MyPreferencesManager prefs = new MyPreferencesManager(map);
    // access, is_offline_map_paid, start_default_language (the device speaks "en"), asks
    Object[][] cases = {{1, "1", "ru", false}, {0, "0", "ru", false}, {0, "1", "en", false}, {0, "1", "", false},
        {0, "1", "ru", true}};
    int tries = prefs.loadIntPreferences("offline_map_show_calculate_counter");
    for (Object[] c : cases) {
      prefs.saveIntPreferences("offline_map_access", (Integer) c[0]);
      prefs.saveStringPreferences("is_offline_map_paid", (String) c[1]);
      prefs.saveStringPreferences("start_default_language", (String) c[2]);
      // The counter grows by one exactly when the gate asks.
      tries += (Boolean) c[3] ? 1 : 0;
      assertEquals(c[3], reopenOfflineTab(map) != null);
      assertEquals(tries, prefs.loadIntPreferences("offline_map_show_calculate_counter"));
    }
  }

  @Test
  public void unzipKeepsEntriesInsideTheMapFolder() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    mobotex("").mkdirs();
    File zip = mobotex("evil.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // One entry sits under evil-gh, and the other's ../ path points outside mobotex.
      for (String name : new String[] {"evil-gh/ok.txt", "../outside.txt"}) {
        out.putNextEntry(new ZipEntry(name));
        out.write(1);
      }
    }
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Host.settle(app); // AsyncTasks run in place from here on
    new UnZipHelper().unzipFile(activity, zip, null, null, EasyTracker.getInstance(activity));
    Host.settle(app);
    assertTrue(mobotex("evil-gh/ok.txt").exists());
    assertFalse(new File(Environment.getExternalStorageDirectory(), "outside.txt").exists());
    // The inside entry is written, the ../ entry is not, and the zip itself is kept.
    assertTrue(zip.exists());

    // the service unzips off the main thread: it has returned before the error shows, and then stops
    Intent unzip = new Intent(app, UnZipService.class).putExtra("mapFileName", "evil");
    UnZipService service = Robolectric.buildService(UnZipService.class, unzip).create().get();
    service.onStartCommand(unzip, 0, 1);
    // No toast right after onStartCommand shows the work runs off the calling thread.
    assertNull(ShadowToast.getLatestToast());
    // settleUntil waits for stopSelf, and the following settle delivers the toast posted to the
    // main looper.
    assertTrue(Host.settleUntil(app, () -> shadowOf(service).isStoppedBySelf()));
    Host.settle(app);
    // The failure surfaces as a toast naming IOException, and again nothing lands outside mobotex.
    assertEquals("Unzip error (IOException)", ShadowToast.getTextOfLatestToast());
    assertFalse(new File(Environment.getExternalStorageDirectory(), "outside.txt").exists());
    assertTrue(zip.exists());
  }
}
