/*
 * Connects the SDK's activity lifecycle and UI to the sync client singleton of a synchronous
 * match. The resume and pause hooks switch the client's active flag. handleMatchCompleted installs
 * a one-shot listener that marks the current tournament sync-completed and posts the caller's
 * action to the main thread. startAnalytics begins a self-rescheduling main-thread loop that feeds
 * the client's stats to the sync overlay. disconnectClient stops the client, ends that loop and
 * clears the sync match state together.
 */
package com.lanravo.sync;

import android.os.Handler;
import android.os.Looper;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Tournament;
import com.lanravo.util.GameActivityDelegate;
import com.lanravo.util.SyncOverlayView;

/**
 * Joins the SDK to the sync client of a synchronous match.
 */
public class YojimboSyncBridge {
    private static final int ANALYTICS_INTERVAL_MS = 1000;

    /**
     * Every post goes through this main-looper handler, so overlay updates and the completion
     * action run on the UI thread whichever thread calls in.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final Runnable sAnalyticsRunnable = new Runnable() {
        @Override
        public void run() {
            SyncOverlayView overlay = SyncOverlayView.getInstance();
            // With no overlay, the loop ends without rescheduling; only a new startAnalytics call
            // resumes it.
            if (overlay == null) {
                return;
            }
            YojimboClient.Stats stats = YojimboClient.getInstance().getStats();
            overlay.updateOverlay(SyncOverlayView.SyncOverlayData.Builder.getInstance()
                    .serverIp(stats.serverAddress)
                    .sleepInterval(stats.sleepInterval)
                    .lastTickRate(stats.lastTickRate)
                    .lastRoundTrip(stats.lastRoundTrip)
                    .totalGameDataSent(stats.gameDataSent)
                    .totalMessagesSent(stats.messagesSent)
                    .numDisconnects(stats.disconnects)
                    .avgDisconnectTime(stats.avgDisconnectTime)
                    .disconnectTimeLeft(stats.disconnectTimeLeft)
                    .serverTime(stats.serverTime)
                    .create());
            // Reposting itself gives one update per 1000 ms until removeCallbacks drops the
            // pending run.
            sMainHandler.postDelayed(this, ANALYTICS_INTERVAL_MS);
        }
    };

    /**
     * Runs the given action on the main thread once the client reports the match completed, which
     * marks the current tournament sync-completed.
     */
    public static void handleMatchCompleted(final Runnable onCompleted) {
        YojimboClient.getInstance().setListener(new YojimboClient.Listener() {
            @Override
            public void onMatchCompleted() {
                // The listener is cleared first so completion acts once; a second report finds no
                // listener.
                YojimboClient.getInstance().setListener(null);
                Tournament tournament = LanravoContext.getCurrentTournament();
                if (tournament != null) {
                    tournament.setSyncCompleted(true);
                }
                // Posted rather than run directly, so the caller's action runs on the main thread.
                sMainHandler.post(onCompleted);
            }
        });
    }

    public static void disconnectClient() {
        YojimboClient.getInstance().disconnect();
        // Dropping the pending run ends the analytics loop along with the connection.
        sMainHandler.removeCallbacks(sAnalyticsRunnable);
        GameActivityDelegate.cleanupSyncMatchState();
    }

    public static void onActivityResumed() {
        YojimboClient.getInstance().setActive(true);
    }

    public static void onActivityPaused() {
        YojimboClient.getInstance().setActive(false);
    }

    /**
     * Feeds SyncOverlayView with the client's figures, now and then every second.
     */
    public static void startAnalytics() {
        // Removing before posting keeps repeated starts from running two loops, which would
        // otherwise give two updates per second.
        sMainHandler.removeCallbacks(sAnalyticsRunnable);
        sMainHandler.post(sAnalyticsRunnable);
    }
}
