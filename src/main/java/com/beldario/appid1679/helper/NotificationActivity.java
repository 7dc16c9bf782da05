/*
 * An activity that finishes during onCreate, so launching it shows no screen of its own.
 */
package com.beldario.appid1679.helper;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
