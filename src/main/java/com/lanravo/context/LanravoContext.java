package com.lanravo.context;

import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.util.GameActivityDelegate;
import com.lanravo.util.ReportScoreUtils;

/**
 * Holds the match in progress and its tournament. The home screen starts a match by setting it
 * here; it then stays pending for ReportScoreUtils until it is reported or aborted.
 */
public class LanravoContext {
    private static Match sCurrentMatch;
    private static Tournament sCurrentTournament;

    private LanravoContext() {
    }

    public static void setCurrentMatch(Match match, Tournament tournament) {
        sCurrentMatch = match;
        sCurrentTournament = tournament;
        ReportScoreUtils.setPendingMatch(match);
        if (tournament != null && tournament.isSynchronous()) {
            GameActivityDelegate.setSyncMatchInProgress();
        }
    }

    public static Match getCurrentMatch() {
        return sCurrentMatch;
    }

    public static Tournament getCurrentTournament() {
        return sCurrentTournament;
    }

    public static void clearCurrentMatch() {
        sCurrentMatch = null;
        sCurrentTournament = null;
    }
}
