/*
 * Searches the map list by name on a background thread and adds matches to the searcher's shared
 * results on the UI thread. searchMaps builds two LIKE patterns from the query. applyMapSearch
 * turns each row into a MapPoint that carries only the map id and name, then reports back through
 * onMapsFound.
 */
package com.beldario.appid1679.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.HashMap;

class MapSearchTask extends AsyncTask
{
    final EasyMapSearcher owner;
    final String query;

    protected SparseArray<HashMap<String, String>> searchMaps(Void params[])
    {
        String capitalised;
        SparseArray<HashMap<String, String>> noMaps;
        // Match both the capitalized and the original spelling
        if (!query.equals(""))
        {
            // For "paris" the patterns become "%Paris%" and "%paris%"; an empty query gives "%%"
            // twice, which matches every non-null name.
            capitalised = query.substring(0, 1).toUpperCase() + query.substring(1);
        } else
        {
            capitalised = "";
        }
        noMaps = new SparseArray<HashMap<String, String>>();
        MapList mapList = new MapList(owner.activity, owner.activity.mainDbFileName);
        SparseArray<HashMap<String, String>> found;
        if (mapList.isTableExists())
        {
            found = mapList.select(new String[] {
                "map_name", "map_id"
            }, "map_name LIKE ? OR map_name LIKE ?", new String[] {
                "%" + capitalised + "%", "%" + query + "%"
            }, null, null, null, "2");
        } else
        {
            // Without the table, an empty array is returned, so applyMapSearch adds nothing but
            // still reports completion.
            found = noMaps;
        }
        mapList.closeDatabase();
        return found;
    }

    protected void applyMapSearch(SparseArray<HashMap<String, String>> maps)
    {
        if (maps != null && maps.size() > 0)
        {
            for (int i = 0; i < maps.size(); i++)
            {
                MapPoint point = new MapPoint();
                HashMap<String, String> map = maps.get(i);
                point.setMapId(map.get("map_id"));
                point.setName(map.get("map_name"));
                owner.results.add(point);
            }

        }
        // Called whether or not anything matched, and with the original query.
        owner.onMapsFound(query);
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return searchMaps((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        applyMapSearch((SparseArray)result);
    }

    MapSearchTask(EasyMapSearcher searcher, String searchQuery)
    {
        owner = searcher;
        query = searchQuery;
    }
}
