// Stand-in for the Audience Network SDK's AdSettings.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
        // Every ad is a placeholder, so test devices change nothing.
    }
}
