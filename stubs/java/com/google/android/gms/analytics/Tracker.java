// Stand-in for Google Analytics (an outside analytics service no run may reach): tracks nothing.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
