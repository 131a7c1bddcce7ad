package com.lanravo.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ReplayUtil {
    public static final String STOP_RECORDING = "com.lanravo.replay.recording.stop_recording_service";

    /**
     * Tells the game activity's delegate to stop recording the replay.
     */
    public static void stopReplay() {
        LocalBroadcastManager.getInstance(LanravoPreferences.instance().getContext())
                .sendBroadcast(new Intent(STOP_RECORDING));
    }
}
