package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.sso.AccountAuthController;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Signs the player in against the server.
 */
public class LoginUtil {
    private static LoginUtil sInstance;

    private final Context mContext;

    private LoginUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LoginUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoginUtil(context);
        }
        return sInstance;
    }

    /**
     * Signs in and stores the grant, user and settings the server returns, then runs onSuccess
     * on the main thread; a refused or failed sign-in runs onFailure.
     *
     * @param storeAccount keep the account in the device's account store for single sign-on
     */
    public void login(final String username, final String password, final Runnable onSuccess,
                      final Runnable onFailure, final boolean storeAccount) {
        UserApi.SignIn body = new UserApi.SignIn();
        body.username = username;
        body.password = password;
        ApiClient.getInstance(mContext).user().signIn(body, new Callback<UserApi.Session>() {
            @Override
            public void success(UserApi.Session session, Response response) {
                LanravoPreferences preferences = LanravoPreferences.instance(mContext);
                preferences.setGrant(session.grant);
                if (session.settings != null) {
                    preferences.setSettings(session.settings);
                }
                LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(mContext);
                userPreferences.setUser(session.user);
                userPreferences.setFirstLaunch(false);
                if (storeAccount) {
                    AccountAuthController.getInstance(mContext).addAccount(username, password);
                }
                onSuccess.run();
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log("LoginUtil", "e", error, "Sign in failed for " + username);
                onFailure.run();
            }
        });
    }

    /**
     * Opens the home screen once signed in, marking the welcome flow seen.
     *
     * @param hasLogin       the home screen follows a sign-in (a pending deep link waits behind
     *                       the progress modal)
     * @param clearTop       close the SDK screens above an open home screen
     * @param finishActivity close the calling screen
     */
    public static void launchHomeAfterSignInNoFtue(Activity activity, boolean hasLogin, boolean clearTop,
                                                   boolean finishActivity) {
        LanravoUserPreferences.instance(activity).setSeenFTUE(true);
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_HAS_LOGIN, hasLogin);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        if (finishActivity) {
            activity.finish();
        }
    }
}
