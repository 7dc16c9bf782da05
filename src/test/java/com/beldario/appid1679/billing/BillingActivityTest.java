package com.beldario.appid1679.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import com.beldario.appid1679.helper.IntentChooser;
import com.beldario.appid1679.helper.MyPreferencesManager;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
  Application app;
  MyPreferencesManager prefs;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    Host.settle(app);
    prefs = new MyPreferencesManager(app);
  }

  /** The premium screen as the drawer's "premium_access" item opens it, after the store answered. */
  BillingActivity open(IBinder store) {
    // From here on, a bindService call for this component receives the given binder.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store);
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    // The chooser is built only for the activity it starts from "from", which the next line picks
    // up.
    new IntentChooser(from, "premium_access", "", "Premium");
    BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return billing;
  }

  /**
   * Clicks a button on the newest dialog, runs pending main-looper work and returns the message of
   * whatever dialog is newest afterwards.
   */
  static String clickAndRead(int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void unpaidUserIsOfferedPremiumAndTheStoreSellsNothing() {
    // Preset to 1 so the later check shows that opening against an unpaid store resets it to 0.
    prefs.saveIntPreferences("offline_map_access", 1);
    BillingActivity billing = open(new Binder());
    assertEquals("With premium you get: no ads, offline map.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(0, prefs.loadIntPreferences("offline_map_access"));
    assertEquals("Billing error!", clickAndRead(AlertDialog.BUTTON_POSITIVE));
    // The second positive click, on the error dialog, is what finishes the screen.
    clickAndRead(AlertDialog.BUTTON_POSITIVE);
    assertTrue(billing.isFinishing());
  }

  @Test
  public void otherResultsPayNothingAndAnOwnedPremiumIsKnown() {
    BillingActivity billing = open(new Binder());
    // A cancelled result with response code 1 and an OK result for product "other" both end in the
    // error dialog and grant nothing.
    billing.helper.handlePurchaseResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
    assertEquals("Billing error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    billing.helper.handlePurchaseResult(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"other\"}"));
    assertEquals("Billing error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(0, prefs.loadIntPreferences("offline_map_access"));

    // PaidStore reports the offline map as owned, so opening alone sets access to 1.
    open(new PaidStore());
    assertEquals(1, prefs.loadIntPreferences("offline_map_access"));
    assertEquals("You already have premium.", clickAndRead(AlertDialog.BUTTON_POSITIVE));
  }
}
