/*
 * Checks the two picture screens. ImageActivity loads a picture into a zoomable view and opens its
 * link, and the grid opens the gallery at the tapped picture. Before each test,
 * Host.installContent and a settle prepare the app's content.
 */
package com.beldario.appid1679.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.map_module.MapGalleryActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
  static final String[] URLS = {"http://guides.example/img/castle-1.png", "http://guides.example/img/castle-2.png"};
  Application app;

  @Before
  public void setUp() throws Exception {
    app = Host.installContent();
    Host.settle(app);
  }

  @Test
  public void imageActivityShowsTheZoomablePictureAndOpensItsLink() throws Exception {
    ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
    // A browser activity for http VIEW intents is registered with the package manager, so the link
    // click below has a target to resolve.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("http");
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);

    // As an offer's picture opens it (IntentChooser "picture" gives url and title only).
    ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, new Intent(app, ImageActivity.class)
        .putExtra("url", URLS[0]).putExtra("click_url", "http://castle.velmora.example").putExtra("title", "Velmora Castle")).setup().get();
    ImageView picture = activity.findViewById(R.id.image_image);
    // The picture loads off the main thread; up to 100 rounds of 50 ms wait for the drawable,
    // running the main looper each time.
    for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNotNull(picture.getDrawable());
    // The attacher wraps the image view and must allow zoom once a picture is shown.
    assertTrue(activity.attacher.canZoom());

    // Tapping the circle opens click_url, not the picture's own url.
    activity.findViewById(R.id.image_circle).performClick();
    assertEquals("http://castle.velmora.example", shadowOf(app).getNextStartedActivity().getDataString());
  }

  @Test
  public void gridOpensTheGalleryAtTheTappedPicture() throws Exception {
    // The four arrays run in parallel with one entry per picture; the URLs also serve as the
    // names.
    Intent intent = new Intent(app, ImagesGridViewActivity.class).putExtra("pics_urls", URLS)
        .putExtra("pics_authors", new String[] {"A. Ferro", "L. Marsh"}).putExtra("pics_names", URLS)
        .putExtra("pics_licenses", new String[] {"CC BY-SA 3.0", "CC BY 2.0"});
    ImagesGridViewActivity grid = Robolectric.buildActivity(ImagesGridViewActivity.class, intent).setup().get();
    Host.settle(app);
    GridView view = grid.findViewById(R.id.images_grid_activity_grid);
    assertEquals(2, view.getCount());
    // Clicking the second cell starts the gallery, and building that intent's activity shows which
    // picture it opens on.
    view.getChildAt(1).performClick();

    Intent next = shadowOf(app).getNextStartedActivity();
    MapGalleryActivity gallery = Robolectric.buildActivity(MapGalleryActivity.class, next).setup().get();
    Host.settle(app);
    // The pager starts at index 1, the cell that was tapped.
    assertEquals(1, ((ViewPager) gallery.findViewById(R.id.map_gallery_activity_pager)).getCurrentItem());
  }
}
