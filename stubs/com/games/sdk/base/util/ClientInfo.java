/*
 * Small working replacement for the game platform SDK's client description, sent by SdkHttpClient
 * in the client-info header: the app id (its package), the active network's type and this
 * device's IPv4 address. SdkPlatform.init fills it in.
 */
package com.games.sdk.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * init fills a new instance before swapping it in; userIp keeps the last non-loopback IPv4 address
 * enumerated, and networkType is NONE when there is no active network.
 */
public class ClientInfo {

    private static ClientInfo sInstance = new ClientInfo();

    public String appId = "";
    public String networkType = "";
    public String userIp = "";

    public static ClientInfo getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        ClientInfo info = new ClientInfo();
        info.appId = context.getPackageName();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        info.networkType = network == null ? "NONE" : network.getTypeName();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        info.userIp = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SdkLog.error("ClientInfo", "no address: " + e);
        }
        sInstance = info;
    }

    public String toJsonString() {
        JsonObject json = new JsonObject();
        json.addProperty("appId", appId);
        json.addProperty("networkType", networkType);
        json.addProperty("userIp", userIp);
        return json.toString();
    }
}
