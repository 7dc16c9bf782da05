package com.beldario.appid1679.map_module;

import android.widget.CompoundButton;

import com.beldario.appid1679.R;

class RoutingActivity$1
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // Checking foot unchecks car so only one mode is active. The car listener then sees an
        // unchecked button and does nothing, so the two never loop.
        if(compoundbutton.isChecked())
        {
            activity.carRadio.setChecked(false);
            activity.footRadio.setBackgroundColor(activity.getResources().getColor(R.color.Lavender));
            activity.carRadio.setBackgroundColor(activity.getResources().getColor(R.color.White));
        }
    }

    final RoutingActivity activity;

    RoutingActivity$1(RoutingActivity routingactivity)
    {
        activity = routingactivity;
    }
}
