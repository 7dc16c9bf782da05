/*
 * Writes every point in the searcher's shared results list to the search table on a background
 * thread, then notifies either the activity or the searcher on the UI thread. saveResults inserts
 * one row per point inside a single transaction. onSaveDone picks which callback to run from the
 * flag given to the constructor.
 */
package com.beldario.appid1679.map_module.easymap;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1679.database.EasySearchTable;
import com.beldario.appid1679.map_module.MapPoint;

import java.util.Iterator;

class SaveTask extends AsyncTask
{
    /**
     * When true, the activity's onSearchSaved runs after saving; when false, the searcher's
     * onResultsSaved runs instead.
     */
    final boolean notifyDone;
    final EasyMapSearcher owner;

    protected Void saveResults(Void params[])
    {
        EasySearchTable table = new EasySearchTable(owner.activity);
        table.createTableIfNotExists();
        try
        {
            table.beginTransaction();
            MapPoint point;
            for (Iterator<MapPoint> iterator = owner.results.iterator(); iterator.hasNext();)
            {
                point = iterator.next();
                ContentValues values = new ContentValues();
                // Null text fields are stored as empty strings, so each row has every text column
                // filled.
                if (point.getName() != null)
                {
                    values.put("name", point.getName());
                } else
                {
                    values.put("name", "");
                }
                if (point.getAddress() != null)
                {
                    values.put("address", point.getAddress());
                } else
                {
                    values.put("address", "");
                }
                if (point.getServerId() != null)
                {
                    Log.d("EasyMapActivity", "");
                    values.put("server_id", point.getServerId());
                } else
                {
                    values.put("server_id", "");
                }
                // A coordinate of exactly 0.0 is stored as the integer 0 rather than a double: a
                // point with latitude 0.0 saves 0, while 52.5 saves 52.5.
                if (point.getLatitude() != 0.0D)
                {
                    values.put("latitude", Double.valueOf(point.getLatitude()));
                } else
                {
                    values.put("latitude", Integer.valueOf(0));
                }
                if (point.getLongitude() != 0.0D)
                {
                    values.put("longitude", Double.valueOf(point.getLongitude()));
                } else
                {
                    values.put("longitude", Integer.valueOf(0));
                }
                if (point.getMapId() != null)
                {
                    values.put("map_id", point.getMapId());
                } else
                {
                    values.put("map_id", "");
                }
                // The history flag is saved as well, so entries built by HistoryTask stay marked
                // as history.
                values.put("is_history", Boolean.valueOf(point.isHistory()));
                table.insert(values);
                values.clear();
            }

            // Reached only when every insert succeeded; if one throws, this step is skipped, and
            // the finally block still ends the open transaction.
            table.setTransactionSuccessful();
        }
        finally
        {
            if (table.inTransaction())
            {
                table.endTransaction();
            }
        }
        table.closeDatabase();
        return null;
    }

    protected void onSaveDone(Void result)
    {
        if (notifyDone)
        {
            owner.activity.onSearchSaved();
            return;
        } else
        {
            owner.onResultsSaved();
            return;
        }
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return saveResults((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        onSaveDone((Void)result);
    }

    SaveTask(EasyMapSearcher searcher, boolean notify)
    {
        owner = searcher;
        notifyDone = notify;
    }
}
