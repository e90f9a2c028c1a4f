/*
 * Stand-in for the maker's MAC address helper, which is not served: reads the Wi-Fi interface's
 * hardware address, or the address Android reports when it is hidden.
 */
package com.unisound.unikar.karlibrary.util;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacUtils {

    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X:", b));
                }
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
        }
        return "02:00:00:00:00:00";
    }
}
