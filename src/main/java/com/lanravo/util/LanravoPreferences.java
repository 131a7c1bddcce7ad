/*
 * Keeps the SDK's process-wide settings in one private SharedPreferences file behind a lazily
 * created singleton. The getters a game configures check a stored value first (server URL, Unity
 * game id or Unity environment) and then the manifest meta-data that getMetadata reads.
 * Server-sent session settings are stored under a setting_ prefix, push messages are kept as one
 * JSON list that getPushMessages drains, and the pending match is an opaque JSON string. The
 * static Unity setters and instance() work only after instance(Context) has run.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.lanravo.Lanravo;
import com.lanravo.model.User;
import com.lanravo.push.PushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK-wide settings, kept in SharedPreferences. The values a game integrates with (game id,
 * production flag, skip-FTUE, server URL) come from the game's manifest meta-data, or for Unity
 * from the Unity setters; a stored server URL takes precedence over the meta-data.
 */
public class LanravoPreferences {
    private static final String PREFS_NAME = "lanravo_preferences";
    /**
     * The prefix keeps server settings apart from the SDK's own keys: heartbeat_seconds is stored
     * as setting_heartbeat_seconds.
     */
    private static final String SETTING_PREFIX = "setting_";
    private static final String SERVER_URL = "server_url";
    private static final String GRANT = "grant";
    private static final String LAST_KNOWN_SERVER_URL = "last_known_server_url";
    private static final String LAST_KNOWN_GAME_ID = "last_known_game_id";
    private static final String LAST_KNOWN_VERSION_CODE = "last_known_version_code";
    private static final String ORIENTATION = "orientation";
    private static final String UNITY_GAME_ID = "unity_game_id";
    private static final String UNITY_ENVIRONMENT = "unity_environment";
    private static final String PUSH_MESSAGES = "push_messages";
    private static final String PENDING_MATCH = "pending_match";

    private static LanravoPreferences sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private LanravoPreferences(Context context) {
        // Holding the application context lets the singleton outlive the activity that first asked
        // for it.
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used, and contexts passed in later calls are ignored.
     */
    public static synchronized LanravoPreferences instance(Context context) {
        if (sInstance == null) {
            sInstance = new LanravoPreferences(context);
        }
        return sInstance;
    }

    /**
     * The instance made by an earlier instance(Context) call.
     */
    public static LanravoPreferences instance() {
        // Returns null if no instance(Context) call has happened yet.
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    private String getMetadata(String key) {
        try {
            ApplicationInfo ai = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // Bundle.get returns the raw typed value, so an integer meta-data of 42 comes back as
            // the string "42". A missing key or a missing bundle gives null.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            ContraUtils.log("LanravoPreferences", "e", e, "Could not get metadata with name " + key);
            return null;
        }
    }

    public String getSkipFTUE() {
        return getMetadata("lanravo_skip_ftue");
    }

    public String getGrant() {
        return mPrefs.getString(GRANT, null);
    }

    public void setGrant(String grant) {
        mPrefs.edit().putString(GRANT, grant).apply();
    }

    public String getServerUrl() {
        String url = mPrefs.getString(SERVER_URL, null);
        // A URL set with setServerUrl wins over the lanravo_server_url meta-data. Storing null
        // removes the key and brings the meta-data fallback back.
        return url != null ? url : getMetadata("lanravo_server_url");
    }

    public void setServerUrl(String serverUrl) {
        mPrefs.edit().putString(SERVER_URL, serverUrl).apply();
    }

    public String getGameId() {
        String unityGameId = mPrefs.getString(UNITY_GAME_ID, null);
        // A game id set through setUnityGameId takes precedence over the lanravo_game_id
        // meta-data.
        return unityGameId != null ? unityGameId : getMetadata("lanravo_game_id");
    }

    public String getLastKnownServerUrl() {
        return mPrefs.getString(LAST_KNOWN_SERVER_URL, null);
    }

    public void setLastKnownServerUrl(String serverUrl) {
        mPrefs.edit().putString(LAST_KNOWN_SERVER_URL, serverUrl).apply();
    }

    public String getLastKnownGameId() {
        return mPrefs.getString(LAST_KNOWN_GAME_ID, null);
    }

    public void setLastKnownGameId(String gameId) {
        mPrefs.edit().putString(LAST_KNOWN_GAME_ID, gameId).apply();
    }

    public String getLastKnownVersionCode() {
        return mPrefs.getString(LAST_KNOWN_VERSION_CODE, null);
    }

    public void setLastKnownVersionCode(String versionCode) {
        mPrefs.edit().putString(LAST_KNOWN_VERSION_CODE, versionCode).apply();
    }

    /**
     * Stores the game's orientation (a Configuration.ORIENTATION_* value) for getOrientation.
     */
    public void sendPreviousOrientation(int orientation) {
        // Every value other than ORIENTATION_LANDSCAPE, including undefined, is recorded as
        // portrait.
        String value = orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        mPrefs.edit().putString(ORIENTATION, value).apply();
    }

    public String getOrientation() {
        return mPrefs.getString(ORIENTATION, "portrait");
    }

    public boolean isUnity() {
        // Unity mode is inferred only from whether a Unity game id is stored.
        return mPrefs.getString(UNITY_GAME_ID, null) != null;
    }

    public static void setUnityGameId(String gameId) {
        // Because this method is static it writes through sInstance, so instance(Context) must
        // have run first.
        sInstance.mPrefs.edit().putString(UNITY_GAME_ID, gameId).apply();
    }

    public static void setUnityGameEnvironment(String environment) {
        sInstance.mPrefs.edit().putString(UNITY_ENVIRONMENT, environment).apply();
    }

    /**
     * A Unity environment other than "production" is sandbox; otherwise only a lanravo_production
     * meta-data of true selects production.
     */
    public boolean isSandboxEnvironment() {
        String unityEnvironment = mPrefs.getString(UNITY_ENVIRONMENT, null);
        if (unityEnvironment != null) {
            // The comparison ignores case, so PRODUCTION also selects production.
            return !"production".equalsIgnoreCase(unityEnvironment);
        }
        // Missing meta-data gives parseBoolean(null), which is false, so the default is sandbox.
        // "true" in any case selects production.
        return !Boolean.parseBoolean(getMetadata("lanravo_production"));
    }

    public String getSetting(GameSetting setting) {
        return mPrefs.getString(SETTING_PREFIX + setting.getKey(), null);
    }

    /**
     * Stores the settings the server sent, keyed as GameSetting keys are.
     */
    public void setSettings(Map<String, String> settings) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            // Keys that are not in GameSetting are stored too, and a null value removes its key.
            editor.putString(SETTING_PREFIX + entry.getKey(), entry.getValue());
        }
        // A single apply writes all entries together.
        editor.apply();
    }

