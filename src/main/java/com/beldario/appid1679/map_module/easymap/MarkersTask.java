package com.beldario.appid1679.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1679.database.MarkersTable;
import com.beldario.appid1679.database.MarkersVirtualTable;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.HashMap;
import java.util.Locale;

/**
 * Searches markers for the query, appends the hits to owner.results, then calls onMarkersFound.
 */
class MarkersTask extends AsyncTask
{
    final EasyMapSearcher owner;
    final String query;

    /**
     * Uses the virtual table when it already exists and the plain markers table otherwise.
     */
    protected SparseArray<HashMap<String, String>> loadMarkers(Void params[])
    {
        MarkersVirtualTable markersvirtualtable = new MarkersVirtualTable(owner.activity, owner.activity.mainDbFileName);
        SparseArray sparsearray;
        if (markersvirtualtable.isTableExistsWithoutCreating())
        {
            // English, German, Spanish, French, Portuguese and Italian use their own search
            String s = Locale.getDefault().getLanguage();
            // Any other language code, including an empty one, goes to
            // searchMarkersOtherLanguages.
            if (!s.equals("en") && !s.equals("de") && !s.equals("es") && !s.equals("fr") && !s.equals("pt") && !s.equals("it"))
            {
                sparsearray = owner.searchMarkersOtherLanguages(query, markersvirtualtable);
            } else
            {
                sparsearray = owner.searchMarkers(query, markersvirtualtable);
            }
        } else
        {
            MarkersTable markerstable = new MarkersTable(owner.activity, owner.activity.mainDbFileName);
            sparsearray = owner.searchMarkersTable(query, markerstable);
            markerstable.closeDatabase();
        }
        // The virtual table is closed on both paths, even when the plain table answered the query.
        markersvirtualtable.closeDatabase();
        return sparsearray;
    }

    /**
     * Does not clear results, so markers are added after whatever is already held.
     */
    protected void applyMarkers(SparseArray<HashMap<String, String>> sparsearray)
    {
        if (sparsearray != null && sparsearray.size() > 0)
        {
            for (int i = 0; i < sparsearray.size(); i++)
            {
                MapPoint mappoint = new MapPoint();
                HashMap hashmap = (HashMap)sparsearray.get(i);
                mappoint.setName((String)hashmap.get("name"));
                double d;
                // Malformed numbers become 0.0, and rows are expected to include both coordinates.
                try
                {
                    d = Double.parseDouble((String)hashmap.get("latitude"));
                }
                catch (NumberFormatException numberformatexception)
                {
                    d = 0.0D;
                }
                mappoint.setLatitude(d);
                try
                {
                    d = Double.parseDouble((String)hashmap.get("longitude"));
                }
                catch (NumberFormatException numberformatexception1)
                {
                    d = 0.0D;
                }
                mappoint.setLongitude(d);
                mappoint.setServerId((String)hashmap.get("server_id"));
                owner.results.add(mappoint);
            }

        }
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
