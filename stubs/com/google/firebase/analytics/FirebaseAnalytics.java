/*
 * Stand-in for the analytics service: records and logs each logEvent(name, bundle) in events.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    /** Each logged event as "name Bundle[{...}]", in order. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        String event = name + " " + params;
        Log.d("FirebaseAnalytics", event);
        events.add(event);
    }
}
