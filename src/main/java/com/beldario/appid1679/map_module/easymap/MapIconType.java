/*
 * Enumerates the two icon kinds, burger and arrow, used within this package.
 */
package com.beldario.appid1679.map_module.easymap;

enum MapIconType {
    BURGER,
    ARROW
}
