/*
 * Holds one flight search result as raw meta and proposals values; the nested List subclass gives
 * request code a concrete class token for a list of them.
 */
package com.beldario.appid1679.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlightsGetResultContributor {

    public LinkedTreeMap meta;
    public ArrayList proposals;

    public FlightsGetResultContributor() {
    }

    public static class List extends ArrayList<FlightsGetResultContributor> {
    }

}
