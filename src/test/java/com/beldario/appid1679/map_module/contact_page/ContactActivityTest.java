/*
 * Drives ContactActivity under Robolectric. Each test opens it with a "url" and a "title" extra,
 * settles the app, and then reads the contact list or clicks the action-bar items. The map_id in
 * the url decides the outcome: map_id=2 gives four contacts, and map_id=99 leaves the list without
 * an adapter. A click is checked through the next started activity that the application's shadow
 * recorded.
 */
package com.beldario.appid1679.map_module.contact_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.map_module.MapActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
  /**
   * Set by Host.installContent before each test. Intents are built against it, and its shadow
   * collects the activities the screen starts.
   */
  Application app;

  @Before
  public void setUp() throws Exception {
    app = Host.installContent();
    Host.settle(app);
  }

  /** The screen as the menu's "Museum contacts" item opens it (IntentChooser "contact"). */
  ContactActivity open(String url) throws Exception {
    // setup() runs create, start and resume. The app is settled once more afterwards, before any
    // test reads the list.
    ContactActivity activity = Robolectric.buildActivity(ContactActivity.class,
        new Intent(app, ContactActivity.class).putExtra("url", url).putExtra("title", "Museum contacts")).setup().get();
    Host.settle(app);
    return activity;
  }

  @Test
  public void listsTheContactsOfItsUrlAndItsMenuOpensTheirMap() throws Exception {
    ContactActivity activity = open("http://guides.example/api/contacts?map_id=2");
    ListView list = activity.findViewById(R.id.contactlist_listview);
    assertEquals(4, list.getCount());
    // getView(0, null, list) builds the first row straight from the adapter, so no layout pass is
    // needed. text1 holds the name and text2 the address.
    android.view.View first = list.getAdapter().getView(0, null, list);
    assertEquals("Velmora City Museum", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
    assertEquals("Market Square 5", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

    activity.findViewById(R.id.map_action_show_map).performClick();
    // getNextStartedActivity removes and returns the oldest recorded start, which here is the one
    // the map item fired.
    Intent map = shadowOf(app).getNextStartedActivity();
    assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    // The map receives only the map_id taken from the contacts URL, so map_id=2 becomes "2".
    assertEquals("2", map.getStringExtra("url"));
  }

  @Test
  public void itsListItemOpensTheSameContacts() throws Exception {
    open("http://guides.example/api/contacts?map_id=2").findViewById(R.id.map_action_show_list).performClick();
    // The intent fired by the list item is fed into a new ContactActivity, so a count of four
    // shows that it carries the same url.
    ContactActivity again = Robolectric.buildActivity(ContactActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    Host.settle(app);
    assertEquals(4, ((ListView) again.findViewById(R.id.contactlist_listview)).getCount());
  }

  @Test
  public void aFailedDownloadListsNothingAndItsMapItemOpensNothing() throws Exception {
    ContactActivity activity = open("http://guides.example/api/contacts?map_id=99");
    // After the failed download the list has no adapter at all, not an empty one.
    assertNull(((ListView) activity.findViewById(R.id.contactlist_listview)).getAdapter());
    activity.findViewById(R.id.map_action_show_map).performClick();
    // Null means the map item recorded no start.
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
