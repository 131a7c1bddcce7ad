/*
 * Holds one Retrofit adapter. getInstance rebuilds it whenever the resolved endpoint differs from
 * the one it was built for. Every request gets a bearer header built from the grant read at the
 * moment of the request, so a new sign-in applies without a rebuild. user and matches hand out the
 * route interfaces made from the adapter.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.Lanravo;
import com.lanravo.util.LanravoPreferences;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Retrofit client for the server at LanravoPreferences' server URL (sandbox or production when
 * none is set), authorised with the stored grant. Rebuilt when the server URL changes.
 */
public class ApiClient {
    private static ApiClient sInstance;

    private final String mEndpoint;
    private final UserApi mUserApi;
    private final MatchApi mMatchApi;

    private ApiClient(String endpoint) {
        mEndpoint = endpoint;
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setConverter(new GsonConverter(Lanravo.GSON))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The grant is read for each request, not once at build time. Without a
                        // grant the request goes out with no Authorization header.
                        String grant = LanravoPreferences.instance().getGrant();
                        if (grant != null) {
                            request.addHeader("Authorization", "Bearer " + grant);
                        }
                    }
                })
                .build();
        mUserApi = adapter.create(UserApi.class);
        mMatchApi = adapter.create(MatchApi.class);
    }

    public static synchronized ApiClient getInstance(Context context) {
        LanravoPreferences preferences = LanravoPreferences.instance(context);
        String endpoint = preferences.getServerUrl();
        // A null or empty stored URL falls back to one of two fixed endpoints, chosen by the
        // sandbox flag.
        if (endpoint == null || endpoint.isEmpty()) {
            endpoint = preferences.isSandboxEnvironment() ? "https://sandbox.example" : "https://production.example";
        }
        // Endpoints are compared as strings. When the URL changes, a new instance replaces the old
        // one, but interfaces already handed out keep the old endpoint.
        if (sInstance == null || !sInstance.mEndpoint.equals(endpoint)) {
            sInstance = new ApiClient(endpoint);
        }
        return sInstance;
    }

    public UserApi user() {
        return mUserApi;
    }

    public MatchApi matches() {
        return mMatchApi;
    }
}
