/*
 * Shows a one-screen tip chosen by the integer "tip_key" extra. When its button is pressed, it
 * records in preferences that the search or map tip was seen and then closes. getTipText picks the
 * text, and the same key decides which preference flag is written.
 */
package com.beldario.appid1679.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1679.R;

public class TipTabActivity extends Activity {
	public final static int SEARCH = 1;
	public final static int MAP = 2;

	MyPreferencesManager myPreferencesManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_three_tab);

		// A missing extra gives -1, which matches no case, so the text is empty and the button
		// writes no flag before closing.
		int key = getIntent().getIntExtra("tip_key", -1);
		TextView textView = (TextView) findViewById(R.id.tip_three_tab_text);
		textView.setText(getTipText(key));

		myPreferencesManager = new MyPreferencesManager(this);
		Button button = (Button) findViewById(R.id.tip_three_tab_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (key == MAP)
					myPreferencesManager.saveIntPreferences("tip_tab_key_map", 1);
				if (key == SEARCH)
					myPreferencesManager.saveIntPreferences("tip_tab_key_search", 1);
				finish();
			}
		});

	}

	private String getTipText(int key) {
		String tipText = "";
		switch (key) {
		case SEARCH:
			tipText = this.getString(R.string.tip_search);
			break;
		case MAP:
			tipText = this.getString(R.string.tip_map);
			break;
		}
		return tipText;
	}
}
