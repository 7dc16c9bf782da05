/*
 * Tests open the Categories screen the way the drawer does. IntentChooser fires from a bare
 * activity after Host.installContent has loaded the guide, and the intent it started is replayed
 * into CategoriesListActivity. List rows start MapActivity with the map's id in "url", and the
 * menu opens AddYourCompanyActivity, whose sends land in StubServer.companies. Host.settle drains
 * pending work after each tap, so replies and dialogs have arrived before the assertions.
 */
package com.beldario.appid1679.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.IntentChooser;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Host;
import stubs.StubServer;

/** The drawer's "Categories" screen and the "add your company" form its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesListActivityTest {
  Application app;
  CategoriesListActivity categories;

  @Before
  public void openCategories() throws Exception {
    app = Host.installContent();
    Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
    new IntentChooser(drawer, "categories_list", "", "Categories");
    // getNextStartedActivity holds the intent that IntentChooser started for type
    // "categories_list".
    categories = Robolectric.buildActivity(CategoriesListActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
  }

  @Test
  public void listsTheMapsAndOpensOne() throws Exception {
    ListView list = categories.findViewById(R.id.categories_list_listview);
    // rows joins each row's text with a trailing semicolon.
    assertEquals("Cafes;Museums;Sights;", SearchActivityTest.rows(list));
    // Row 1 is Museums; its click starts MapActivity with url "2", and that map loads four places.
    list.getAdapter().getView(1, null, list).performClick();
    Intent open = shadowOf(categories).getNextStartedActivity();
    assertEquals("2", open.getStringExtra("url"));
    MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
    Host.settle(app);
    assertEquals(4, map.mapItems.size());
    assertEquals("Museums", map.mapItems.get(0).get("map_name"));
  }

  @Test
  public void addYourCompanySendsNameAndEmailAndRefusesAnEmptyField() throws Exception {
    shadowOf(categories).clickMenuItem(R.id.categories_add);
    AddYourCompanyActivity form = Robolectric.buildActivity(AddYourCompanyActivity.class,
        shadowOf(categories).getNextStartedActivity()).setup().get();
    // Taken before sending, so the new entry is found at this index and a refusal shows as no
    // growth.
    int sent = StubServer.companies.size();
    ((EditText) form.findViewById(R.id.addyourcompany_edittext)).setText("owner@lanterna.example");
    form.findViewById(R.id.addyourcompany_send).performClick();
    Host.settle(app);
    // Only the email is filled, so the form refuses with the all-fields message and sends nothing.
    assertEquals(form.getString(R.string.all_fields_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(sent, StubServer.companies.size());

    ((EditText) form.findViewById(R.id.addyourcompany_name_et)).setText("Cafe Lanterna");
    form.findViewById(R.id.addyourcompany_send).performClick();
    Host.settle(app);
    Map<String, String> company = StubServer.companies.get(sent);
    assertEquals("Cafe Lanterna", company.get("name"));
    assertEquals("owner@lanterna.example", company.get("email"));
    // The form adds the app id 1679 itself.
    assertEquals("1679", company.get("app_id"));
    AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(form.getString(R.string.you_are_registered_check_your_email), shadowOf(thanks).getMessage().toString());
    // The form stays open behind the thanks dialog and finishes only after its positive button.
    assertFalse(form.isFinishing());
    thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.settle(app);
    assertTrue(form.isFinishing());
  }

  @Test
  public void aFormLeftWhileSendingShowsNoDialog() throws Exception {
    shadowOf(categories).clickMenuItem(R.id.categories_add);
    ActivityController<AddYourCompanyActivity> form = Robolectric.buildActivity(AddYourCompanyActivity.class,
        shadowOf(categories).getNextStartedActivity()).setup();
    ((EditText) form.get().findViewById(R.id.addyourcompany_edittext)).setText("owner@lanterna.example");
    ((EditText) form.get().findViewById(R.id.addyourcompany_name_et)).setText("Cafe Lanterna");
    Host.settle(app); // the request runs in place at the tap, its answer waits on the main looper
    form.get().findViewById(R.id.addyourcompany_send).performClick();
    // The screen is torn down while the answer still waits on the main looper.
    form.pause().stop().destroy();
    Host.settle(app);
    // The late answer finds the form destroyed and opens no dialog.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }
}
