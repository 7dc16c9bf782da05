// Stands in for the parts of an Android device that Robolectric only records: the download host
// (DownloadManager fetches each queued file from the stub server and reports DOWNLOAD_COMPLETE) and
// the system starting or binding the services that the app asked for.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Host {
  /** Runs the app from its launcher with the stub server and the store bound, following each screen it opens; returns the last still open. */
  public static Activity launch(Application app) throws Exception {
    StubServer.start();
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
        new ComponentName("com.android.vending", "Billing"), new Binder());
    settle(app);
    Activity screen = Robolectric.buildActivity(com.beldario.appid1679.start.MainStart.class).setup().get();
    while (true) {
      settle(app);
      Intent next = shadowOf(app).getNextStartedActivity();
      if (next == null) return screen;
      if (next.getComponent() == null) continue;
      Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
          .setup().get();
      System.out.println("== screen: " + opened.getClass().getName());
      if (!opened.isFinishing()) screen = opened;
    }
  }

  /** StartActivity as on a first start: the server's settings kept in prefs, the content downloaded and installed. */
  public static Application runStart() throws Exception {
    StubServer.start();
    Application app = RuntimeEnvironment.getApplication();
    settle(app);
    Robolectric.buildActivity(com.beldario.appid1679.start.StartActivity.class).setup();
    settle(app);
    shadowOf(app).clearNextStartedActivities();
    return app;
  }

  /** Starts the stub server and installs the shipped content database through the app's own CopyDatabaseService, as a first start does. */
  public static Application installContent() throws Exception {
    StubServer.start();
    Application app = RuntimeEnvironment.getApplication();
    app.startService(new Intent(app, com.beldario.appid1679.start.CopyDatabaseService.class));
    runStartedServices(app);
    shadowOf(app).clearNextStartedActivities();
    return app;
  }

  /** Runs what the device would do next until nothing is left: looper, downloads, services. */
  public static void settle(Application app) throws Exception {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    do {
      shadowOf(Looper.getMainLooper()).idle();
    } while (completeDownloads(app) + runStartedServices(app) > 0);
  }

  /** Fetches every queued download to its destination and broadcasts its completion. */
  public static int completeDownloads(Context context) throws Exception {
    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    ShadowDownloadManager shadowManager = Shadow.extract(downloadManager);
    int count = 0;
    java.util.List<Long> ids = new java.util.ArrayList<>();
    try (android.database.Cursor cursor = downloadManager.query(new DownloadManager.Query())) {
      while (cursor.moveToNext()) ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
    }
    for (long id : ids) {
      DownloadManager.Request request = shadowManager.getRequest(id);
      if (request == null) continue;
      ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
      if (shadowRequest.getStatus() == DownloadManager.STATUS_SUCCESSFUL || shadowRequest.getStatus() == DownloadManager.STATUS_FAILED) continue;
      File target = new File(shadowRequest.getDestination().getPath());
      target.getParentFile().mkdirs();
      boolean ok = true;
      try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(target)) {
        in.transferTo(out);
      } catch (Exception e) {
        ok = false;
      }
      shadowRequest.setStatus(ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
      shadowRequest.setBytesSoFar(target.length());
      shadowRequest.setTotalSize(target.length());
      context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
      shadowOf(Looper.getMainLooper()).idle();
      count++;
    }
    return count;
  }

  /** Answers the app's bindService for these services as the system would: creates each and hands out its binder. */
  @SafeVarargs
  public static void serveBindings(Application app, Class<? extends Service>... classes) {
    for (Class<? extends Service> cls : classes) {
      Intent intent = new Intent(app, cls);
      Service service = Robolectric.buildService(cls, intent).create().get();
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }
  }

  /** Settles again while background threads (e.g. a bound service's workers) go on, until done holds or 20 s pass. */
  public static boolean settleUntil(Application app, java.util.function.BooleanSupplier done) throws Exception {
    for (int i = 0; i < 400; i++) {
      if (done.getAsBoolean()) return true;
      settle(app);
      Thread.sleep(50);
    }
    return false;
  }

  /** Runs the services the app started, as the system would, and returns how many ran. */
  @SuppressWarnings("unchecked")
  public static int runStartedServices(Application app) throws Exception {
    int count = 0;
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      if (intent.getComponent() == null) continue;
      Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
      Service service = Robolectric.buildService(cls, intent).create().get();
      if (!(service instanceof android.app.IntentService)) {
        service.onStartCommand(intent, 0, 1);
      } else {
        java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
      }
      shadowOf(Looper.getMainLooper()).idle();
      count++;
    }
    return count;
  }
}
