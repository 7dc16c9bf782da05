/*
 * Orders string maps in ascending order by the number stored under one key. Values are read with
 * commas turned into dots. A missing or empty value counts as 0, and an unparsable one counts as
 * 1000000, so it sorts after most real values.
 */
package com.beldario.appid1679.flights;

import android.util.Log;

import java.util.Comparator;
import java.util.Map;

class MapValueComparator implements Comparator {
    final FlightsResultActivity activity;
    private final String key;

    public MapValueComparator(FlightsResultActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    /**
     * Example: "12,5" reads as 12.5 and "" as 0. "1,234.5" becomes "1.234.5", which fails to parse
     * and counts as 1000000. So "abc" sorts after "999" but before "2000000".
     */
    public int compareValues(Map<String, String> value1, Map<String, String> value2) {
        double value1_number = 0;
        String value1_text = value1.get(key);
        if (value1_text!=null && !value1_text.equals("")) {
            try {
                value1_text = value1_text.replace(",", ".");
                value1_number = Double.parseDouble(value1_text);
            }  catch (NumberFormatException e) {
                Log.d("FlightsResultActivity", "NumberFormatException MapComparator1= "+value1_text);
                value1_number = 1000000.0;
            }
        }
        double value2_number = 0;
        String value2_text = value2.get(key);
        if (value2_text!=null && !value2_text.equals("")) {
            try {
                value2_text = value2_text.replace(",", ".");
                value2_number = Double.parseDouble(value2_text);
            }  catch (NumberFormatException e) {
                Log.d("FlightsResultActivity", "NumberFormatException MapComparator2= "+value2_text);
                value2_number = 1000000.0;
            }
        }

        // Ascending
        if (value1_number > value2_number) return 1;
        else if (value1_number < value2_number) return -1;
        else return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The casts are unchecked, so an element that is not a Map makes them throw
        // ClassCastException.
        Map<String, String> value1 = (Map<String, String>)o1;
        Map<String, String> value2 = (Map<String, String>)o2;
        return compareValues(value1, value2);
    }
}
