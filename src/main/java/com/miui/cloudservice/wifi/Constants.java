/*
 * Holds the Wi-Fi cloud and Wi-Fi share base URLs taken from CloudManager, plus an ordered array
 * of connection-state labels.
 */
package com.miui.cloudservice.wifi;

import miui.net.CloudManager;

public class Constants {

    public static final String CLOUD_SITE = CloudManager.URL_WIFI_BASE;
    public static final String WIFI_SHARE_SITE = CloudManager.URL_WIFI_SHARE_BASE;

    public static final String[] J_TYPE_CONNECT_STATE = new String[] {
        "unconnected",
        "connectSucc",
        "connectFail"
    };
    
}