    public int getSyncAnalyticsStatus() {
        String status = getSetting(GameSetting.SYNC_ANALYTICS_STATUS);
        // A missing setting reads as 0. A non-numeric stored value makes parseInt throw
        // NumberFormatException.
        return status == null ? 0 : Integer.parseInt(status);
    }

    public String getCurrentUserId() {
        // The user is kept in LanravoUserPreferences, so each call reads and parses it from that
        // file.
        User user = LanravoUserPreferences.instance(mContext).getUser();
        return user == null ? null : user.getId();
    }

    public void addPushMessage(PushMessage pushMessage) {
        // This is a read-modify-write of the whole JSON list, so each add rewrites every stored
        // message.
        List<PushMessage> messages = readPushMessages();
        messages.add(pushMessage);
        mPrefs.edit().putString(PUSH_MESSAGES, Lanravo.GSON.toJson(messages)).apply();
    }

    /**
     * The stored push messages, oldest first. Reading removes them, so each is shown once.
     */
    public PushMessage[] getPushMessages() {
        List<PushMessage> messages = readPushMessages();
        // The messages are removed before returning, so a second call returns an empty array until
        // addPushMessage runs again.
        mPrefs.edit().remove(PUSH_MESSAGES).apply();
        return messages.toArray(new PushMessage[0]);
    }

    private List<PushMessage> readPushMessages() {
        String json = mPrefs.getString(PUSH_MESSAGES, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The TypeToken captures the generic list type, so Gson builds PushMessage elements rather
        // than maps.
        return Lanravo.GSON.fromJson(json, new TypeToken<ArrayList<PushMessage>>() { }.getType());
    }

    public String getPendingMatch() {
        return mPrefs.getString(PENDING_MATCH, null);
    }

    public void setPendingMatch(String matchJson) {
        // A null matchJson removes the key, which is how ReportScoreUtils clears the pending
        // match.
        mPrefs.edit().putString(PENDING_MATCH, matchJson).apply();
    }
}
