package com.beldario.appid1679.helper;

/**
 * Screens that load their content from the app's server.
 */
public interface ActivityInterface {

    void downloadJSON();
}
