package com.beldario.appid1679.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1679.database.EasySearchHistoryTable;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.HashMap;

/**
 * Loads past searches, newest first by _id, and shows at most two of them as history entries.
 */
class HistoryTask extends AsyncTask
{
    final EasyMapSearcher owner;

    /**
     * Runs off the UI thread. Returns the history rows. If there are none and searchLevel is at
     * least 7, it returns map rows instead.
     */
    protected SparseArray<HashMap<String, String>> loadHistory(Void params[])
    {
        EasySearchHistoryTable table = new EasySearchHistoryTable(owner.activity);
        table.createTableIfNotExists();
        SparseArray<HashMap<String, String>> history = table.select(table.ALL_COLUMNS, "_id DESC");
        table.closeDatabase();
        // Without any search history, offer maps of types 4 and 19 instead
        if (history.size() == 0)
        {
            MapList maplist = new MapList(owner.activity, owner.activity.mainDbFileName);
            // Below level 7 the empty history is returned as it is.
            if (owner.searchLevel >= 7)
            {
                history = maplist.select(new String[] {
                    "map_id", "map_name"
                }, "type_id=? OR type_id=?", new String[] {
                    "4", "19"
                });
                // Map rows carry map_name but no name, so copying it into "name" lets applyHistory
                // read them like history rows.
                for (int i = 0; i < history.size(); i++)
                {
                    HashMap hashmap = (HashMap)history.get(i);
                    hashmap.put("name", (String)hashmap.get("map_name"));
                    history.append(i, hashmap);
                }

            }
            maplist.closeDatabase();
        }
        return history;
    }

    /**
     * Runs on the UI thread and replaces any results held. With a null or empty array the list
     * stays empty, but showResults still runs.
     */
    protected void applyHistory(SparseArray<HashMap<String, String>> sparsearray)
    {
        owner.results.clear();
        if (sparsearray != null && sparsearray.size() > 0)
        {
            int i;
            // Caps the display at two entries: 5 rows give 2, and 1 row gives 1.
            if (sparsearray.size() < 2)
            {
                i = sparsearray.size();
            } else
            {
                i = 2;
            }
            for (int j = 0; j < i; j++)
            {
                MapPoint mappoint = new MapPoint();
                // get(j) looks up by key, so rows must be keyed from 0 upward.
                HashMap hashmap = (HashMap)sparsearray.get(j);
                Log.d("EasyMapActivity", (new StringBuilder("item= ")).append(hashmap).toString());
                mappoint.setName((String)hashmap.get("name"));
                // A missing coordinate leaves its setter uncalled, and unparsable text becomes
                // 0.0.
                String s = (String)hashmap.get("latitude");
                double d;
                if (s != null)
                {
                    try
                    {
                        d = Double.parseDouble(s);
                    }
                    catch (NumberFormatException numberformatexception)
                    {
                        d = 0.0D;
                    }
                    mappoint.setLatitude(d);
                }
                if ((String)hashmap.get("longitude") != null)
                {
                    try
                    {
                        d = Double.parseDouble((String)hashmap.get("longitude"));
                    }
                    catch (NumberFormatException numberformatexception1)
                    {
                        d = 0.0D;
                    }
                    mappoint.setLongitude(d);
                }
                if (hashmap.get("server_id") != null)
                {
                    mappoint.setServerId((String)hashmap.get("server_id"));
                }
                if (hashmap.get("map_id") != null)
                {
                    mappoint.setMapId((String)hashmap.get("map_id"));
                }
                if (hashmap.get("address") != null)
                {
                    mappoint.setAddress((String)hashmap.get("address"));
                }
                // Flags each entry as history, so a later save stores is_history as true.
                mappoint.setHistory(true);
                owner.results.add(mappoint);
            }

        }
        owner.showResults(false);
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return loadHistory((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        applyHistory((SparseArray)result);
    }

    HistoryTask(EasyMapSearcher searcher)
    {
        owner = searcher;
    }
}
