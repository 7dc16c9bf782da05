/*
 * Looks up stored addresses that match a query on a background thread, then turns each row into a
 * MapPoint on the UI thread. doInBackground runs loadAddresses, which uses the searcher's
 * virtual-table search when that table already exists and its plain address search otherwise.
 * onPostExecute hands the rows to applyAddresses, which appends points to the searcher's shared
 * results list and asks it to redraw.
 */
package com.beldario.appid1679.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1679.database.AddressVirtualTable;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.HashMap;

class AddressesTask extends AsyncTask
{
    final EasyMapSearcher owner;
    final String query;

    /**
     * The virtual table is opened only to test whether it exists, and it is closed on both
     * branches, including when the plain search is used.
     */
    protected SparseArray<HashMap<String, String>> loadAddresses(Void params[])
    {
        AddressVirtualTable virtualTable = new AddressVirtualTable(owner.activity, owner.activity.mainDbFileName);
        SparseArray<HashMap<String, String>> rows;
        if (virtualTable.isTableExistsWithoutCreating())
        {
            rows = owner.searchAddressesVirtual(query, virtualTable);
        } else
        {
            rows = owner.searchAddresses(query);
        }
        virtualTable.closeDatabase();
        return rows;
    }

    protected void applyAddresses(SparseArray<HashMap<String, String>> rows)
    {
        if (rows != null && rows.size() > 0)
        {
            // rows.get(i) looks up by key rather than by position, so rows are expected under keys
            // 0 to size()-1.
            for (int i = 0; i < rows.size(); i++)
            {
                MapPoint point = new MapPoint();
                HashMap<String, String> row = rows.get(i);
                // An empty or missing name falls back to the address, so a row with name "" and
                // msa_address "Main St 5" is shown as "Main St 5".
                if (row.get("name") != null && !row.get("name").equals(""))
                {
                    point.setName(row.get("name"));
                } else
                {
                    point.setName(row.get("msa_address"));
                }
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
                point.setAddress(row.get("msa_address"));
                owner.results.add(point);
            }

        }
        // Results are appended without clearing the list, and the redraw happens even when no rows
        // were found.
        owner.showResults(false);
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return loadAddresses((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        applyAddresses((SparseArray)result);
    }

    AddressesTask(EasyMapSearcher searcher, String searchQuery)
    {
        owner = searcher;
        query = searchQuery;
    }
}
