/*
 * Binds one search result's fields to a clickable view. The six strings are captured when the
 * listener is built and passed unchanged, with the coordinates still as text, to the searcher's
 * selectResult on each click.
 */
package com.beldario.appid1679.map_module.easymap;

import android.view.View;

class ResultClickListener
    implements android.view.View.OnClickListener
{

    final String address;
    final String latitude;
    final String longitude;
    final String mapId;
    final EasyMapSearcher owner;
    final String serverId;
    final String title;

    @Override
    public void onClick(View view)
    {
        owner.selectResult(title, address, serverId, mapId, latitude, longitude);
    }

    ResultClickListener(EasyMapSearcher searcher, String title, String address, String serverId, String mapId, String latitude, 
            String longitude)
    {
        owner = searcher;
        this.title = title;
        this.address = address;
        this.serverId = serverId;
        this.mapId = mapId;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
