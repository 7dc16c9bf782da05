/*
 * Drives the first-run flow. MainStart starts StartActivity, which enqueues a database download
 * through its downloadHelper. The stubs' Host helpers then move the downloads and started services
 * along, until EasyMapActivity opens with map_trigger set to offline_map. StubServer answers the
 * app's requests. serversDown points the HTTP proxy at a closed port to cut the servers off, and
 * StubServer.start makes them reachable again. After each flow the test checks the installed
 * database and the values saved in preferences.
 */
package com.beldario.appid1679.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.MainMenu;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
  Application app = RuntimeEnvironment.getApplication();
  MyPreferencesManager prefs = new MyPreferencesManager(app);

  @Before
  public void server() {
    // Running AsyncTask work straight on the calling thread lets results land before the next line
    // is checked.
    StubServer.start();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @After
  public void serverBack() {
    // Starting the server again undoes serversDown, so a closed proxy port never carries over to
    // the next test.
    StubServer.start();
  }

  /** Points the app's proxy at a closed port on this machine, as if the servers were out of reach. */
  static void serversDown() throws Exception {
    // Port 0 picks a free port; the socket closes at the end of the try block, so nothing listens
    // there and connections are refused.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
    }
    // connections kept open by earlier tests would still reach the server
    com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
  }

  StartActivity launch() {
    // MainStart runs first, and its started intent is handed to StartActivity, so StartActivity
    // gets the same extras a real launch gives it.
    Robolectric.buildActivity(MainStart.class).setup();
    return Robolectric.buildActivity(StartActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
  }

  Intent assertMapOpened() {
    Intent map = shadowOf(app).getNextStartedActivity();
    assertEquals(EasyMapActivity.class.getName(), map.getComponent().getClassName());
    assertEquals("offline_map", map.getStringExtra("map_trigger"));
    return map;
  }

  ShadowDownloadManager downloads(StartActivity start) {
    // Shadow.extract gives the Robolectric shadow of the DownloadManager the helper uses, which
    // records every enqueued request.
    return Shadow.extract(start.downloadHelper.getDownloadManager());
  }

  @Test
  public void firstStartDownloadsAndInstallsContentThenOpensMap() throws Exception {
    StartActivity start = launch();
    ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads(start).getRequest(start.downloadHelper.getEnqueue(2)));
    File file = new File(Environment.getExternalStorageDirectory(), "mobotex/main.sqlite");
    assertEquals("http://guides.example/files/main.sqlite", request.getUri().toString());
    assertEquals(file.getPath(), request.getDestination().getPath());
    assertEquals(start.getString(R.string.start_downloading), start.status.getText().toString());
    Host.settle(app);

    assertMapOpened();
    // The content is installed as main1679.sqlite, and the downloaded copy under mobotex is
    // deleted afterwards.
    assertTrue(new MainMenu(app, "main1679.sqlite").isTableExists());
    assertFalse(file.exists());
    assertEquals("+5550100100", prefs.loadStringPreferences("telephone"));
    assertEquals("http://guides.example/files/velmora.zip", prefs.loadStringPreferences("offline_map_url"));
    assertTrue(prefs.loadStringPreferences("pop_up_items").contains("Carrowick City Guide"));
    // A stored hash marks a finished install; the failed-copy test below shows it stays empty
    // otherwise.
    assertFalse(prefs.loadStringPreferences("sqlite_hash_1679").isEmpty());
    // A second start with the content installed goes straight to the map.
    Robolectric.buildActivity(MainStart.class).setup();
    assertEquals(EasyMapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void downloadsOnlyANewOrRequestedDatabase() throws Exception {
    launch();
    Host.settle(app);
    // Clearing the queue makes the null check below see only what the next screen starts.
    shadowOf(app).clearNextStartedActivities();
    // same hash as the server's: back to the map already open, or to a new one when the launch asks for it
    StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
    // Built without an intent, the screen finishes at once and starts nothing.
    assertTrue(start.isFinishing());
    assertNull(shadowOf(app).getNextStartedActivity());
    start = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)
        .putExtra("is_need_easymap_activity", true)).setup().get();
    // The request count is taken here so the forced update below can be shown to add exactly one
    // download.
    int requests = downloads(start).getRequestCount();
    assertMapOpened();
    // an update asked for in the settings downloads it again
    prefs.saveIntPreferences("is_db_need_update", 1);
    start = Robolectric.buildActivity(StartActivity.class).setup().get();
    assertEquals(requests + 1, downloads(start).getRequestCount());
    // While that download runs, no map is opened.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void failedDownloadSaysSoAndTryAgainInstalls() throws Exception {
    StartActivity start = launch();
    // The servers are cut only after the request is enqueued, so completing it fails.
    serversDown();
    Host.completeDownloads(app);
    assertEquals(start.getString(R.string.start_download_failed), start.status.getText().toString());
    assertEquals(View.VISIBLE, start.retry.getVisibility());
    assertNull(shadowOf(app).getNextStartedActivity());

    StubServer.start();
    // Tapping retry hides the button and starts over with the servers back up.
    start.retry.performClick();
    assertEquals(View.GONE, start.retry.getVisibility());
    Host.settle(app);
    assertMapOpened();
    assertTrue(new MainMenu(app, "main1679.sqlite").isTableExists());
  }

  @Test
  public void failedCopyKeepsTheUpdateForTheNextStart() throws Exception {
    launch();
    Host.completeDownloads(app);
    // the copy fails: what was downloaded can't be read as a file
    File file = new File(Environment.getExternalStorageDirectory(), "mobotex/main.sqlite");
    file.delete();
    file.mkdir();
    // Running the started services attempts the install, which fails on the directory.
    Host.runStartedServices(app);
    assertTrue(file.exists());
    assertEquals("", prefs.loadStringPreferences("sqlite_hash_1679"));
    shadowOf(app).clearNextStartedActivities();
    // With no hash stored, the next launch goes to StartActivity again rather than the map.
    Robolectric.buildActivity(MainStart.class).setup();
    assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void serversOutOfReachInstallsTheShippedContent() throws Exception {
    // Cut before launch, no download is enqueued at all, as the zero request count at the end
    // shows.
    serversDown();
    StartActivity start = launch();
    Host.settle(app);
    Intent intent = assertMapOpened();
    assertTrue(new MainMenu(app, "main1679.sqlite").isTableExists());
    // no hash from the server: the next start asks it again
    assertEquals("", prefs.loadStringPreferences("sqlite_hash_1679"));
    // the map opens with its places, and without a map address starts no download
    EasyMapActivity map = Robolectric.buildActivity(EasyMapActivity.class, intent).setup().get();
    // The map is built from the intent it was opened with and lists 13 items from the shipped
    // content.
    assertEquals(13, map.mapItems.size());
    assertEquals(0, downloads(start).getRequestCount());
  }
}
