package com.beldario.appid1679.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1679.map_module.GeoAddress;
import com.beldario.appid1679.map_module.MapPoint;
import com.beldario.appid1679.network.address_search.BingResultParser;
import com.beldario.appid1679.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Parses a raw geocoder response in the background and appends the resulting points to
 * owner.results.
 */
class ParseAddressTask extends AsyncTask
{
    final String address;
    final EasyMapSearcher owner;
    final int source;

    /**
     * A null response yields null without parsing. A parser result that is null or empty also
     * yields null, so the caller adds nothing.
     */
    protected ArrayList<MapPoint> parseAddresses(Void params[])
    {
        ArrayList<MapPoint> points = null;
        if (address != null)
        {
            ArrayList arraylist;
            // Source 1 is Bing, anything else Yandex
            if (source == 1)
            {
                arraylist = (new BingResultParser()).parseBingAddress(address);
            } else
            {
                arraylist = (new YandexResultParser()).parseYandexAddress(address);
            }
            if (arraylist != null && arraylist.size() > 0)
            {
                points = new ArrayList<MapPoint>();
                GeoAddress geoaddress;
                MapPoint mappoint;
                for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); points.add(mappoint))
                {
                    geoaddress = (GeoAddress)iterator.next();
                    mappoint = new MapPoint();
                    Double value = geoaddress.getLatitude();
                    // Zero coordinates count as absent and are never set on the point.
                    if (value.doubleValue() != 0.0D)
                    {
                        mappoint.setLatitude(value.doubleValue());
                    }
                    value = geoaddress.getLongitude();
                    if (value.doubleValue() != 0.0D)
                    {
                        mappoint.setLongitude(value.doubleValue());
                    }
                    // The address also serves as the display name.
                    if (geoaddress.getAddress() != null)
                    {
                        mappoint.setAddress(geoaddress.getAddress());
                        mappoint.setName(geoaddress.getAddress());
                    }
                }

                // Reverses the parsed order, so a parser list of A, B, C is added as C, B, A.
                Collections.reverse(points);
            } else
            {
                Log.d("EasyMapActivity", "Parser is null");
                return null;
            }
        }
        return points;
    }

    protected void applyParsedAddresses(ArrayList<MapPoint> arraylist)
    {
        if (arraylist != null)
        {
            MapPoint mappoint;
            for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); owner.results.add(mappoint))
            {
                mappoint = (MapPoint)iterator.next();
            }

        }
        // Runs even for a null list, so the result view still updates after a failed parse.
        owner.showResults(false);
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return parseAddresses((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        applyParsedAddresses((ArrayList)result);
    }

    ParseAddressTask(EasyMapSearcher searcher, String response, int i)
    {
        owner = searcher;
        address = response;
        source = i;
    }
}
