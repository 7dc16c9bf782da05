/*
 * Collects a company name and an email, checks them, and posts them as a form to a contact
 * endpoint together with the app id and the device language. The send button runs areFieldsEmpty
 * and then isEmailValid, and only then sends an analytics event and calls sendContactRequest,
 * which starts a SendRequestTask. The task makes the HTTP call in doInBackground and passes the
 * Boolean to handleResult on the UI thread. handleResult shows either the registered dialog, whose
 * OK closes the screen, or the network error dialog.
 */
package com.beldario.appid1679.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.ColorsManager;
import com.beldario.appid1679.helper.Settings;
import com.beldario.appid1679.helper.SubActivity;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

/**
 * Provides form to sending AddYourCompany requests.
 */
public class AddYourCompanyActivity extends SubActivity {

    final String tag = "AddYourCompanyActivity";
    /**
     * Both fields are assigned in onCreate; the validation methods and sendContactRequest read
     * them, so they work only after onCreate has run.
     */
    EditText emailField;
    EditText nameField;

    /**
     * A static nested class with an explicit activity field rather than an implicit outer
     * reference. Name, email and app id are captured on the UI thread at construction, so the
     * background thread never reads the EditTexts.
     */
    private static class SendRequestTask extends AsyncTask<Void, Void, Boolean> {
        final AddYourCompanyActivity activity;
        final String name;
        final String email;
        final String appId;

        SendRequestTask(AddYourCompanyActivity activity, String name, String email, String appId) {
            this.activity = activity;
            this.name = name;
            this.email = email;
            this.appId = appId;
        }

        protected Boolean sendRequest(Void... params) {
            OkHttpClient client = new OkHttpClient();
            // Four form fields are sent; lang is the two-letter language of the default locale,
            // for example "en" on an English device.
            RequestBody form = new FormEncodingBuilder().add("name", name)
                    .add("email", email)
                    .add("app_id", appId)
                    .add("lang", Locale.getDefault().getLanguage())
                    .build();
            Request request = new Request.Builder().url("http://contact.example/contactUs/api/contactSender").post(form).build();
            try {
                Call call = client.newCall(request);
                // execute blocks until the response arrives, which is fine here only because
                // sendRequest runs inside doInBackground, off the UI thread.
                Response response = call.execute();
                Log.d("AddYourCompanyActivity", "response.message() = " + response.message());
                Log.d("AddYourCompanyActivity", "response.body() = " + response.body());
                // Closing the body releases the connection; isSuccessful checks only the status
                // code, so it can still be read after the close.
                response.body().close();
                // True only for a 2xx status; any other status gives false and so shows the
                // network error dialog.
                return response.isSuccessful();
            } catch (IOException e) {
                // Any IOException, such as a failed connection, is reported the same way as a bad
                // status.
                return false;
            }
        }

        /**
         * Called from onPostExecute on the UI thread, which is why dialogs can be shown directly. A
         * result that comes after the screen was left or destroyed shows none.
         */
        protected void handleResult(Boolean result) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (result) {
                activity.showRegisteredDialog();
            } else {
                activity.showNetworkError();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }
    }

    final void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.network_error));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The listener does nothing, so OK only dismisses the dialog and the form stays open with
        // its text.
        builder.show();
    }


    @Override
    public void setActionBarTitle() {

    }

    final void showRegisteredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.you_are_registered_check_your_email));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The screen closes only after the user acknowledges the success message.
                finish();
            }
        });
        builder.show();
    }

    final void sendContactRequest() {
        // The app id is read from Settings at send time, not stored on the activity.
        String appId = new Settings().getAppId(this);
        String name = nameField.getText().toString();
        String email = emailField.getText().toString();
        // Every valid press starts a separate task, so quick repeated presses send separate
        // requests.
        new SendRequestTask(this, name, email, appId).execute();
    }

    final boolean areFieldsEmpty() {
        // A field holding only spaces is not empty by this test.
        return emailField.getText().toString().equals("") || nameField.getText().toString().equals("");
    }

    final boolean isEmailValid() {
        // The only check is for an "@" character: "a@b" passes, while "ab.com" fails.
        return emailField.getText().toString().contains("@");
    }

    final void showAllFieldsRequired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.all_fields_required));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    final void showInvalidEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Invalid email");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and inserted at index 0 of mDrawer. This has to
        // happen before the findViewById calls below, which search the views already attached.
        View view = inflater.inflate(R.layout.addyourcompany, null, false);
        mDrawer.addView(view, 0);
        easyTracker.send(MapBuilder.createEvent("add your company",
                "loads counter", "loads", null).build());
        ColorsManager colorsManager = new ColorsManager(this);

        emailField = (EditText) findViewById(R.id.addyourcompany_edittext);
        nameField = (EditText) findViewById(R.id.addyourcompany_name_et);
        Button sendButton = (Button) findViewById(R.id.addyourcompany_send);
        sendButton.setBackgroundColor(colorsManager.getTitleColor());
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty check comes first, so an empty email field shows the all-fields
                // message, not the invalid-email one.
                if (areFieldsEmpty()) {
                    showAllFieldsRequired();
                } else if (!isEmailValid()) {
                    showInvalidEmailDialog();
                } else {
                    // The entered email is used as the label of the analytics event.
                    easyTracker.send(MapBuilder.createEvent("add your company",
                            "send press", emailField.getText().toString(), null).build());
                    sendContactRequest();
                }
            }
        });

    }
}
