/*
 * Gates MainActivity behind a code typed into a text field. A match starts MainActivity, and any
 * other input shows an error dialog.
 */
package com.beldario.appid1679.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1679.MainActivity;
import com.beldario.appid1679.R;

public class SecurityStartActivity extends Activity {
	final String tag = "SecurityStartActivity";
	EditText passwordInput;
	AlertDialog.Builder errorDialogBuilder;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// API 14 and up hide the bar before the layout is set, and API 11 hides it after. API 12
		// and 13 match neither check, so the bar stays visible there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().hide();
		}

		setContentView(R.layout.security_start);

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		}

		passwordInput = (EditText)findViewById(R.id.security_start_editText);
		errorDialogBuilder = new AlertDialog.Builder(this);

		Button enterButton = (Button)findViewById(R.id.security_start_button);
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exact match with no trimming, so a trailing space fails. This activity is not
				// finished, so Back returns to it.
				if (passwordInput.getText().toString().equals("5555")) {
					Intent intent = new Intent(SecurityStartActivity.this,
							MainActivity.class);
					startActivity(intent);
				} else {
					errorDialogBuilder.setMessage(getResources().getString(R.string.security_start_error_enter));
					// The listener is empty because AlertDialog dismisses itself when a button is
					// tapped, and each failure shows a new dialog from the reused builder.
					errorDialogBuilder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
					errorDialogBuilder.show();
				}
			}
		});
	}
}
