/*
 * Declares argument-free start and stop hooks for implementers to provide.
 */
package com.beldario.appid1679.network;

public interface RobospiceInterface {
    void onStart();
    void onStop();

}
