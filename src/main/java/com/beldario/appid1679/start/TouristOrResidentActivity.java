/*
 * Asks the user whether they are a tourist, a resident or neither, and stores the answer together
 * with a matching set of invitation topic switches. Each button first writes its own topic set. It
 * then calls onStatusChosen, which saves the status code 1, 2 or 3, marks invitations as set and
 * switched on, asks AlarmHelper for a next-day task and closes the screen. A tourist with no saved
 * start date is then sent on to TouristWithDateActivity.
 */
package com.beldario.appid1679.start;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.notifications.AlarmHelper;

public class TouristOrResidentActivity extends AppCompatActivity {
    MyPreferencesManager preferences;
    /**
     * Set only by the tourist button and read by openTouristDatesIfNeeded; the screen finishes
     * right after, so it is never reset.
     */
    boolean touristSelected = false;

    final String logTag = "TouristOrResident";


    /**
     * Tourist set: events, travels, tourism and food on, the other seven topics off.
     */
    final void setDefaultInvitations() {
        preferences.saveBooleanPreferences("invitation_cars", false);
        preferences.saveBooleanPreferences("invitation_events", true);
        preferences.saveBooleanPreferences("invitation_medicine", false);
        preferences.saveBooleanPreferences("invitation_travels", true);
        preferences.saveBooleanPreferences("invitation_finance", false);
        preferences.saveBooleanPreferences("invitation_animals", false);
        preferences.saveBooleanPreferences("invitation_cinema", false);
        preferences.saveBooleanPreferences("invitation_tourism", true);
        preferences.saveBooleanPreferences("invitation_clothes", false);
        preferences.saveBooleanPreferences("invitation_food", true);
        preferences.saveBooleanPreferences("invitation_beauty", false);
    }


    /**
     * Callers must write the topic switches before calling this, because it only records the
     * status and the two flags. finish() only marks the activity to close, so starting the dates
     * screen after it still works.
     */
    final void onStatusChosen(int status) {
        preferences.saveIntPreferences("user_status_tourist_or_not", status);
        preferences.saveBooleanPreferences("is_invitation_set", true);
        preferences.saveBooleanPreferences("invitation_switch", true);

        showInvitationNotification();
        finish();
        openTouristDatesIfNeeded();
    }


    /**
     * Used for the third button, status 3: all eleven topics on.
     */
    final void enableAllInvitations() {
        preferences.saveBooleanPreferences("invitation_cars", true);
        preferences.saveBooleanPreferences("invitation_events", true);
        preferences.saveBooleanPreferences("invitation_medicine", true);
        preferences.saveBooleanPreferences("invitation_travels", true);
        preferences.saveBooleanPreferences("invitation_finance", true);
        preferences.saveBooleanPreferences("invitation_animals", true);
        preferences.saveBooleanPreferences("invitation_cinema", true);
        preferences.saveBooleanPreferences("invitation_tourism", true);
        preferences.saveBooleanPreferences("invitation_clothes", true);
        preferences.saveBooleanPreferences("invitation_food", true);
        preferences.saveBooleanPreferences("invitation_beauty", true);
    }

    /**
     * Used for the resident button, status 2: every topic on except tourism.
     */
    final void enableInvitationsExceptTourism() {
        preferences.saveBooleanPreferences("invitation_cars", true);
        preferences.saveBooleanPreferences("invitation_events", true);
        preferences.saveBooleanPreferences("invitation_medicine", true);
        preferences.saveBooleanPreferences("invitation_travels", true);
        preferences.saveBooleanPreferences("invitation_finance", true);
        preferences.saveBooleanPreferences("invitation_animals", true);
        preferences.saveBooleanPreferences("invitation_cinema", true);
        preferences.saveBooleanPreferences("invitation_tourism", false);
        preferences.saveBooleanPreferences("invitation_clothes", true);
        preferences.saveBooleanPreferences("invitation_food", true);
        preferences.saveBooleanPreferences("invitation_beauty", true);
    }

    private void openTouristDatesIfNeeded() {
        // The dates screen opens only for a tourist whose stored start date is the empty string. A
        // tourist who already picked a start date skips it.
        if(preferences.loadStringPreferences("tourist_with_date_start_date").equals("")&&touristSelected) {
            Intent intent = new Intent(this, TouristWithDateActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Despite its name, this shows nothing now; it only schedules AlarmHelper's next-day task.
     */
    private void showInvitationNotification() {
        AlarmHelper alarmHelper = new AlarmHelper(this);
        alarmHelper.setNextDayTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new MyPreferencesManager(this);

        setContentView(R.layout.tourist_or_not);

        Button button = (Button) findViewById(R.id.tourist_or_not_tourist_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before onStatusChosen, which reads it when deciding whether to open
                // the dates screen.
                touristSelected=true;
                setDefaultInvitations();
                onStatusChosen(1);
            }
        });

        button = (Button) findViewById(R.id.tourist_or_not_tourist_resident_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableInvitationsExceptTourism();
                onStatusChosen(2);
            }
        });

        button = (Button) findViewById(R.id.tourist_or_not_tourist_other_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableAllInvitations();
                onStatusChosen(3);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);
        // Done in onResume, so the title colour from ColorsManager and the title text are applied
        // again each time the screen comes back. Older platforms and a missing action bar are
        // skipped.
        if (actionBar != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setTitle(getString(R.string.how_are_you));
        }
    }
}
