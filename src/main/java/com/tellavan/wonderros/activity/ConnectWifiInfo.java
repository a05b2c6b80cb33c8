/*
 * Holds a Wi-Fi network name and its password as a pair of public fields, set by the constructor.
 */
package com.tellavan.wonderros.activity;

/**
 * 此类作为设备连接后通知server连接指定wifi的配置信息类
 */


public class ConnectWifiInfo {
    public String wifiName;
    public String password;

    public ConnectWifiInfo(String wifiName, String password) {
        this.wifiName = wifiName;
        this.password = password;
    }

}
