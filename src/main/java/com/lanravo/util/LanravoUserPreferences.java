/*
 * Stores the signed-in player and per-device flags in their own private SharedPreferences file,
 * behind a singleton bound to the application context. The user is kept as Gson JSON and rebuilt
 * on every getUser call, so being signed in simply means that key exists. The flag defaults make a
 * fresh install count as a first launch that has seen neither the welcome flow nor the match
 * stream tutorial.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanravo.Lanravo;
import com.lanravo.model.User;

/**
 * The signed-in user's state, kept in SharedPreferences.
 */
public class LanravoUserPreferences {
    private static final String PREFS_NAME = "lanravo_user_preferences";
    private static final String USER = "user";
    private static final String SEEN_FTUE = "seen_ftue";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String SEEN_MATCH_STREAM_TUTORIAL = "seen_match_stream_tutorial";

    private static LanravoUserPreferences sInstance;

    private final SharedPreferences mPrefs;

    private LanravoUserPreferences(Context context) {
        // Using the application context keeps the file usable after the activity that created the
        // singleton is gone.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LanravoUserPreferences instance(Context context) {
        if (sInstance == null) {
            sInstance = new LanravoUserPreferences(context);
        }
        return sInstance;
    }

    public User getUser() {
        String json = mPrefs.getString(USER, null);
        // Each call parses the JSON again and returns a new User object, so changes to that object
        // are not saved until setUser is called.
        return json == null ? null : Lanravo.GSON.fromJson(json, User.class);
    }

    /**
     * A null user signs the player out.
     */
    public void setUser(User user) {
        // Putting null removes the key, so getUser then returns null and isLoggedIn returns false.
        mPrefs.edit().putString(USER, user == null ? null : Lanravo.GSON.toJson(user)).apply();
    }

    public boolean isLoggedIn() {
        return getUser() != null;
    }

    public void setSeenFTUE(boolean seen) {
        mPrefs.edit().putBoolean(SEEN_FTUE, seen).apply();
    }

    public boolean hasSeenFTUE() {
        return mPrefs.getBoolean(SEEN_FTUE, false);
    }

    /**
     * True until the player first signs in on this device.
     */
    public boolean isFirstLaunch() {
        // Defaults to true; LoginUtil sets it to false after a successful sign-in.
        return mPrefs.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        mPrefs.edit().putBoolean(FIRST_LAUNCH, firstLaunch).apply();
    }

    public boolean hasSeenMatchStreamTutorial() {
        return mPrefs.getBoolean(SEEN_MATCH_STREAM_TUTORIAL, false);
    }

    public void setSeenMatchStreamTutorial(boolean seen) {
        mPrefs.edit().putBoolean(SEEN_MATCH_STREAM_TUTORIAL, seen).apply();
    }
}
