/*
 * Stand-in for the push library's settings, which are not served: the cloud stand-in is reached
 * the same way whichever network is chosen, so the choice is only kept.
 */
package com.unisound.lib.push.mqtt;

public class ParamConfig {
    private static boolean isOutNet;

    public static void setIsOutNet(boolean outNet) {
        isOutNet = outNet;
    }

    public static boolean isOutNet() {
        return isOutNet;
    }
}
