package com.brilevex.Vmate.activity;

import android.net.LinkAddress;
import android.net.wifi.WifiConfiguration;

import com.brilevex.common.utils.Log;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * Static IP settings for a WiFi network. WifiConfiguration takes them only through its hidden
 * setIpAssignment and setStaticIpConfiguration, as the system's WiFi settings set them, so they
 * are reached by reflection.
 */
public class IPSettings {

    private static final String TAG = "IPSettings";

    /**
     * Sets a static address, gateway and DNS servers on the configuration. Where the system
     * refuses the hidden API, the configuration is returned as it was, and the network's DHCP
     * gives the address.
     */
    @SuppressWarnings("unchecked")
    public static WifiConfiguration setStaticIpConfiguration(WifiConfiguration config, InetAddress ipAddress, int prefixLength,
                                                             InetAddress gateway, InetAddress[] dns) {
        try {
            Class<?> ipAssignment = Class.forName("android.net.IpConfiguration$IpAssignment");
            Class<?> staticIpConfigurationClass = Class.forName("android.net.StaticIpConfiguration");
            Object staticIpConfiguration = staticIpConfigurationClass.getConstructor().newInstance();
            Object linkAddress = LinkAddress.class.getConstructor(InetAddress.class, int.class).newInstance(ipAddress, prefixLength);
            staticIpConfigurationClass.getField("ipAddress").set(staticIpConfiguration, linkAddress);
            staticIpConfigurationClass.getField("gateway").set(staticIpConfiguration, gateway);
            Field dnsServers = staticIpConfigurationClass.getField("dnsServers");
            ((List<InetAddress>) dnsServers.get(staticIpConfiguration)).addAll(Arrays.asList(dns));
            WifiConfiguration.class.getMethod("setIpAssignment", ipAssignment)
                    .invoke(config, Enum.valueOf((Class<Enum>) ipAssignment, "STATIC"));
            WifiConfiguration.class.getMethod("setStaticIpConfiguration", staticIpConfigurationClass)
                    .invoke(config, staticIpConfiguration);
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "setStaticIpConfiguration: " + e);
        }
        return config;
    }
}
