/*
 * Builds a flight search request, signs it and starts a FlightsSearchTask with the result.
 * sendSearch collects the fields in TreeMaps, so each map runs in alphabetical key order. The
 * signature is the MD5 hex of the token and all values joined by colons in that order, with the
 * passenger and segment maps flattened in place. The signature is added last, and the whole map is
 * then copied into a JSON object for the task.
 */
package com.beldario.appid1679.flights;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.beldario.appid1679.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FlightSearchRequester {
    /**
     * Log tag, also handed to the search task.
     */
    final String tag = "FlightsHelper";
    Context context;

    /**
     * Sent as user_ip and fixed when the requester is built.
     */
    String userIp;

    public FlightSearchRequester(Context context, String userIp) {
        this.context = context;
        this.userIp = userIp;
    }

    /**
     * Returns the MD5 of the input as 32 lower-case hex digits. BigInteger drops leading zeros, so
     * a digest whose first byte is 0x0a prints only 31 digits; the loop pads it back to 32.
     */
    private String md5(String input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exc) {
            System.out.println("Exception while encrypting to md5");
            exc.printStackTrace();
        }
        digest.update(input.getBytes(), 0, input.length());

        String hex = new BigInteger(1, digest.digest()).toString(16);

        while (hex.length() < 32) hex = "0"+hex;

        return hex;
    }

    /**
     * When endDate is null the search is one-way with a single segment. Otherwise a second segment
     * is added with origin and destination swapped.
     */
    protected void sendSearch(final String origin, final String destination, String startDate, String endDate,
                              String trClass, String adults, String children, String infants, ProgressBar progressBar) {
        // Keys MUST be ordered alphabetically
        Map request = new TreeMap();
        request.put("marker", "YOUR_MARKER");
        request.put("host", "travelapp.example");
        request.put("user_ip", userIp);
        request.put("locale", Locale.getDefault().getLanguage());
        // The class text is compared with the localized economy label. A match sends "Y" and any
        // other text sends "C".
        if (trClass.equals(context.getResources().getString(R.string.economy))) request.put("trip_class", "Y");
        else request.put("trip_class", "C");

        Map passengers = new TreeMap();
        passengers.put("adults", adults);
        passengers.put("children", children);
        passengers.put("infants", infants);
        request.put("passengers", passengers);

        ArrayList segments = new ArrayList();
        Map segmentA = new TreeMap();
        segmentA.put("origin", origin);
        segmentA.put("destination", destination);
        segmentA.put("date", startDate);
        segments.add(segmentA);
        if (endDate!=null) {
            Map segmentB = new TreeMap();
            segmentB.put("origin", destination);
            segmentB.put("destination", origin);
            segmentB.put("date", endDate);
            segments.add(segmentB);
        }
        request.put("segments", segments);
        Log.d(tag, "request= "+request);


        // Collect the values for the signature in key order
        ArrayList<String> values = new ArrayList<>();

        // Top-level keys come out as host, locale, marker, passengers, segments, trip_class,
        // user_ip. Passengers add adults, children and infants, and each segment adds date,
        // destination and origin. A one-way search therefore signs
        // token:host:locale:marker:adults:children:infants:date:destination:origin:trip_class:user_ip.
        for (final Object entry : request.entrySet()) {
            if (((Map.Entry) entry).getKey().equals("passengers")) {
                for (Object pass : passengers.entrySet()) {
                    // Passenger and segment values are cast to String, so they must be strings.
                    values.add((String) ((Map.Entry) pass).getValue());
                }
            }
            else if (((Map.Entry) entry).getKey().equals("segments")) {
                for (int i=0; i < segments.size(); i++) {
                    for (Object seg : ((Map) segments.get(i)).entrySet()) {
                        values.add((String) ((Map.Entry) seg).getValue());
                    }
                }
            }
            else values.add(((Map.Entry) entry).getValue().toString());
        }
        // The signature string starts with the API token
        String signature = "";
        for (String value : values) {
            if (signature.equals("")) signature = "YOUR_API_TOKEN:"+value;
            else signature += ":" + value;
        }
        String signatureHash = md5(signature);
        Log.d(tag, "signatureFinish= "+signatureHash);
        // Put into the map only after hashing, so the signature is not part of its own input.
        request.put("signature", signatureHash);


        org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
        // putAll copies every entry, including the nested passenger map and the segment list.
        jsonObject.putAll(request);
        Log.d(tag, "jsonObject= "+jsonObject);

        // Run the search task
        FlightsSearchTask flightsSearchTask = new FlightsSearchTask(context, tag, jsonObject, progressBar);
        // The task is started here, and sendSearch returns without waiting for it.
        flightsSearchTask.execute();
    }
}
