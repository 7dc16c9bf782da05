package com.beldario.appid1679.map_module;

import android.view.View;

class SearchActivity$2
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        // Only a switch to a different mode rebuilds the container and the tab colors.
        if(!activity.searchMode.equals("address"))
        {
            activity.searchMode = "address";
            activity.replaceFragment();
        }
    }

    final SearchActivity activity;

    SearchActivity$2(SearchActivity searchactivity)
    {
        activity = searchactivity;
    }
}
