/*
 * Builds a MatchReport with a timestamp, plus the score for a score report. It posts the report
 * through ApiClient's match routes, using a player id taken from the match for the stored user.
 * Results are only logged through ContraUtils, with no retry and nothing returned to the caller.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DateUtils;
import com.lanravo.util.LanravoUserPreferences;

import java.math.BigDecimal;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports a match's result for the signed-in player to the server.
 */
public class MatchManager {
    private static final String TAG = "MatchManager";

    private final Context mContext;

    public MatchManager(Context context) {
        // Keeps the application context so that a pending request doesn't hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * @param score the score as the game reported it, e.g. "12.50", sent with its scale
     */
    public void reportScore(Match match, String score) {
        MatchApi.MatchReport report = new MatchApi.MatchReport();
        // new BigDecimal("12.50") keeps scale 2. A null score throws NullPointerException and a
        // non-numeric one throws NumberFormatException, both before any request is made.
        report.score = new BigDecimal(score);
        report.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();
        ApiClient.getInstance(mContext).matches()
                .reportScore(match.getId(), playerId(match), report, logging("score report"));
    }

    public void abortMatch(Match match) {
        MatchApi.MatchReport report = new MatchApi.MatchReport();
        report.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();
        ApiClient.getInstance(mContext).matches()
                .abortMatch(match.getId(), playerId(match), report, logging("abort"));
    }

    private String playerId(Match match) {
        // The stored user must be a player of the match. If getPlayerByUser finds none,
        // player.getId() throws.
        Player player = match.getPlayerByUser(LanravoUserPreferences.instance(mContext).getUser());
        return player.getId();
    }

    /**
     * Shared by both reports. The label only names the call in the log line.
     */
    private static Callback<Response> logging(final String what) {
        return new Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                ContraUtils.log(TAG, "d", what + " sent");
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "e", error, what + " failed");
            }
        };
    }
}
