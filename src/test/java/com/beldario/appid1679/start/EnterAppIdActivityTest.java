/*
 * Types an id into EnterAppIdActivity and presses its button. Checks that the id is saved under
 * APP_ID and that StartActivity is started with is_need_easymap_activity set.
 */
package com.beldario.appid1679.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Nothing in the app opens this screen (Settings.isUserCanChangeId is false), so it is opened directly.
@RunWith(RobolectricTestRunner.class)
public class EnterAppIdActivityTest {
  @Test
  public void savesTheIdAndGoesOnToTheStart() {
    EnterAppIdActivity screen = Robolectric.buildActivity(EnterAppIdActivity.class).setup().get();
    ((EditText) screen.findViewById(R.id.enter_app_id_editText)).setText("1680");
    screen.findViewById(R.id.enter_app_id_button).performClick();
    // Stored as the text typed, read back as a string.
    assertEquals("1680", new MyPreferencesManager(screen).loadStringPreferences("APP_ID"));
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("is_need_easymap_activity", false));
  }
}
