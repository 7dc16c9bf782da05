/*
 * Checks DownloadHelper against Robolectric's download manager. A download is queued under the
 * mobotex folder, a polling thread shows its progress and stopping it removes the request, while a
 * file larger than the free space is refused.
 */
package com.beldario.appid1679.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.beldario.appid1679.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
  /**
   * JUnit builds a new test instance for each test method, so each test gets its own activity,
   * helper and empty download queue.
   */
  Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  DownloadHelper helper = new DownloadHelper(activity);
  ShadowDownloadManager downloads = Shadow.extract(helper.getDownloadManager());

  @Test
  public void downloadsIntoMobotexShowsProgressAndCancels() throws Exception {
    assertTrue(helper.beginDownload(0, "http://guides.example/files/velmora-v2.zip", "velmora.zip", 0, false));
    // getEnqueue(0) gives the id of the download started with index 0, the first argument of
    // beginDownload.
    ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(helper.getEnqueue(0)));
    assertEquals(new File(Environment.getExternalStorageDirectory(), "mobotex/velmora.zip").getPath(), request.getDestination().getPath());
    request.setStatus(DownloadManager.STATUS_RUNNING);
    request.setBytesSoFar(50);
    request.setTotalSize(200);

    ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
    TextView text = new TextView(activity);
    // showProgress returns the thread that polls the download; the loop gives it up to five
    // seconds, running the main looper on each turn so that the thread's view updates land.
    Thread poll = helper.showProgress(bar, text, null, 0);
    for (int i = 0; i < 50 && text.length() == 0; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // 50 of 200 bytes is 25 percent.
    assertEquals(25, bar.getProgress());
    assertEquals("25%", text.getText().toString());

    helper.stopDownload(0);
    // Stopping the download must also end the polling thread within the five-second join.
    poll.join(5000);
    assertFalse(poll.isAlive());
    assertEquals(0, downloads.getRequestCount());
  }

  @Test
  public void refusesADownloadLargerThanTheFreeSpace() {
    // Float.MAX_VALUE as the size exceeds any free space, so nothing is queued and the no-space
    // toast is shown.
    assertFalse(helper.beginDownload(Float.MAX_VALUE, "http://guides.example/files/main.sqlite", "main.sqlite", 2, true));
    assertEquals(activity.getString(R.string.download_no_space), ShadowToast.getTextOfLatestToast());
    assertEquals(0, downloads.getRequestCount());
  }
}
