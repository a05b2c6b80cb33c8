/*
 * Builds WifiConfiguration records for an SSID and a security kind, registers them with the system
 * WifiManager and switches the device to them, and can disable and leave a network again.
 * addNetwork takes the config that CreateWifiInfo returns, and disconnectWifi takes a network id
 * such as the one getNetworkId reports. The only state is the WifiManager.
 */
package com.tellavan.wonderros.connect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/** Joins and leaves Wi-Fi networks through WifiManager. */
public class WifiAdmin {
    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        // Taken from the application context, so holding this object does not keep an activity
        // alive.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // type: 1 open, 2 WEP, 3 WPA. A network already configured with this SSID is removed first.
    public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes, and findConfigured compares
        // this quoted form against the saved networks.
        config.SSID = "\"" + ssid + "\"";

        // Runs before the type checks, so even a type outside 1 to 3 removes the saved network
        // with this SSID; such a type returns a config with only the SSID set.
        WifiConfiguration existing = findConfigured(config.SSID);
        if (existing != null) {
            mWifiManager.removeNetwork(existing.networkId);
        }

        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 3) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    // Adds the network and connects to it; true when it was enabled.
    public boolean addNetwork(WifiConfiguration config) {
        int netId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and the && then skips enableNetwork; passing true
        // disables the other saved networks so the device tries this one.
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }

    public void disconnectWifi(int netId) {
        // Disabling before disconnect keeps the system from joining this network again by itself.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    // The current connection's network id, -1 when there is none.
    public int getNetworkId() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    private WifiConfiguration findConfigured(String quotedSsid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, for example while Wi-Fi is off, and that counts
        // as no match.
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration c : configs) {
            // Calling equals on the argument tolerates a saved config with a null SSID; the first
            // match wins.
            if (quotedSsid.equals(c.SSID)) {
                return c;
            }
        }
        return null;
    }
}
