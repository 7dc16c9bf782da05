/*
 * Turns the raw text of an online address lookup into MapPoints on a background thread and appends
 * them to the searcher's shared results on the UI thread. The engine code picks the Bing or Yandex
 * parser. Each parsed address becomes a point whose name and address are the same text, and the
 * list is reversed before it is returned. A null text, or a parser result that is null or empty,
 * yields null; applyParsedAddresses then adds nothing but still redraws.
 */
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

class ParseAddressTask extends AsyncTask
{
    /**
     * Holds the response text given to the constructor, not a single address.
     */
    final String address;
    final EasyMapSearcher owner;
    final int source;

    protected ArrayList<MapPoint> parseAddresses(Void params[])
    {
        ArrayList<MapPoint> points = null;
        if (address != null)
        {
            ArrayList<GeoAddress> addresses;
            // Source 1 is Bing, anything else Yandex
            if (source == 1)
            {
                addresses = (new BingResultParser()).parseBingAddress(address);
            } else
            {
                addresses = (new YandexResultParser()).parseYandexAddress(address);
            }
            if (addresses != null && addresses.size() > 0)
            {
                points = new ArrayList<MapPoint>();
                GeoAddress geoAddress;
                MapPoint point;
                for (Iterator<GeoAddress> iterator = addresses.iterator(); iterator.hasNext(); points.add(point))
                {
                    geoAddress = iterator.next();
                    point = new MapPoint();
                    Double value = geoAddress.getLatitude();
                    // Zero is treated as absent, so a 0.0 coordinate is left unset on the point.
                    if (value.doubleValue() != 0.0D)
                    {
                        point.setLatitude(value.doubleValue());
                    }
                    value = geoAddress.getLongitude();
                    if (value.doubleValue() != 0.0D)
                    {
                        point.setLongitude(value.doubleValue());
                    }
                    if (geoAddress.getAddress() != null)
                    {
                        point.setAddress(geoAddress.getAddress());
                        point.setName(geoAddress.getAddress());
                    }
                }

                // Reversing puts the parser's last address first: parsed A, B, C are added as C,
                // B, A.
                Collections.reverse(points);
            } else
            {
                Log.d("EasyMapActivity", "Parser is null");
                return null;
            }
        }
        return points;
    }

    protected void applyParsedAddresses(ArrayList<MapPoint> points)
    {
        if (points != null)
        {
            MapPoint point;
            // The add sits in the loop's update clause, so each point is added after the body
            // fetches it.
            for (Iterator<MapPoint> iterator = points.iterator(); iterator.hasNext(); owner.results.add(point))
            {
                point = iterator.next();
            }

        }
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

    ParseAddressTask(EasyMapSearcher searcher, String response, int engine)
    {
        owner = searcher;
        address = response;
        source = engine;
    }
}
