/*
 * Checks the offers list reached through the drawer's Offers entry: rows built from stored
 * coupons, saving and unsaving a coupon as a favourite, deleting one by long press, and the row
 * buttons that open the picture, the site, the place and the dialer. open() chooses offer
 * categories, fetches the offers and opens the list. The helpers read rows as list children and
 * query the coupon table directly.
 */
package com.beldario.appid1679.invitation;

import static com.beldario.appid1679.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.CouponTable;
import com.beldario.appid1679.images.ImageActivity;
import com.beldario.appid1679.map_module.contact_page.NormalContactPageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InvitationMapActivityTest {
  InvitationMapActivity offers;

  InvitationMapActivity open(String... categories) throws Exception {
    choose(true, categories);
    android.app.Activity map = mainMap();
    fetchOffers();
    // The drawer entry named Offers is opened, and the cast requires the screen it yields to be
    // the offers list.
    return offers = (InvitationMapActivity) drawer(map, "Offers");
  }

  View row(int i) {
    // Children follow on-screen order, which matches adapter position while every row is shown.
    return ((ListView) offers.findViewById(R.id.map_listView)).getChildAt(i);
  }

  void longPress(int i, int button) throws Exception {
    row(i).performLongClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    Host.settle(app());
  }

  static boolean saved(String couponId) {
    CouponTable table = new CouponTable(app());
    // A coupon counts as saved only while its row has is_favorite 1; the table is closed after
    // each query.
    boolean out = table.select(new String[] {"_id"}, "coupon_id=? AND is_favorite=?", new String[] {couponId, "1"}).size() > 0;
    table.closeDatabase();
    return out;
  }

  static int icon(View row) {
    // The resource id the save icon's drawable was created from tells the filled icon from the
    // outline one.
    return shadowOf(((ImageView) row.findViewById(R.id.invitation_adapter_save_icon)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void offersFromTheMenuShowAndOneIsSavedOneDeleted() throws Exception {
    open("food", "tourism");
    assertEquals(4, ((ListView) offers.findViewById(R.id.map_listView)).getCount());
    assertEquals("Velmora City Museum Museums Free audio guide COUPON CODE: AUDIO Enlarge Call Save", text(row(0)));
    assertEquals("Harbour Bakery Cafe Cafes 10% off breakfast COUPON CODE: BAKE10 Call Save", text(row(2)));

    // The second row is coupon 5003, and saving it turns its icon filled.
    row(1).findViewById(R.id.invitation_adapter_save).performClick();
    assertTrue(saved("5003"));
    assertEquals(R.drawable.ic_favorite_grey600_24dp, icon(row(1)));

    longPress(0, AlertDialog.BUTTON_NEGATIVE);
    assertEquals(4, ((ListView) offers.findViewById(R.id.map_listView)).getCount());
    // After the delete, the former second row moves up and keeps its saved icon.
    longPress(0, AlertDialog.BUTTON_POSITIVE);
    assertEquals(3, ((ListView) offers.findViewById(R.id.map_listView)).getCount());
    assertTrue(text(row(0)).startsWith("Velmora Castle"));
    assertEquals(R.drawable.ic_favorite_grey600_24dp, icon(row(0)));

    // Tapping save on a saved coupon clears its favourite flag, and its icon goes back to the
    // outline.
    row(0).findViewById(R.id.invitation_adapter_save).performClick();
    assertFalse(saved("5003"));
    assertEquals(R.drawable.ic_favorite_outline_grey600_24dp, icon(row(0)));
  }

  @Test
  public void anOfferWithoutACouponIdOnAReusedRowKeepsNoneOfTheCouponsActions() throws Exception {
    open("food", "tourism");
    // An offer the server sent without a coupon_id is stored with empty fields.
    CouponTable table = new CouponTable(app());
    ContentValues offer = new ContentValues();
    // Every column except _id is set to an empty string, and then the name and text are filled in.
    for (String column : table.ALL_COLUMNS) if (!column.equals("_id")) offer.put(column, "");
    offer.put("name", "Market day");
    offer.put("text", "Stalls all morning");
    table.insert(offer);
    table.closeDatabase();
    offers.reloadCoupons();
    Host.settle(app());
    ListView list = offers.findViewById(R.id.map_listView);
    // Row 1 still shows the museum offer; passing it as convertView for position 0 rebinds it to
    // the new offer.
    View reused = row(1);
    assertEquals("Velmora City Museum Museums Free audio guide COUPON CODE: AUDIO Enlarge Call Save", text(reused));
    list.getAdapter().getView(0, reused, list);
    // Once rebound, it shows only the name and text; the coupon line and buttons left from the
    // museum offer are gone.
    assertEquals("Market day Stalls all morning", text(reused));
    Dialog before = ShadowDialog.getLatestDialog();
    reused.performLongClick();
    // A long press on it opens no dialog, since the latest dialog is unchanged.
    assertSame(before, ShadowDialog.getLatestDialog());
  }

  @Test
  public void rowButtonsOpenThePictureTheSiteThePlaceAndTheDialer() throws Exception {
    ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
    shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("http");
    shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
    open("food", "tourism", "beauty");
    // Rows newest first: Linden Spa (no place), Velmora City Museum (a place), ..., Harbour Bakery Cafe (no site).
    row(1).findViewById(R.id.invitation_adapter_image).performClick();
    // The image button opens ImageActivity with the coupon picture, the site as click_url and the
    // offer name as title.
    Intent picture = shadowOf(offers).getNextStartedActivity();
    assertEquals(ImageActivity.class.getName(), picture.getComponent().getClassName());
    assertEquals("http://guides.example/img/coupon-5004.png", picture.getStringExtra("url"));
    assertEquals("http://museum.velmora.example", picture.getStringExtra("click_url"));
    assertEquals("Velmora City Museum", picture.getStringExtra("title"));

    row(1).findViewById(R.id.invitation_adapter_about_top).performClick();
    Intent place = shadowOf(offers).getNextStartedActivity();
    assertEquals(NormalContactPageActivity.class.getName(), place.getComponent().getClassName());
    // An offer with a place opens that place's contact page by its server id.
    assertEquals("1006", place.getStringExtra("server_id"));

    row(1).findViewById(R.id.invitation_adapter_enlarge).performClick();
    assertEquals("http://museum.velmora.example", shadowOf(offers).getNextStartedActivity().getDataString());
    row(0).findViewById(R.id.invitation_adapter_about_top).performClick();
    // Without a place, the same top area opens the offer's site instead.
    assertEquals("http://spa.velmora.example", shadowOf(offers).getNextStartedActivity().getDataString());

    row(1).findViewById(R.id.invitation_adapter_phone).performClick();
    Intent dial = shadowOf(offers).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // ACTION_DIAL only fills the offer's number into the dialer.
    assertEquals("tel:+5550102006", dial.getDataString());
    // An offer with no site hides its enlarge button.
    assertEquals(View.GONE, row(3).findViewById(R.id.invitation_adapter_enlarge).getVisibility());
  }
}
