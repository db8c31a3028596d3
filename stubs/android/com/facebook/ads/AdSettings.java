// Stand-in for Facebook Audience Network com.facebook.ads.AdSettings: keeps the test device ids.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> testDevices = new HashSet<String>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }
}
