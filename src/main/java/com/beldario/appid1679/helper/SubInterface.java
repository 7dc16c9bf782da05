/*
 * Lets a screen set its action bar title and restore its drawer.
 */
package com.beldario.appid1679.helper;

public interface SubInterface {

    void setActionBarTitle();

    void loadLeftMenu();
}
