/*
 * Lets a tourist pick a start date and an end date. Each pick is saved to preferences at once as a
 * "yyyy-MM-dd" string and shown on its button as day, short month name and year. On API 17 and
 * above each date button opens an AlertDialog wrapping a CalendarView; below that, a
 * DatePickerDialog is used. Both paths end in setStartDate or setEndDate, a save, and a button
 * refresh. The shared calendar field is rebuilt on each click, and the next button stores status 4
 * only for a valid, ordered pair of dates.
 */
package com.beldario.appid1679.start;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.content.DialogInterface;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.MyPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TouristWithDateActivity extends AppCompatActivity {
    MyPreferencesManager preferences;
    final String logTag = "TouristWithDateActivity";
    /**
     * Empty means not chosen yet. Both date fields are assigned only through setStartDate and
     * setEndDate, so a set value is always zero-padded yyyy-MM-dd.
     */
    String startDate = "";
    String endDate = "";
    /**
     * Shared by both date buttons and the next button. Each date click creates it again, and the
     * update methods write into it, so they rely on a click having created it first.
     */
    Calendar calendar;
    Button startDateButton;
    Button endDateButton;


    /**
     * Parses startDate into calendar and formats it for display with the default locale's short
     * month name.
     */
    final void updateStartDateButton() {
        setCalendarFromDate(startDate);
        String monthString = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        startDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + monthString + " " + calendar.get(Calendar.YEAR));
    }

    /**
     * monthOfYear is zero-based, as DatePicker and CalendarView deliver it, hence the +1. Example:
     * year y, month 2, day 5 gives month "3" padded to "03" and day "05", so startDate becomes y +
     * "-03-05".
     */
    final void setStartDate(int year, int monthOfYear, int dayOfMonth) {
        String month = String.valueOf(monthOfYear + 1);
        if (month.length() == 1)
            month = "0" + month;
        String day = String.valueOf(dayOfMonth);
        if (day.length() == 1)
            day = "0" + day;
        startDate = year + "-" + month + "-" + day;
    }

    /**
     * Same formatting as setStartDate but writes endDate. Both must keep one format, because the
     * next button parses them with a single pattern.
     */
    final void setEndDate(int year, int monthOfYear, int dayOfMonth) {
        String month = String.valueOf(monthOfYear + 1);
        if (month.length() == 1)
            month = "0" + month;
        String day = String.valueOf(dayOfMonth);
        if (day.length() == 1)
            day = "0" + day;
        endDate = year + "-" + month + "-" + day;
    }

    /**
     * An empty string leaves calendar unchanged, so it keeps the default the click set. On a parse
     * failure onInvalidDate runs and calendar also keeps its previous time.
     */
    final void setCalendarFromDate(String date) {
        if (!date.equals("")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                calendar.setTime(dateFormat.parse(date));
            } catch (ParseException e) {
                onInvalidDate();
            }
        }
    }

    /**
     * Same as updateStartDateButton but for endDate and its button.
     */
    final void updateEndDateButton() {
        setCalendarFromDate(endDate);
        String monthString = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        endDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + monthString + " " + calendar.get(Calendar.YEAR));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new MyPreferencesManager(this);
        setContentView(R.layout.tourist_with_date);

        //region -------------startDate--------------//
        startDateButton = (Button) findViewById(R.id.tourist_with_date_start_date);
        startDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh instance per click makes today the default when no start date is stored
                // yet.
                calendar = Calendar.getInstance();
                Log.d(logTag, "calendar =" + calendar.getTimeInMillis());
                // A stored start date replaces today, so the dialog reopens on the earlier pick.
                if (!startDate.equals("")) {
                    setCalendarFromDate(startDate);
                }

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Log.d(logTag, year + "-" + monthOfYear + "-" + dayOfMonth);
                        // Path for the pre-API-17 DatePickerDialog: the same format, save and
                        // display steps as the CalendarView path.
                        setStartDate(year, monthOfYear, dayOfMonth);
                        preferences.saveStringPreferences("tourist_with_date_start_date", startDate);
                        updateStartDateButton();
                    }
                };
                // API 17 and above get a CalendarView inside an AlertDialog; older versions fall
                // to the stock DatePickerDialog.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    FrameLayout calendarDialogFrameLayout = (FrameLayout) layoutInflater.inflate(R.layout.calendar_dialog, null, false);
                    final CalendarView calendarView = (CalendarView) calendarDialogFrameLayout.findViewById(R.id.calendar);
                    // Opens the view on the stored start date or on today.
                    calendarView.setDate(calendar.getTimeInMillis());
                    calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                        @Override
                        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                            // Each day tap is saved immediately, before OK, so dismissing the
                            // dialog without OK still keeps the tapped date.
                            setStartDate(year, month, dayOfMonth);
                            preferences.saveStringPreferences("tourist_with_date_start_date", startDate);
                            updateStartDateButton();
                        }
                    });
                    AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                    builder.setView(calendarDialogFrameLayout);
                    builder.setPositiveButton(getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK without any tap and with no stored date stores the
                            // preselected day from calendar. Accepting the default therefore also
                            // counts as a choice.
                            if (startDate.equals("")) {
                                setStartDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                preferences.saveStringPreferences("tourist_with_date_start_date", startDate);
                                updateStartDateButton();
                            }
                        }
                    });

                    builder.show();
                } else {
                    // calendar supplies the initial year, zero-based month and day, matching what
                    // the listener receives back.
                    DatePickerDialog dialog = new DatePickerDialog(TouristWithDateActivity.this, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            }
        });
        //endregion

        //region -------------endDate--------------//
        endDateButton = (Button) findViewById(R.id.tourist_with_date_end_date);
        endDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // End date defaults to one month after today when none is stored.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, 1);
                if (!endDate.equals("")) {
                    setCalendarFromDate(endDate);
                }

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setEndDate(year, monthOfYear, dayOfMonth);
                        preferences.saveStringPreferences("tourist_with_date_end_date", endDate);
                        updateEndDateButton();
                    }
                };
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    FrameLayout calendarDialogFrameLayout = (FrameLayout) layoutInflater.inflate(R.layout.calendar_dialog, null, false);
                    final CalendarView calendarView = (CalendarView) calendarDialogFrameLayout.findViewById(R.id.calendar);
                    // Opens the view on the stored end date or on today plus one month.
                    calendarView.setDate(calendar.getTimeInMillis());
                    calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                        @Override
                        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                            // Saved on each tap, as for the start date.
                            setEndDate(year, month, dayOfMonth);
                            preferences.saveStringPreferences("tourist_with_date_end_date", endDate);
                            updateEndDateButton();
                        }
                    });
                    AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                    builder.setView(calendarDialogFrameLayout);
                    builder.setPositiveButton(getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same rule as for the start date: OK with no prior choice stores the
                            // preselected day shown.
                            if (endDate.equals("")) {
                                setEndDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                preferences.saveStringPreferences("tourist_with_date_end_date", endDate);
                                updateEndDateButton();
                            }
                        }
                    });

                    builder.show();
                } else {
                    DatePickerDialog dialog = new DatePickerDialog(TouristWithDateActivity.this, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            }
        });
        //endregion

        //region -------------next -----------------//
        Button nextButton = (Button) findViewById(R.id.tourist_with_date_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: start date required, then end date required, then start not
                // after end. Each failure shows a dialog and returns, leaving the screen open.
                if (startDate != null && !startDate.equals("")) {
                    if (endDate != null && !endDate.equals("")) {
                        calendar = Calendar.getInstance();

                        final Calendar startCalendar = Calendar.getInstance();
                        // Both strings are parsed with the pattern that setStartDate and
                        // setEndDate write. A parse failure returns before anything is saved.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        try {
                            startCalendar.setTime(dateFormat.parse(startDate));
                        } catch (ParseException ignored) {
                            onInvalidDate();
                            return;
                        }

                        final Calendar endCalendar = Calendar.getInstance();
                        try {
                            endCalendar.setTime(dateFormat.parse(endDate));
                        } catch (ParseException ignored) {
                            onInvalidDate();
                            return;
                        }


                        // Equal dates pass, so a one-day stay is accepted; only a start strictly
                        // later than the end is rejected.
                        if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                            builder.setMessage("Invalid date!");
                            builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                            return;
                        }

                        // Overwrites the status chosen in TouristOrResidentActivity, and only
                        // after both dates pass validation.
                        preferences.saveIntPreferences("user_status_tourist_or_not", 4);
                        finish();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                        // The message is the field's label in quotes followed by the
                        // required-field text, both from resources.
                        builder.setMessage("\"" + getString(R.string.end_date) + "\" - " + getString(R.string.field_is_required));
                        builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                    builder.setMessage("\"" + getString(R.string.start_date) + "\" - " + getString(R.string.field_is_required));
                    builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }

            }
        });
        //endregion


        //region ---------------skip-----------------//
        TextView skipTextView = (TextView) findViewById(R.id.tourist_with_date_skip);
        // The label is taken from the layout and upper-cased at runtime using the default locale
        // rules.
        String upperString = skipTextView.getText().toString().toUpperCase();
        skipTextView.setText(upperString);

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching the status, so dates already saved by the pickers stay
                // in preferences.
                finish();
            }
        });
        //endregion
    }

    @Override
    public void onResume() {
        super.onResume();
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);
        // Reapplies the title colour and the date-selection title on each resume; older platforms
        // and a missing action bar are skipped.
        if (actionBar != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setTitle(getString(R.string.select_travel_dates));
        }
    }


    /**
     * Called when a stored date fails to parse. The next button returns right after it, while
     * setCalendarFromDate carries on with calendar unchanged.
     */
    final void onInvalidDate() {
    }


}
