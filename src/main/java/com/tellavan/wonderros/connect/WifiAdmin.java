package com.tellavan.wonderros.connect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

/** SKELETON: to be written for real. */
public class WifiAdmin {
    public WifiAdmin(Context context) {
    }

    public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
        return null;
    }

    public boolean addNetwork(WifiConfiguration config) {
        return false;
    }

    public void disconnectWifi(int netId) {
    }

    public int getNetworkId() {
        return -1;
    }
}
