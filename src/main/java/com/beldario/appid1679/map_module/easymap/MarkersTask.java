/*
 * Finds markers that match a query on a background thread and appends them to the searcher's
 * shared results on the UI thread. When the virtual marker table exists, loadMarkers picks one of
 * two locale-dependent searches on the searcher; otherwise it searches the plain markers table.
 * applyMarkers turns each row into a MapPoint and then calls onMarkersFound.
 */
package com.beldario.appid1679.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.MarkersVirtualTable;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.HashMap;
import java.util.Locale;

class MarkersTask extends AsyncTask
{
    final EasyMapSearcher owner;
    final String query;

    protected SparseArray<HashMap<String, String>> loadMarkers(Void params[])
    {
        MarkersVirtualTable virtualTable = new MarkersVirtualTable(owner.activity, owner.activity.mainDbFileName);
        SparseArray<HashMap<String, String>> rows;
        if (virtualTable.isTableExistsWithoutCreating())
        {
            // English, German, Spanish, French, Portuguese and Italian use their own search
            String language = Locale.getDefault().getLanguage();
            if (!language.equals("en") && !language.equals("de") && !language.equals("es") && !language.equals("fr") && !language.equals("pt") && !language.equals("it"))
            {
                rows = owner.searchMarkersOtherLanguages(query, virtualTable);
            } else
            {
                rows = owner.searchMarkers(query, virtualTable);
            }
        } else
        {
            // The plain table is closed here, inside its branch; the virtual table, opened only
            // for the existence check, is closed below on both paths.
            MarkersTable markersTable = new MarkersTable(owner.activity, owner.activity.mainDbFileName);
            rows = owner.searchMarkersTable(query, markersTable);
            markersTable.closeDatabase();
        }
        virtualTable.closeDatabase();
        return rows;
    }

    protected void applyMarkers(SparseArray<HashMap<String, String>> rows)
    {
        if (rows != null && rows.size() > 0)
        {
            for (int i = 0; i < rows.size(); i++)
            {
                MapPoint point = new MapPoint();
                HashMap<String, String> row = rows.get(i);
                // Unlike address results, these points carry no address; a latitude or longitude
                // that can't be parsed, such as "n/a", becomes 0.0.
                point.setName(row.get("name"));
                double coordinate;
                try
                {
                    coordinate = Double.parseDouble(row.get("latitude"));
                }
                catch (NumberFormatException e)
                {
                    coordinate = 0.0D;
                }
                point.setLatitude(coordinate);
                try
                {
                    coordinate = Double.parseDouble(row.get("longitude"));
                }
                catch (NumberFormatException e)
                {
                    coordinate = 0.0D;
                }
                point.setLongitude(coordinate);
                point.setServerId(row.get("server_id"));
                owner.results.add(point);
            }

        }
        // Reached even when no rows came back, so the caller always learns that the search has
        // finished.
        owner.onMarkersFound(query);
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return loadMarkers((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        applyMarkers((SparseArray)result);
    }

    MarkersTask(EasyMapSearcher searcher, String searchQuery)
    {
        owner = searcher;
        query = searchQuery;
    }
}
