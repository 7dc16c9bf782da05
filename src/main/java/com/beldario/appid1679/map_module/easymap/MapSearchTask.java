package com.beldario.appid1679.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.HashMap;

/**
 * Looks up maps whose name contains the query and appends them to owner.results without clearing
 * earlier entries.
 */
class MapSearchTask extends AsyncTask
{
    final EasyMapSearcher owner;
    final String query;

    protected SparseArray<HashMap<String, String>> searchMaps(Void params[])
    {
        String s;
        SparseArray sparsearray;
        // Match both the capitalized and the original spelling
        if (!query.equals(""))
        {
            // For "paris" the patterns are %Paris% and %paris%. An empty query gives %% for both,
            // which matches every name.
            s = (new StringBuilder(String.valueOf(query.substring(0, 1).toUpperCase()))).append(query.substring(1)).toString();
        } else
        {
            s = "";
        }
        sparsearray = new SparseArray();
        MapList maplist = new MapList(owner.activity, owner.activity.mainDbFileName);
        SparseArray found;
        if (maplist.isTableExists())
        {
            found = maplist.select(new String[] {
                "map_name", "map_id"
            }, "map_name LIKE ? OR map_name LIKE ?", new String[] {
                (new StringBuilder("%")).append(s).append("%").toString(), (new StringBuilder("%")).append(query).append("%").toString()
            }, null, null, null, "2");
        } else
        {
            // Without the table an empty array is returned, so nothing is added but onMapsFound
            // still runs.
            found = sparsearray;
        }
        maplist.closeDatabase();
        return found;
    }

    /**
     * Appends instead of replacing, so results from earlier steps are kept.
     */
    protected void applyMapSearch(SparseArray<HashMap<String, String>> sparsearray)
    {
        if (sparsearray != null && sparsearray.size() > 0)
        {
            for (int i = 0; i < sparsearray.size(); i++)
            {
                MapPoint mappoint = new MapPoint();
                HashMap hashmap = (HashMap)sparsearray.get(i);
                mappoint.setMapId((String)hashmap.get("map_id"));
                mappoint.setName((String)hashmap.get("map_name"));
                owner.results.add(mappoint);
            }

        }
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
