/*
 * Declares the user routes: sign-in, password reset, push token registration and heartbeat scores.
 * Request bodies are plain public-field classes, and each call answers through an asynchronous
 * Retrofit callback.
 */
package com.lanravo.api;

import com.lanravo.model.Heartbeat;
import com.lanravo.model.User;

import java.math.BigDecimal;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The server's user routes. Bodies are written through Lanravo.GSON, so fields go out snake_case.
 */
public interface UserApi {

    /**
     * Body of createHeartbeatScore: a score with the time it was reported.
     */
    class HeartbeatScore {
        public BigDecimal score;
        public String reportedAt;
    }

    class SignIn {
        public String username;
        public String password;
    }

    /**
     * A signed-in session: the grant that authorises later calls, the user and the game settings.
     */
    class Session {
        /**
         * The grant, user and game settings come back in one sign-in answer.
         */
        public String grant;
        public User user;
        public Map<String, String> settings;
    }

    class PasswordReset {
        public String username;
    }

    class PushToken {
        public String token;
    }

    /**
     * The heartbeat path needs the user, match and player ids together, and it answers with the
     * created Heartbeat.
     */
    @POST("/users/{userId}/matches/{matchId}/players/{playerId}/heartbeats")
    void createHeartbeatScore(@Path("userId") String userId, @Path("matchId") String matchId,
                              @Path("playerId") String playerId, @Body HeartbeatScore score,
                              Callback<Heartbeat> callback);

    /**
     * The credentials travel in the body. The answer is a Session.
     */
    @POST("/sessions")
    void signIn(@Body SignIn signIn, Callback<Session> callback);

    @POST("/password_resets")
    void resetPassword(@Body PasswordReset reset, Callback<Response> callback);

    @POST("/users/{userId}/push_tokens")
    void registerPushToken(@Path("userId") String userId, @Body PushToken token, Callback<Response> callback);
}
