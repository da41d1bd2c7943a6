package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics v2 tracker: it sends nothing.
 */
public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
