/*
 * Lets the user type an app id, stores it under the APP_ID preference and opens StartActivity,
 * asking it to continue to the map. MainStart sends the user here when Settings allows the id to
 * be changed.
 */
package com.beldario.appid1679.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;

public class EnterAppIdActivity extends Activity {

  EditText appIdEditText;
  AlertDialog.Builder dialogBuilder;
  final String logTag = "EnterAppIdActivity";

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The action bar is hidden before setContentView on Ice Cream Sandwich and later, and after it
    // on Honeycomb exactly. Earlier versions have no action bar, so getActionBar is never called
    // there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      getActionBar().hide();
    }
    setContentView(R.layout.enter_app_id);
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
      getActionBar().hide();
    }
    appIdEditText = (EditText)findViewById(R.id.enter_app_id_editText);
    dialogBuilder = new AlertDialog.Builder(this);

    Button enterButton = (Button)findViewById(R.id.enter_app_id_button);
    enterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MyPreferencesManager preferencesManager = new MyPreferencesManager(EnterAppIdActivity.this);
        preferencesManager.saveStringPreferences("APP_ID", appIdEditText.getText().toString());
        Intent intent = new Intent(EnterAppIdActivity.this, StartActivity.class);
        intent.putExtra("is_need_easymap_activity", true);
        startActivity(intent);
      }
    });
  }
}
