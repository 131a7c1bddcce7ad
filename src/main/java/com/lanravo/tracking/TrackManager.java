package com.lanravo.tracking;

import android.content.Context;

public class TrackManager {

    /**
     * Makes the analytics tracker that CognitoTrackManager.instance(null) returns afterwards.
     */
    public static void initTracker(Context context) {
        CognitoTrackManager.instance(context);
    }
}
