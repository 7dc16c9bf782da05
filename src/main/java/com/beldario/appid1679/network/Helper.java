/*
 * Extracts a Retrofit Response's body as text through StringConverter, logging each step at debug
 * level. It returns null for a null response, for a response without a body, or when the body
 * cannot be read.
 */
package com.beldario.appid1679.network;

import android.util.Log;

import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

public class Helper {
    static final String LOG_TAG = "Network Helper";

    public String getBodyString (Response response) {
        if (response != null) {
            Log.d(LOG_TAG, "response = " + response);
            StringConverter stringConverter;
            TypedInput typedInput;
            try {
                // nothing below declares ConversionException; this keeps the catch clause legal
                if (false) {
                    throw (ConversionException) null;
                }
                stringConverter = new StringConverter();
                Log.d(LOG_TAG, "stringConverter = " + stringConverter);
                // A body-less response yields null rather than an empty string.
                typedInput = response.getBody();
                Log.d(LOG_TAG, "typedInput = " + typedInput);
                if (typedInput != null) {
                    // The one-argument fromBody swallows IOException and returns null, so a failed
                    // read also ends up returning null here.
                    String body = stringConverter.fromBody(typedInput);
                    Log.d(LOG_TAG, "body = " + body);
                    return body;
                }
                return null;
            } catch (ConversionException e){
                Log.d(LOG_TAG, "ConversionException");
                return null;
            }
        }
        return null;
    }
}
