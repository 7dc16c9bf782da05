/*
 * Lets the user edit the name and description of a saved point. onCreate takes the point id from
 * the launching intent and fills both fields from UserTable. It then sets the Add button to write
 * the edited text back to that row and finish with RESULT_OK, and Cancel to finish with
 * RESULT_CANCELED. Both fields hide the soft keyboard on the Done action. Analytics events go
 * through one EasyTracker instance on load and on each button press.
 */
package com.beldario.appid1679.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1679.R;
import com.beldario.appid1679.database.DbManager;
import com.beldario.appid1679.database.UserTable;
import com.beldario.appid1679.helper.SubActivity;

import java.util.HashMap;

public class AddUserPointActivity extends SubActivity{
	/**
	 * Obtained in onCreate before either click listener is registered, so both listeners can use
	 * it without a null check.
	 */
	EasyTracker tracker;
	@Override
	public void setActionBarTitle() {
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_add_user_point);
		
		super.loadLeftMenu();
		tracker =
                EasyTracker.getInstance(this);
		tracker.send(
				MapBuilder.createEvent("favorites",
		                "edit point",
		                "load",
		                null).build());
		
		// The same id string selects the row to prefill here and, in the Add handler, the row to
		// update, so both steps act on one point.
		final String pointId = getIntent().getStringExtra("id");
		final EditText nameField = (EditText) findViewById(R.id.map_add_user_point_name_edittext);
		nameField.setOnEditorActionListener((new TextView.OnEditorActionListener() {
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Only the Done action is consumed; any other action returns false so the default
	            // editor handling still runs.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	                handled = true;
	            }
	            return handled;
	        }
	    }));
		final EditText descriptionField = (EditText) findViewById(R.id.map_add_user_point_description_edittext);
		descriptionField.setOnEditorActionListener((new TextView.OnEditorActionListener() {
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	                handled = true;
	            }
	            return handled;
	        }
	    }));
		
		Button add = (Button)findViewById(R.id.map_add_user_point_add);
		Button cancel = (Button)findViewById(R.id.map_add_user_point_cancel);
		UserTable userTable = new UserTable(this);
		// Only the name and description columns are requested, with the id bound to the "?"
		// placeholder.
		SparseArray<HashMap<String, String>> points = userTable.select(new String[] {"name","description"},
	    		 "id=?", new String[] {pointId});
		// The table is closed before the fields are filled; only the returned map is read
		// afterwards.
		userTable.closeDatabase();
		// With no matching row, the fields keep whatever text the layout gives them.
		if(points.size()>0){
			// SparseArray.get takes a key, not a position, so this reads the entry that select
			// stored under key 0.
			HashMap<String, String> pointInfo = points.get(0);
			nameField.setText(pointInfo.get("name"));
			descriptionField.setText(pointInfo.get("description"));
		}
		  

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				tracker.send(
						MapBuilder.createEvent("contact page",
				                "edit point button",
				                "press",
				                null).build());
				// A fresh UserTable is opened for each press and closed right after the update, so
				// no database handle outlives the click.
				DbManager userTable = new UserTable(AddUserPointActivity.this);
				ContentValues cv = new ContentValues();
				cv.put("name", nameField.getText().toString());
				cv.put("description", descriptionField.getText().toString());
				userTable.update(cv, "id=?", new String[] {pointId});
				userTable.closeDatabase();
				// The result is set before finish so the calling screen receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				tracker.send(
						MapBuilder.createEvent("contact page",
				                "cancel point button",
				                "press",
				                null).build());
				finish();
				
				
			}
		});
		
	}

}
