package com.beldario.appid1679.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1679.database.AddressVirtualTable;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.HashMap;

/**
 * Searches stored addresses for the query, appends the hits to owner.results and shows them.
 */
class AddressesTask extends AsyncTask
{
    final EasyMapSearcher owner;
    final String query;

    /**
     * Uses the virtual table's search when that table exists and the searcher's plain search
     * otherwise. The virtual table is closed either way.
     */
    protected SparseArray<HashMap<String, String>> loadAddresses(Void params[])
    {
        AddressVirtualTable addressvirtualtable = new AddressVirtualTable(owner.activity, owner.activity.mainDbFileName);
        SparseArray sparsearray;
        if (addressvirtualtable.isTableExistsWithoutCreating())
        {
            sparsearray = owner.searchAddressesVirtual(query, addressvirtualtable);
        } else
        {
            sparsearray = owner.searchAddresses(query);
        }
        addressvirtualtable.closeDatabase();
        return sparsearray;
    }

    protected void applyAddresses(SparseArray<HashMap<String, String>> sparsearray)
    {
        if (sparsearray != null && sparsearray.size() > 0)
        {
            for (int i = 0; i < sparsearray.size(); i++)
            {
                MapPoint mappoint = new MapPoint();
                HashMap hashmap = (HashMap)sparsearray.get(i);
                // A row whose name is missing or empty is labelled by its msa_address instead.
                if (hashmap.get("name") != null && !((String)hashmap.get("name")).equals(""))
                {
                    mappoint.setName((String)hashmap.get("name"));
                } else
                {
                    mappoint.setName((String)hashmap.get("msa_address"));
                }
                double d;
                // Malformed coordinates become 0.0, and rows are expected to carry both.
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
                mappoint.setAddress((String)hashmap.get("msa_address"));
                owner.results.add(mappoint);
            }

        }
        // Runs even when nothing matched, so an empty search still refreshes the list.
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
