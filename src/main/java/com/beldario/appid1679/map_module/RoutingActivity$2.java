package com.beldario.appid1679.map_module;

import android.widget.CompoundButton;

import com.beldario.appid1679.R;

class RoutingActivity$2
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // Mirror of the foot listener: checking car unchecks foot, whose listener ignores the
        // unchecked state, and the highlight colors swap.
        if(compoundbutton.isChecked())
        {
            activity.footRadio.setChecked(false);
            activity.carRadio.setBackgroundColor(activity.getResources().getColor(R.color.Lavender));
            activity.footRadio.setBackgroundColor(activity.getResources().getColor(R.color.White));
        }
    }

    final RoutingActivity activity;

    RoutingActivity$2(RoutingActivity routingactivity)
    {
        activity = routingactivity;
    }
}
