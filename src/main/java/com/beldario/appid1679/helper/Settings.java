/*
 * Holds this app's fixed values: its id, API paths and hosts, analytics keys and feature switches.
 * It also has helpers that assemble the menu URL and choose the main database file name.
 */
package com.beldario.appid1679.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Settings {

    public static final int USER_DB_VERSION = 4;
    public static final String ID = "1679";
    /**
     * The language is read once, when the class is initialised, so a later locale change does not
     * alter this path; the app id is appended by getCenterMenuUrl.
     */
    public static final String CENTER_MENU = "/api.php?action=getMainMenuV2&lang=" + Locale.getDefault().getLanguage() + "&appId=";
    public static final String DELIVERY_TYPE_URL = "http://delivery.example/api/json.php?option=get_delivery_condition&app_id=";
    public static final String APP_RELATIONS = "/appsRelations/api/getList/module/35561/v/1/";
    public static final String ANALYTICS_FOR_RESIDENTS = "ANALYTICS_TRACKING_ID_RESIDENTS";
    public static final String ANALYTICS_FOR_TOURISTS = "ANALYTICS_TRACKING_ID_TOURISTS";
    public static final String ANALYTICS_FOR_SERVICES = "ANALYTICS_TRACKING_ID_SERVICES";
    public static final String ANALYTICS_FOR_REMINDERS = "ANALYTICS_TRACKING_ID_REMINDERS";
    public static final String ANALYTICS_FOR_TOURISTS_WITH_DATE = "ANALYTICS_TRACKING_ID_TOURISTS_WITH_DATE";
    public static final String ANALYTICS_FOR_SHOW_COMPANY_INFO = "ANALYTICS_TRACKING_ID_SHOW_COMPANY_INFO";
    public static final String MAIN_URL = "http://guides.example";
    public static final String MAIN_URL2 = "http://api.guides.example";

    public static final boolean isUserCanChangeId = false;
    public static final boolean isLoadImagesFromWeb = true;
    public static final boolean isSecurityStart = false;
    public static final boolean isSingle = false;
    public static final boolean SHOW_OFFLINE_MAP = true;
    public static final boolean isEasyMap = true;
    public static final int MENU_TYPE = 1;
    public static final String MAP_SKU = "offline_map_access1679";



    /**
     * Joins MAIN_URL2, CENTER_MENU and ID, so the query ends with appId=1679.
     */
    public String getCenterMenuUrl(Context context) {
        return MAIN_URL2 + CENTER_MENU + ID;
    }

    public String getAppId(Context context) {
        return ID;
    }

    /**
     * Prefers the app-specific main1679.sqlite when it exists in the same directory as
     * user_db.sqlite, otherwise falls back to main.sqlite.
     */
    public String getDbFileName(Context context) {

        String dbForUser = "main" + getAppId(context) + ".sqlite";
        String userDBPath = context.getDatabasePath("user_db.sqlite").getParent() + "/"
                + dbForUser;
        File userDBFile = new File(userDBPath);
        String dbFileName = "main.sqlite";

        if (userDBFile.exists()) {
            dbFileName = dbForUser;
        }

        return dbFileName;
    }

    /**
     * Always the app-specific name, whether or not that file exists yet.
     */
    public String getDbFileNameIfDbNotExisting(Context context) {

        return "main" + getAppId(context) + ".sqlite";
    }
}
