/*
 * Reads the title_color resource as a colour int through the given context, e.g. for
 * MainActivity's buttons.
 */
package com.beldario.appid1679.helper;

import android.content.Context;

import com.beldario.appid1679.R;

public class ColorsManager {
    Context context;

    public ColorsManager(Context context) {
        this.context = context;
    }

    public int getTitleColor() {
        return context.getResources().getColor(R.color.title_color);
    }
}
