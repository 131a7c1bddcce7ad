package com.lanravo.tracking;

import android.content.Context;

import java.util.Map;

/**
 * Sends analytics events to the analytics backend.
 */
public class CognitoTrackManager {
    private static CognitoTrackManager sInstance;

    private final AnalyticsBackend mBackend;

    private CognitoTrackManager(Context context) {
        mBackend = AnalyticsBackend.getInstance(context.getApplicationContext());
    }

    /**
     * The context is needed only by the first call, which makes the tracker.
     */
    public static synchronized CognitoTrackManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new CognitoTrackManager(context);
        }
        return sInstance;
    }

    public void trackEvent(String eventName, Map<String, String> attributes, Map<String, Double> metrics) {
        mBackend.record(eventName, attributes, metrics);
    }
}
