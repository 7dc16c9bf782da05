/*
 * Retrofit converter that reads a response body into a String, plus a one-argument variant and a
 * static helper that both use. Both body methods funnel into fromStream, which reads line by line
 * and rejoins the lines; they differ only in failure handling, one wrapping IOException in
 * ConversionException, the other returning null.
 */
package com.beldario.appid1679.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {
    static final String LOG_TAG = "StringConverter";

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {

        String text = null;
        try {
            // The type argument is ignored, so every body converts to a String, and read errors
            // surface as ConversionException as the Converter contract expects.
            text = fromStream(body.in());
        } catch (IOException e) {
            throw new ConversionException(e);
        }

        return text;
    }

    @Override
    public TypedOutput toBody(Object object) {
        return null;
    }

    /**
     * Unlike the Converter method, a read failure here gives null instead of an exception.
     */
    public String fromBody(TypedInput typedInput) {
        String text = null;

        try {
            Log.d(LOG_TAG, "Point 10");
            text = fromStream(typedInput.in());
        } catch (IOException ignored) {/*NOP*/ }
        return text;
    }

    public static String fromStream(InputStream in) throws IOException {

        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                out.append(line);
                // Each line, including the last, gets the platform separator appended, so "a\r\nb"
                // comes back as a, separator, b, separator.
                out.append(newLine);
            }
        } finally {
            // Both are closed in finally, so the stream is released even when reading throws.
            in.close();
            reader.close();
        }
        return out.toString();
    }

}
