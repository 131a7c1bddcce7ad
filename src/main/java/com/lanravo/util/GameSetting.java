package com.lanravo.util;

/**
 * Game settings the server sends with a signed-in session, stored by LanravoPreferences under
 * their snake_case keys.
 */
public enum GameSetting {
    HEARTBEAT_STATUS("heartbeat_status"),
    HEARTBEAT_SECONDS("heartbeat_seconds"),
    SYNC_ANALYTICS_STATUS("sync_analytics_status");

    private final String key;

    GameSetting(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
