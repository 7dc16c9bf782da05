/*
 * Robolectric checks of the offer reminder: each test starts the stub server, sets the offer
 * switch and categories with the shared choose step, runs fetchOffers, then inspects the coupon
 * table and the posted notifications. The stored helper opens its own CouponTable on each call and
 * closes it, so every assertion reads the rows the fetch committed, in id order.
 */
package com.beldario.appid1679.invitation;

import static com.beldario.appid1679.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.SparseArray;
import com.beldario.appid1679.database.CouponTable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationServiceTest {
  /**
   * Shared by both tests to reach the shadow's list of posted notifications.
   */
  final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

  static List<String> stored(String column) {
    CouponTable table = new CouponTable(app());
    SparseArray<HashMap<String, String>> rows = table.select(new String[] {column}, "_id ASC");
    table.closeDatabase();
    List<String> out = new ArrayList<>();
    // SparseArray.get(i) looks up by key, not by position, so this relies on select keying its
    // rows 0 to size-1.
    for (int i = 0; i < rows.size(); i++) out.add(rows.get(i).get(column));
    return out;
  }

  @Test
  public void reminderStoresTheOffersOfTheChosenCategoriesAndNotifies() throws Exception {
    StubServer.start();
    choose(true, "food", "tourism");
    fetchOffers();

    // Two offers per chosen category, in the order they were stored.
    assertEquals(List.of("food", "food", "tourism", "tourism"), stored("type"));
    assertEquals(List.of("Cafe Lanterna", "Harbour Bakery Cafe", "Velmora Castle", "Velmora City Museum"), stored("name"));
    Notification n = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("New offers: 4", shadowOf(n).getContentText());
    assertEquals(InvitationMapActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void nothingIsFetchedSwitchedOffOrWithoutCategoriesAndNoOfferComesTwice() throws Exception {
    StubServer.start();
    choose(true);
    fetchOffers();
    choose(false, "beauty");
    fetchOffers();
    // Neither a switched-on reminder without categories nor a switched-off one with a category
    // stores anything.
    assertEquals(List.of(), stored("coupon_id"));

    choose(true);
    fetchOffers();
    assertEquals(List.of("5005"), stored("coupon_id"));
    // Clearing the shade first means the final count sees only what the repeated fetch posts; that
    // fetch stores no second copy of 5005 and posts nothing.
    notifications.cancelAll();
    fetchOffers();
    assertEquals(List.of("5005"), stored("coupon_id"));
    assertEquals(0, shadowOf(notifications).getAllNotifications().size());
  }
}
