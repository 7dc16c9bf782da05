/*
 * Checks TouristWithDateActivity. The start and end buttons each open a dialog holding a
 * CalendarView. OK saves the chosen day as a yyyy-MM-dd preference and shows it on the button.
 * Next requires both dates, with the start not after the end, before it saves status 4 and
 * finishes the screen. A failed check shows a dialog and keeps the screen open.
 */
package com.beldario.appid1679.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.CalendarView;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TouristWithDateActivityTest {
  MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
  /**
   * A new instance per test method gives each test an untouched screen with no dates saved.
   */
  TouristWithDateActivity screen = Robolectric.buildActivity(TouristWithDateActivity.class).setup().get();

  /** Opens a date's calendar, taps the day (month 0-based) unless it is null, and presses OK. */
  void pick(int button, int[] day) {
    screen.findViewById(button).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    if (day != null) {
      CalendarView calendar = dialog.findViewById(R.id.calendar);
      // No click selects a day in a CalendarView, so reflection fetches the listener the dialog
      // set on the widget's internal delegate and calls it as the widget would.
      CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
      // The month is 0-based, as CalendarView reports it, so {2026, 6, 10} is 10 July 2026.
      tap.onSelectedDayChange(calendar, day[0], day[1], day[2]);
    }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling the main looper runs whatever the OK click posted before the test checks the results.
    shadowOf(Looper.getMainLooper()).idle();
  }

  String nextMessage() {
    screen.findViewById(R.id.tourist_with_date_next).performClick();
    // Returns the message of the dialog that Next just opened.
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void defaultDatesAreSavedAndNextMarksATripWithDates() {
    // Pressing OK without tapping keeps the defaults: today for the start and one month later for
    // the end, as checked below.
    pick(R.id.tourist_with_date_start_date, null);
    pick(R.id.tourist_with_date_end_date, null);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Calendar day = Calendar.getInstance();
    assertEquals(format.format(day.getTime()), prefs.loadStringPreferences("tourist_with_date_start_date"));
    day.add(Calendar.MONTH, 1);
    assertEquals(format.format(day.getTime()), prefs.loadStringPreferences("tourist_with_date_end_date"));
    // The button label is the day, the short month name and the year, such as "10 Jul 2026" in an
    // English locale.
    assertEquals(day.get(Calendar.DAY_OF_MONTH) + " " + day.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " "
        + day.get(Calendar.YEAR), ((Button) screen.findViewById(R.id.tourist_with_date_end_date)).getText().toString());

    screen.findViewById(R.id.tourist_with_date_next).performClick();
    assertEquals(4, prefs.loadIntPreferences("user_status_tourist_or_not"));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void nextNeedsBothDatesWithTheStartNotAfterTheEnd() {
    // Each missing-field message quotes the field's name and then adds " - " and the required
    // text.
    String required = "\" - " + screen.getString(R.string.field_is_required);
    assertEquals("\"" + screen.getString(R.string.start_date) + required, nextMessage());
    pick(R.id.tourist_with_date_start_date, new int[] {2026, 6, 10});
    assertEquals("\"" + screen.getString(R.string.end_date) + required, nextMessage());
    pick(R.id.tourist_with_date_end_date, new int[] {2026, 6, 9});
    // An end date before the start is still saved; only Next rejects it.
    assertEquals("2026-07-09", prefs.loadStringPreferences("tourist_with_date_end_date"));
    assertEquals("Invalid date!", nextMessage());
    assertFalse(screen.isFinishing());
    // The status stays 0 because it was never saved.
    assertEquals(0, prefs.loadIntPreferences("user_status_tourist_or_not"));

    // A start and end on the same day are accepted.
    pick(R.id.tourist_with_date_end_date, new int[] {2026, 6, 10});
    screen.findViewById(R.id.tourist_with_date_next).performClick();
    assertEquals(4, prefs.loadIntPreferences("user_status_tourist_or_not"));
  }
}
