/*
 * Sends a push token for the user stored in user preferences, asynchronously through the API
 * client's user endpoint. With no signed-in user, it logs a warning and sends nothing, so a token
 * arriving before sign-in is not registered by that call. Outcomes are only logged, and this class
 * does not retry.
 */
package com.lanravo.push;

import android.content.Context;

import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the device's push token to the server for the signed-in user.
 */
public class PushRegistrationService {
    private static final String TAG = "PushRegistration";

    public static void register(Context context, String token) {
        User user = LanravoUserPreferences.instance(context).getUser();
        if (user == null) {
            ContraUtils.log(TAG, "w", "No signed-in user to register the push token for");
            return;
        }
        UserApi.PushToken body = new UserApi.PushToken();
        body.token = token;
        // register returns before the server answers; the callback runs later with the result.
        ApiClient.getInstance(context).user().registerPushToken(user.getId(), body, new Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                ContraUtils.log(TAG, "d", "Push token registered");
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "e", error, "Push token registration failed");
            }
        });
    }
}
