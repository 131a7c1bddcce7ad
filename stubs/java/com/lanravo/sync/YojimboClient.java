/*
 * Stand-in for the native sync client library (a networked game-state client that can't be had
 * here). It holds the connection state, the figures the real client measures, and the
 * match-completed report, which a run delivers with onMatchCompleted().
 */
package com.lanravo.sync;

public class YojimboClient {

    public interface Listener {
        void onMatchCompleted();
    }

    /**
     * The client's figures, as the real client would measure them.
     */
    public static class Stats {
        public String serverAddress = "N/A";
        public int sleepInterval;
        public int lastTickRate;
        public int lastRoundTrip;
        public int gameDataSent;
        public int messagesSent;
        public int disconnects;
        public double avgDisconnectTime;
        public double disconnectTimeLeft;
        public double serverTime;
    }

    private static final YojimboClient sInstance = new YojimboClient();

    private Listener mListener;
    private boolean mConnected = true;
    private boolean mActive = true;
    private final Stats mStats = new Stats();

    public static YojimboClient getInstance() {
        return sInstance;
    }

    public synchronized void setListener(Listener listener) {
        mListener = listener;
    }

    public synchronized Stats getStats() {
        return mStats;
    }

    public synchronized void setActive(boolean active) {
        mActive = active;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized void disconnect() {
        mConnected = false;
    }

    /**
     * The server's report that the match is completed, handed to the listener.
     */
    public void onMatchCompleted() {
        Listener listener;
        synchronized (this) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onMatchCompleted();
        }
    }
}
