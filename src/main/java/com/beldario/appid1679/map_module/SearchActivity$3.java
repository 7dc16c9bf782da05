package com.beldario.appid1679.map_module;

import android.view.View;

class SearchActivity$3
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        // Tapping the coordinates tab while it is already active leaves everything unchanged.
        if(!activity.searchMode.equals("coordinates"))
        {
            activity.searchMode = "coordinates";
            activity.replaceFragment();
        }
    }

    final SearchActivity activity;

    SearchActivity$3(SearchActivity searchactivity)
    {
        activity = searchactivity;
    }
}
