/*
 * Stand-in for Google Analytics (not served here): logs each hit it is given and sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private boolean advertisingIdCollection;

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "hit " + hit + (advertisingIdCollection ? " (advertising id on)" : ""));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }
}
