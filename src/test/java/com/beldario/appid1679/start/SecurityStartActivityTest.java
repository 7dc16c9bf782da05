/*
 * Checks SecurityStartActivity: typing a code and pressing the button either opens MainActivity or
 * shows an error dialog and starts nothing.
 */
package com.beldario.appid1679.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.beldario.appid1679.MainActivity;
import com.beldario.appid1679.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Nothing in the app opens this screen (Settings.isSecurityStart is false), so it is opened directly.
@RunWith(RobolectricTestRunner.class)
public class SecurityStartActivityTest {
  /**
   * JUnit makes a new test instance for each test method, so every test gets a freshly set-up
   * screen.
   */
  SecurityStartActivity screen = Robolectric.buildActivity(SecurityStartActivity.class).setup().get();

  /**
   * Types the code into the field and presses the button, just as a user would.
   */
  void enter(String code) {
    ((EditText) screen.findViewById(R.id.security_start_editText)).setText(code);
    screen.findViewById(R.id.security_start_button).performClick();
  }

  @Test
  public void rightCodeOpensTheMainMenu() {
    enter("5555");
    assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void wrongCodeShowsTheErrorAndStays() {
    // Three digits instead of the accepted four are rejected.
    enter("555");
    assertEquals(screen.getString(R.string.security_start_error_enter), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    // Null means no activity was started, so the screen stays where it is.
    assertNull(shadowOf(screen).getNextStartedActivity());
  }
}
