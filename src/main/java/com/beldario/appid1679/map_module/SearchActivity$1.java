package com.beldario.appid1679.map_module;

import android.util.Log;
import android.view.View;

class SearchActivity$1
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        Log.d(activity.logTag, (new StringBuilder()).append("showList= ").append(activity.searchMode).toString());
        // Tapping the tab that is already active does nothing, so the same fragment is not placed
        // again; the log records the mode before the tap.
        if(!activity.searchMode.equals("POI"))
        {
            activity.searchMode = "POI";
            activity.replaceFragment();
        }
    }

    final SearchActivity activity;

    SearchActivity$1(SearchActivity searchactivity)
    {
        activity = searchactivity;
    }
}
