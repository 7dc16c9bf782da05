/*
 * Loads recent searches for the search screen and turns up to two of them into history entries.
 * loadHistory runs on a background thread and reads the history table with the newest id first;
 * when that table is empty and the searcher's level is at least 7, it uses rows from the map list
 * instead. applyHistory runs on the UI thread, replaces the searcher's shared results with the
 * converted entries and asks it to redraw.
 */
package com.beldario.appid1679.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1679.database.EasySearchHistoryTable;
import com.beldario.appid1679.database.MapList;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.HashMap;

class HistoryTask extends AsyncTask
{
    final EasyMapSearcher owner;

    protected SparseArray<HashMap<String, String>> loadHistory(Void params[])
    {
        EasySearchHistoryTable table = new EasySearchHistoryTable(owner.activity);
        table.createTableIfNotExists();
        // Ordering by _id descending puts the highest id first, and applyHistory shows that row
        // first.
        SparseArray<HashMap<String, String>> history = table.select(table.ALL_COLUMNS, "_id DESC");
        table.closeDatabase();
        // Without any search history, offer maps of types 4 and 19 instead
        if (history.size() == 0)
        {
            MapList mapList = new MapList(owner.activity, owner.activity.mainDbFileName);
            // Below level 7 no fallback maps are read, and the empty history is returned
            // unchanged.
            if (owner.searchLevel >= 7)
            {
                history = mapList.select(new String[] {
                    "map_id", "map_name"
                }, "type_id=? OR type_id=?", new String[] {
                    "4", "19"
                });
                // Map rows carry map_name, but applyHistory reads name, so the value is copied
                // across; append with the same key i stores the same, already updated map again.
                for (int i = 0; i < history.size(); i++)
                {
                    HashMap<String, String> map = history.get(i);
                    map.put("name", map.get("map_name"));
                    history.append(i, map);
                }

            }
            mapList.closeDatabase();
        }
        return history;
    }

    protected void applyHistory(SparseArray<HashMap<String, String>> rows)
    {
        // Unlike the other search tasks, this clears the shared results first, so history replaces
        // whatever was listed.
        owner.results.clear();
        if (rows != null && rows.size() > 0)
        {
            int shownCount;
            // Caps the list at two entries: five rows show two, and one row shows one.
            if (rows.size() < 2)
            {
                shownCount = rows.size();
            } else
            {
                shownCount = 2;
            }
            for (int j = 0; j < shownCount; j++)
            {
                MapPoint point = new MapPoint();
                HashMap<String, String> row = rows.get(j);
                Log.d("EasyMapActivity", "item= " + row);
                point.setName(row.get("name"));
                String latitude = row.get("latitude");
                double coordinate;
                // Each field is set only when the row has it, because fallback map rows carry only
                // map_id and name; coordinates that can't be parsed become 0.0.
                if (latitude != null)
                {
                    try
                    {
                        coordinate = Double.parseDouble(latitude);
                    }
                    catch (NumberFormatException e)
                    {
                        coordinate = 0.0D;
                    }
                    point.setLatitude(coordinate);
                }
                if (row.get("longitude") != null)
                {
                    try
                    {
                        coordinate = Double.parseDouble(row.get("longitude"));
                    }
                    catch (NumberFormatException e)
                    {
                        coordinate = 0.0D;
                    }
                    point.setLongitude(coordinate);
                }
                if (row.get("server_id") != null)
                {
                    point.setServerId(row.get("server_id"));
                }
                if (row.get("map_id") != null)
                {
                    point.setMapId(row.get("map_id"));
                }
                if (row.get("address") != null)
                {
                    point.setAddress(row.get("address"));
                }
                point.setHistory(true);
                owner.results.add(point);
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
