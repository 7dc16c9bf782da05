/*
 * Asks the user which invitation categories to receive and whether invitations are on, saves each
 * choice as a boolean preference, and schedules the next-day alarm. A normal launch shows the form
 * only until setup has been saved once; after that it forwards straight to the online map. A
 * launch with from_settings set always shows the form and returns to the caller on Next. The Next
 * button runs saveSettings, applyNotificationSettings and navigateNext in that order. Once setup
 * is done, loadSettings refills the form from the same keys.
 */
package com.beldario.appid1679.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.notifications.AlarmHelper;

public class NotificationSettingsActivity extends AppCompatActivity {

    final String logTag = "NotificationSettingsActivity";
    MyPreferencesManager preferences;
    /**
     * Read from the from_settings extra, false when absent. It decides both whether setup can be
     * skipped and where navigateNext goes.
     */
    boolean fromSettings = false;

    CheckBox carsCheckBox;
    CheckBox eventsCheckBox;
    CheckBox medicineCheckBox;
    CheckBox travelsCheckBox;
    CheckBox financeCheckBox;
    CheckBox animalsCheckBox;
    CheckBox cinemaCheckBox;
    CheckBox tourismCheckBox;
    CheckBox clothesCheckBox;
    CheckBox foodCheckBox;
    CheckBox beautyCheckBox;
    /**
     * Created in code only on API 11 and up, so it stays null on older devices, and every use
     * checks for null.
     */
    Switch invitationSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new MyPreferencesManager(this);

        fromSettings = getIntent().getBooleanExtra("from_settings", false);
        // After saveSettings has stored "is_invitation_set", a normal launch skips straight on
        // without inflating a layout and closes this screen. The checkbox fields stay null in that
        // branch, so saveSettings must only run from the Next button below.
        if (preferences.loadBooleanPreferences("is_invitation_set") && !fromSettings) {
            navigateNext();
            finish();

        } else {

            setContentView(R.layout.invitation_notification);

            Button nextButton = (Button) findViewById(R.id.invitation_next_button);
            ColorsManager cm = new ColorsManager(this);
            int invitationSettingsColor = cm.getTitleColor();
            // The Next button takes the title color from ColorsManager.
            nextButton.setBackgroundColor(invitationSettingsColor);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saving comes first, so is_invitation_set is stored before moving on. The
                    // alarm is scheduled whatever the switch and checkboxes say.
                    saveSettings();
                    applyNotificationSettings();
                    navigateNext();

                }
            });

            final LinearLayout checkboxesLayout = (LinearLayout) findViewById(R.id.invitation_notification_checkboxes);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                LinearLayout switchLayout = (LinearLayout) findViewById(R.id.invitation_for_switch);
                // The switch is set to checked before its listener is attached, so on first run it
                // has no yes/no text and the checkboxes stay visible.
                invitationSwitch = new Switch(this);
                invitationSwitch.setChecked(true);
                switchLayout.addView(invitationSwitch);
                // The switch shows or hides the category checkboxes
                invitationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            invitationSwitch.setText(getString(R.string.default_yes));
                            checkboxesLayout.setVisibility(View.VISIBLE);
                        } else {
                            invitationSwitch.setText(getString(R.string.default_no));
                            checkboxesLayout.setVisibility(View.GONE);
                        }

                    }
                });

            }

            carsCheckBox = (CheckBox) findViewById(R.id.invitation_cars);
            eventsCheckBox = (CheckBox) findViewById(R.id.invitation_events);
            medicineCheckBox = (CheckBox) findViewById(R.id.invitation_medicine);
            travelsCheckBox = (CheckBox) findViewById(R.id.invitation_travels);
            financeCheckBox = (CheckBox) findViewById(R.id.invitation_finance);
            animalsCheckBox = (CheckBox) findViewById(R.id.invitation_animals);
            cinemaCheckBox = (CheckBox) findViewById(R.id.invitation_cinema);
            tourismCheckBox = (CheckBox) findViewById(R.id.invitation_tourism);
            clothesCheckBox = (CheckBox) findViewById(R.id.invitation_clothes);
            foodCheckBox = (CheckBox) findViewById(R.id.invitation_food);
            beautyCheckBox = (CheckBox) findViewById(R.id.invitation_beauty);

            // loadSettings can change the switch after the listener exists. A stored false fires
            // the listener, which sets the text to no and hides the checkboxes. A stored true
            // changes nothing and leaves the text empty.
            loadSettings();
        }

    }

    /**
     * From settings, it closes this screen to return to the caller. Otherwise it opens
     * EasyMapActivity in online map mode; this method does not finish the activity, though
     * onCreate's skip path finishes it right after calling it.
     */
    final void navigateNext() {
        if (fromSettings) {
            finish();
        } else {
            Intent nextIntent = new Intent(this, EasyMapActivity.class);
            nextIntent.putExtra("map_trigger", "online_map");
            startActivity(nextIntent);
        }
    }

    /**
     * Needs the checkboxes found in onCreate's form branch. Each category goes to its own
     * invitation_ key. is_invitation_set is written last and marks setup as done.
     */
    final void saveSettings() {

        preferences.saveBooleanPreferences("invitation_cars", carsCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_events", eventsCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_medicine", medicineCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_travels", travelsCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_finance", financeCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_animals", animalsCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_cinema", cinemaCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_tourism", tourismCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_clothes", clothesCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_food", foodCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_beauty", beautyCheckBox.isChecked());

        if (invitationSwitch != null) {
            preferences.saveBooleanPreferences("invitation_switch", invitationSwitch.isChecked());
        }

        preferences.saveBooleanPreferences("is_invitation_set", true);

    }

    final void applyNotificationSettings() {

        // The next-day task is scheduled on every Next tap, without checking the stored choices.
        AlarmHelper alarmHelper = new AlarmHelper(this);
        alarmHelper.setNextDayTask();

    }

    /**
     * Fills the form only once setup has been saved. On first run the checkboxes keep their layout
     * defaults and the switch stays checked.
     */
    private void loadSettings() {

        boolean isInvitationDone = preferences.loadBooleanPreferences("is_invitation_set");
        if (isInvitationDone) {

            carsCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_cars"));
            eventsCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_events"));
            medicineCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_medicine"));
            travelsCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_travels"));
            financeCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_finance"));
            animalsCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_animals"));
            cinemaCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_cinema"));
            tourismCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_tourism"));
            clothesCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_clothes"));
            foodCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_food"));
            beautyCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_beauty"));
            if (invitationSwitch != null) {
                invitationSwitch.setChecked(preferences.loadBooleanPreferences("invitation_switch"));
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // On every resume the action bar background is set to the title color, but only on API 11
        // and up and only when an action bar exists.
        ActionBar actionBar = getSupportActionBar();
        ColorsManager cm = new ColorsManager(this);
        int color = cm.getTitleColor();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }
        }

    }

}
