// Stand-in for the Google Analytics v2 library (Tracker): records nothing and sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {

    Tracker() {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void sendView(String appScreen) {
    }

    public void sendTransaction(Transaction transaction) {
    }
}
