/*
 * Shows one route hint chosen by the tip_key extra and finishes when its button is pressed. Each
 * of the three keys has its own text and its own preference flag, saved as 1 on dismissal: the
 * generate flag for 0, the add point flag for 1 and the draw offline flag for 2.
 */
package com.beldario.appid1679.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1679.R;

public class TipRightCornerActivity extends Activity {

    public static final int GENERATE_NEW_ROUTE = 0;
    public static final int ADD_POINT_FROM_FAVORITE = 1;
    public static final int SHOW_LINES_BTW_POINTS = 2;

    MyPreferencesManager myPreferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_right_coner);

        Intent intent = getIntent();
        // A missing extra gives -1, which matches no key, so the text is empty and no flag is
        // saved.
        final int tipKey = intent.getIntExtra("tip_key", -1);

        TextView textView = (TextView) findViewById(R.id.tip_right_coner_text);
        String tipText = getTipText(tipKey);
        textView.setText(tipText);

        myPreferencesManager = new MyPreferencesManager(TipRightCornerActivity.this);

        Button button = (Button) findViewById(R.id.tip_right_coner_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are separate ifs, but tipKey matches at most one, so at most one flag
                // is written.
                if (tipKey == GENERATE_NEW_ROUTE) {
                    myPreferencesManager.saveIntPreferences("tip_routes_key_generate", 1);
                }
                if (tipKey == ADD_POINT_FROM_FAVORITE) {
                    myPreferencesManager.saveIntPreferences("tip_routes_key_add_point", 1);
                }
                if (tipKey == SHOW_LINES_BTW_POINTS) {
                    myPreferencesManager.saveIntPreferences("tip_routes_draw_offline", 1);
                }

                finish();
            }
        });
    }

    /**
     * Returns the hint for keys 0 to 2 and an empty string for any other key.
     */
    private String getTipText(int tipKey) {
        String tipText = "";

        switch (tipKey) {
            case GENERATE_NEW_ROUTE:
                tipText = getString(R.string.generate_new_route);
                break;
            case ADD_POINT_FROM_FAVORITE:
                tipText = getString(R.string.add_point_from_favorite);
                break;
            case SHOW_LINES_BTW_POINTS:
                tipText = getString(R.string.show_route_between_points);
                break;
        }

        return tipText;
    }
}
