/*
 * Groups the views of one invitation row. InvitationAdapter.getView makes a new one per bind,
 * fills it by view id and captures it in click listeners.
 */
package com.beldario.appid1679.invitation;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemViewHolder {

    TextView titleText;
    TextView nameText;
    TextView typeText;
    ImageView image;
    ImageView iconImage;
    LinearLayout enlargeButton;
    TextView codeText;

    LinearLayout phoneButton;
    LinearLayout saveButton;
    ImageView saveIcon;
    LinearLayout siteButton;
    LinearLayout aboutButton;
    LinearLayout aboutTopButton;
}
