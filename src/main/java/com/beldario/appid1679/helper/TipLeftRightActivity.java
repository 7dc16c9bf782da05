/*
 * Shows a one-off hint chosen by the tip_key extra and closes when its button is pressed. Key 0
 * shows the contact page hint and saves tip_contact_page as 1 on dismissal. Key 1 shows the map
 * hint but saves nothing. Any other key, including the -1 used when the extra is absent, shows
 * empty text.
 */
package com.beldario.appid1679.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1679.R;

public class TipLeftRightActivity extends Activity {

    public static final int CONTACT_PAGE = 0;
    MyPreferencesManager myPreferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_left_right);

        Intent intent = getIntent();
        final int tipKey = intent.getIntExtra("tip_key", -1);

        TextView textView = (TextView) findViewById(R.id.tip_left_right_text);
        String tipText = getTipText(tipKey);
        textView.setText(tipText);

        myPreferencesManager = new MyPreferencesManager(TipLeftRightActivity.this);

        Button button = (Button) findViewById(R.id.tip_left_right_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipKey == CONTACT_PAGE) {
                    myPreferencesManager.saveIntPreferences("tip_contact_page", 1);
                }
                finish();
            }
        });
    }

    /**
     * Unknown keys fall through the switch and return the empty string.
     */
    private String getTipText(int tipKey) {
        String tipText = "";

        switch (tipKey) {
            case CONTACT_PAGE:
                tipText = getString(R.string.tip_contact_page);
                break;
            case 1:
                tipText = getString(R.string.tip_map);
                break;
        }

        return tipText;
    }
}
