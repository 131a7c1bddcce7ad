package com.lanravo.util;

import android.app.Activity;

import com.google.gson.Gson;
import com.lanravo.api.MatchManager;
import com.lanravo.model.Match;

/**
 * Keeps the match in progress as pending until it is reported, so that a match an earlier run
 * left unreported is reported aborted on the next launch.
 */
public class ReportScoreUtils {
    private static final Gson GSON = new Gson();

    public static void setPendingMatch(Match match) {
        LanravoPreferences.instance().setPendingMatch(match == null ? null : GSON.toJson(match));
    }

    public static void abortPendingMatch(Activity activity) {
        String pending = LanravoPreferences.instance(activity).getPendingMatch();
        if (pending != null) {
            new MatchManager(activity).abortMatch(GSON.fromJson(pending, Match.class));
            clearPendingMatch();
        }
    }

    public static void clearPendingMatch() {
        setPendingMatch(null);
    }
}
