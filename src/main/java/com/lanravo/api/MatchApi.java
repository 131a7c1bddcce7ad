/*
 * Declares two match result POSTs. Each is keyed by match id and player id, takes a MatchReport
 * body and answers through an asynchronous Retrofit callback.
 */
package com.lanravo.api;

import java.math.BigDecimal;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The server's match result routes.
 */
public interface MatchApi {

    /**
     * A score report; an abort leaves the score out.
     */
    class MatchReport {
        /**
         * Left null for an abort. BigDecimal keeps the scale the game gave, so "12.50" stays
         * 12.50.
         */
        public BigDecimal score;
        /**
         * Set from DateUtils' precise UTC time when the report is built.
         */
        public String reportedAt;
    }

    @POST("/matches/{matchId}/players/{playerId}/score")
    void reportScore(@Path("matchId") String matchId, @Path("playerId") String playerId,
                     @Body MatchReport report, Callback<Response> callback);

    @POST("/matches/{matchId}/players/{playerId}/abort")
    void abortMatch(@Path("matchId") String matchId, @Path("playerId") String playerId,
                    @Body MatchReport report, Callback<Response> callback);
}
