/*
 * Static entry points a game calls to open the multiplayer home flow, end a match by reporting a
 * score or aborting, and read data about the current match. launch picks the first screen:
 * welcome, home, a rooted-device warning, or a no-network screen that retries. reportScore and
 * abortMatch both pass the current match to HomeActivity, clear it unless running under Unity, and
 * reset the cached MatchInfo. For a synchronous tournament whose sync isn't finished, both wait on
 * YojimboSyncBridge and call themselves again, then disconnect the sync client. Static state
 * (cached MatchInfo, heartbeat settings, and the current match held in LanravoContext) lasts
 * across calls until finalizeMatch resets it.
 */
package com.lanravo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.NoNetworkActivity;
import com.lanravo.activity.RootedDeviceDetected;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.MatchInfo;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.push.local.LocalNotificationReceiver;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DateUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.NetworkStateListener;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.ReportScoreUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoRandom;
import com.lanravo.util.LanravoRandomUtils;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.deeplink.DeepLinkHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Lanravo class is the entry point for the multiplayer flow.
 * There are also methods for retrieving the players details etc
 */

@SuppressWarnings("unused")
public class Lanravo {
    private static final String METADATA_SERVER_URL = ".server_url";
    public static final String DEEP_LINK_URI = "deepLinkURI";
    /**
     * The request code used when starting Lanravo activities for result
     */
    public static final int START_LANRAVO_CODE = 2455;
    public static final String TAG = "LANRAVO";
    /**
     * Cached view of the current tournament and match, built lazily by getMatchInfo and set back
     * to null by reportScore and abortMatch so the next match rebuilds it.
     */
    private static MatchInfo mMatchInfo;

    // Analytics event name for publisher metadata
    public static final String SKZ_PUBLISHER_ANALYTICS_EVENT = "PUBLISHER_METADATA";

    /**
     * Shared Gson that maps camelCase fields to snake_case JSON names, e.g. a field named
     * reportedAt is written as reported_at.
     */
    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * Created on the first heartbeat of a match and dropped in finalizeMatch, so each match
     * re-reads its heartbeat settings and starts with a zero timestamp.
     */
    private static HeartbeatPreferences heartbeatPreferences;

    public static boolean mIsLanravoActivityInForeground = false;

    static {
        // Runs once when the class loads, so Match and Player are registered with the database
        // helper before any static entry point is used.
        LanravoDBHelper.register(Match.class, Player.class);
    }

    /**
     * Reset to false in finalizeMatch when the current match is cleared.
     */
    private static boolean calledStartMatch;

    /**
     * Always throws, so no instance can be built and every member is used statically.
     */
    Lanravo() {
        throw new RuntimeException("Lanravo is intended to be used statically");
    }

    /**
     * Launches Lanravo
     *
     * @param activity the calling activity
     */

    public static void launch(final Activity activity) {
        launch(activity, null);
    }

    /**
     * The preferences singletons are created with the application context first because the
     * orientation send at the end calls LanravoPreferences.instance() without a context. The intent
     * parameter is not read.
     */
    static void launch(final Activity activity, final Intent intent) {
        LanravoPreferences.instance(activity.getApplicationContext());
        LanravoUserPreferences.instance(activity.getApplicationContext());
        IntegrationVerification.verifyPermissions(activity);

        Lanravo.mIsLanravoActivityInForeground = true;
        TrackManager.initTracker(activity.getApplicationContext());

        // The screen choice runs on the UI thread; runOnUiThread runs the block at once if launch
        // is already on that thread and posts it otherwise, so the orientation send below may
        // happen first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelUnfinishedGameNotification(activity);

                boolean isNetworkConnected = NetworkStateListener.isNetworkConnected(activity.getApplicationContext());
                if (!isNetworkConnected) {
                    final Intent noNetworkIntent = new Intent(activity, NoNetworkActivity.class);
                    Bundle b = new Bundle();
                    // Packs a relaunch callback into the bundle; running it calls launch again
                    // with the same activity and repeats every check from the start.
                    b.putBinder("RelaunchLanravo", new NetworkStateListener.NetworkStateRunnable() {
                        @Override
                        public void run() {
                            launch(activity);
                        }
                    });
                    noNetworkIntent.putExtra("RelaunchLanravo", b);
                    activity.startActivity(noNetworkIntent);
                } else {
                    // Configuration errors found here are forwarded to the next screen as an
                    // extra, and when there are any, the environment and version checks are
                    // skipped.
                    ArrayList<String> errors = AppUtils.checkVariables(activity);
                    boolean isEmulated = AppUtils.isEmulator();

                    if (errors.size() == 0) {
                        AppUtils.checkEnvironment(activity);
                        AppUtils.checkAppCodeVersion(activity);
                    }
                    Class next = HomeActivity.class;
                    LanravoPreferences lanravo = LanravoPreferences.instance(activity);
                    LanravoUserPreferences lanravoUser = LanravoUserPreferences.instance(activity);
                    ReportScoreUtils.abortPendingMatch(activity);

                    // A skip flag of YES, in any case, marks the first-time experience as seen, so
                    // the welcome branch below is taken only when no grant is stored.
                    if ("YES".equalsIgnoreCase(lanravo.getSkipFTUE())) {
                        lanravoUser.setSeenFTUE(true);
                    }

                    // HomeActivity is the default; WelcomeActivity is chosen for a first launch
                    // that hasn't seen the FTUE, or whenever no grant is stored. E.g. a returning
                    // user with a grant goes home, while the same user with a null grant goes to
                    // welcome.
                    if ((!lanravoUser.hasSeenFTUE()) && lanravoUser.isFirstLaunch()) {
                        next = WelcomeActivity.class;
                    } else if (lanravo.getGrant() == null) {
                        next = WelcomeActivity.class;
                    }

                    // Root detection overrides both choices above, so a rooted device that isn't
                    // an emulator always gets RootedDeviceDetected.
                    if (isDeviceRooted()) {
                        Log.w("Root", "Show root activity");
                        next = RootedDeviceDetected.class;
                    }

                    // On every online launch the current server URL, game id and SDK version name
                    // are recorded as the last known values.
                    lanravo.setLastKnownServerUrl(lanravo.getServerUrl());
                    lanravo.setLastKnownGameId(lanravo.getGameId());
                    lanravo.setLastKnownVersionCode(Lanravo.SDKVersionShort());

                    Intent newIntent = new Intent(activity, next);

                    if (errors.size() > 0) newIntent.putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, errors);
                    if (isEmulated) newIntent.putExtra(WelcomeActivity.EMULATOR_ERROR, "Emulated");

                    // START_LANRAVO_CODE lets the caller recognise the result in onActivityResult.
                    activity.startActivityForResult(newIntent, Lanravo.START_LANRAVO_CODE);
                    activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                    // The deep link is read from the host activity's own intent, not from the
                    // intent parameter.
                    Intent lanravoIntent = activity.getIntent();
                    if (canProcessDeepLink(next, lanravoIntent)) {
                        DeepLinkHelper.processDeepLinkIntent(lanravoIntent);
                    }
                }
            }
        });

        // Runs on the calling thread right after the UI block is scheduled, whichever screen is
        // picked, including the no-network case.
        int previousOrientation = activity.getResources().getConfiguration().orientation;
        LanravoPreferences.instance().sendPreviousOrientation(previousOrientation);
    }

    /**
     * Compares simple class names case-insensitively and requires an intent carrying a data URI;
     * e.g. WelcomeActivity, or an intent without data, gives false.
     */
    private static boolean canProcessDeepLink(Class next, Intent lanravoIntent) {
        return next.getSimpleName().equalsIgnoreCase(HomeActivity.class.getSimpleName()) && lanravoIntent != null && lanravoIntent.getData() != null;
    }

    public static void abortMatch(final Activity activity) {
        if (LanravoContext.getCurrentMatch() == null) return;

        // For a synchronous tournament whose sync isn't complete, the abort is deferred: the
        // runnable calls abortMatch again once the bridge reports completion, and that call
        // re-checks this condition.
        if (isSyncTournamentPending()) {
            YojimboSyncBridge.handleMatchCompleted(new Runnable() {
                @Override
                public void run() {
                    abortMatch(activity);
                }
            });
            return;
        }

        // Reached only once any sync is complete; for a synchronous tournament it disconnects the
        // sync client before leaving the match.
        handleSyncShutdown();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelUnfinishedGameNotification(activity);
                ReplayUtil.stopReplay();

                Intent newIntent = new Intent(activity, HomeActivity.class);
                // Marks this HomeActivity launch as an abort; reportScore uses TYPE_SCORE.
                newIntent.putExtra(HomeActivity.EXTRA_TYPE, HomeActivity.TYPE_ABORT);

                // The match is read inside the runnable, so it must still be current when the
                // runnable runs; finalizeMatch below clears it only after it has been put in the
                // intent.
                newIntent.putExtra("plow_match", LanravoContext.getCurrentMatch());
                activity.startActivityForResult(newIntent, Lanravo.START_LANRAVO_CODE);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                // Under Unity the current match is not cleared here.
                if (!LanravoPreferences.instance(activity).isUnity()) {
                    finalizeMatch();
                }
            }
        });

        int previousOrientation = activity.getResources().getConfiguration().orientation;
        LanravoPreferences.instance().sendPreviousOrientation(previousOrientation);

        // These run on the calling thread and may run before the UI block, which reads the match
        // from LanravoContext rather than from mMatchInfo.
        ReportScoreUtils.clearPendingMatch();
        mMatchInfo = null;
    }

    private static void cancelUnfinishedGameNotification(Activity activity) {
        Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);
        // AlarmManager.cancel removes only an alarm whose PendingIntent has the same request code
        // (7) and an equal intent for LocalNotificationReceiver; with no such alarm the call does
        // nothing.
        PendingIntent residualPendingIntent = PendingIntent.getBroadcast(activity, 7, notificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(residualPendingIntent);
    }

    /**
     * Reports the score to the Lanravo Server
     *
     * @param activity the calling activity
     * @param score    the score
     */

    public static void reportScore(final Activity activity, final BigDecimal score) {
        if (LanravoContext.getCurrentMatch() == null) return;
        if (activity == null) return;

        // Uses the same deferral as abortMatch: the retried call reports the same score once sync
        // completes.
        if (isSyncTournamentPending()) {
            YojimboSyncBridge.handleMatchCompleted(new Runnable() {
                @Override
                public void run() {
                    reportScore(activity, score);
                }
            });
            return;
        }

        handleSyncShutdown();

        // Unlike abortMatch, reporting needs the network. When offline it opens NoNetworkActivity
        // with a callback that retries reportScore with the same score, and nothing is cleared.
        boolean isNetworkConnected = NetworkStateListener.isNetworkConnected(activity.getApplicationContext());
        if (!isNetworkConnected) {
            final Intent noNetworkIntent = new Intent(activity, NoNetworkActivity.class);
            Bundle b = new Bundle();
            b.putBinder("RelaunchLanravo", new NetworkStateListener.NetworkStateRunnable() {
                @Override
                public void run() {
                    reportScore(activity, score);
                }
            });
            noNetworkIntent.putExtra("RelaunchLanravo", b);

            activity.startActivity(noNetworkIntent);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReplayUtil.stopReplay();

                Intent i = new Intent(activity, HomeActivity.class);
                // Lets the receiving side unmarshal the Match parcelable put in the extras below.
                i.setExtrasClassLoader(Match.class.getClassLoader());
                i.putExtra(HomeActivity.EXTRA_TYPE, HomeActivity.TYPE_SCORE);
                // Sent as the BigDecimal's toString, which keeps the scale, e.g. new
                // BigDecimal("12.50") is sent as "12.50".
                i.putExtra("score", score.toString());
                i.putExtra("plow_match", LanravoContext.getCurrentMatch());

                activity.startActivityForResult(i, Lanravo.START_LANRAVO_CODE);

                // Clearing happens after the intent already holds the match, so HomeActivity still
                // receives it.
                if (!LanravoPreferences.instance(activity).isUnity()) {
                    finalizeMatch();
                }

                cancelUnfinishedGameNotification(activity);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });

        int previousOrientation = activity.getResources().getConfiguration().orientation;
        LanravoPreferences.instance().sendPreviousOrientation(previousOrientation);

        ReportScoreUtils.clearPendingMatch();
        mMatchInfo = null;
    }

    /**
     * True only when a current tournament exists, is synchronous, and hasn't finished syncing; a
     * null tournament counts as not pending.
     */
    private static boolean isSyncTournamentPending() {
        Tournament currentTournament = LanravoContext.getCurrentTournament();
        return currentTournament != null && currentTournament.isSynchronous() && !currentTournament.isSyncCompleted();
    }

    /**
     * Disconnects for any synchronous tournament whatever its sync state; callers reach it only
     * after isSyncTournamentPending is false.
     */
    private static void handleSyncShutdown() {
        Tournament currentTournament = LanravoContext.getCurrentTournament();
        if (currentTournament != null && currentTournament.isSynchronous()) {
            ContraUtils.log(Lanravo.TAG, "d", "Lanravo received match completion. Shutting down yojimbo...");
            YojimboSyncBridge.disconnectClient();
        }
    }

    /**
     * Set unity game id
     *
     * @param activity
     * @param gameId
     */
    public static void setUnityGameId(Activity activity, String gameId) {
        // Creates or fetches the preferences singleton with this activity before the static setter
        // runs; setUnityGameEnvironment follows the same order.
        LanravoPreferences.instance(activity);
        LanravoPreferences.setUnityGameId(gameId);
    }

    public static void setUnityGameEnvironment(Activity activity, String environment) {
        LanravoPreferences.instance(activity);
        LanravoPreferences.setUnityGameEnvironment(environment);
    }

    /**
     * Check to see if a match is currently in progress
     *
     * @return a boolean telling you if a match is in progress
     */
    public static boolean isMatchInProgress() {
        return LanravoContext.getCurrentMatch() != null;
    }

    /**
     * Get a random number generator (RNG) for the current match.
     *
     * @return the lanravo random object
     */
    public static LanravoRandom getRandom() {
        // The generator comes from the helper keyed on the current match, so it follows the match;
        // with no current match the helper receives null.
        return LanravoRandomUtils.getInstance(LanravoContext.getCurrentMatch()).getRandom();
    }

    /**
     * Register a GCM or FCM push token with the Lanravo server for push notifications
     *
     * @param context           An instance of context
     * @param registrationToken The registration token
     */

    public static void registerPushToken(Context context, String registrationToken) {
        PushRegistrationService.register(context, registrationToken);
    }

    /**
     * Updates the player's Heartbeat Score.
     */
    public static void updatePlayersCurrentScore(final Activity activity, final BigDecimal score) {
        // Settings are read once per match: the first call builds HeartbeatPreferences and later
        // calls reuse it until finalizeMatch clears it.
        if (heartbeatPreferences == null) {
            heartbeatPreferences = new HeartbeatPreferences(activity);
        }

        if (!heartbeatPreferences.enabled) return;

        long currentTimeMillis = new Date().getTime();

        // Throttles sends. E.g. with a 30-second setting and a send at t=100000 ms, a call at
        // t=120000 is skipped (20000 < 30000) and one at t=130000 sends; the first call of a match
        // always sends because the timestamp starts at 0.
        if (heartbeatPreferences.shouldSendHeartbeat(currentTimeMillis)) {
            ApiClient apiClient = ApiClient.getInstance(activity);
            UserApi.HeartbeatScore scoreParams = new UserApi.HeartbeatScore();
            scoreParams.score = score;
            scoreParams.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();

            LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(activity.getApplicationContext());
            User user = userPrefs.getUser();

            // Needs a stored user and a current match in which that user has a player; the request
            // is asynchronous and both callbacks ignore the outcome.
            apiClient.user()
                    .createHeartbeatScore(
                            user.getId(),
                            LanravoContext.getCurrentMatch().getId(),
                            LanravoContext.getCurrentMatch().getPlayerByUser(userPrefs.getUser()).getId(),
                            scoreParams,
                            new Callback<Heartbeat>() {
                                @Override
                                public void failure(RetrofitError error) {
                                }

                                @Override
                                public void success(Heartbeat heartbeat, Response response) {
                                }
                            });

            // The timestamp advances when the request is queued, not when it succeeds, so a failed
            // send still waits a full interval.
            heartbeatPreferences.heartbeatTimestamp = currentTimeMillis;
        }
    }

    /**
     * Retrieves the match rules.
     *
     * @return Match rules as a Map<String, String>.
     */
    public static Map<String, String> getMatchRules() {
        Map<String, String> matchRulesMap = new HashMap<>();

        // Needs a current match. Rules are keyed by name, so when two rules share a name the later
        // one in the list wins.
        for (Tournament.Rule rule : LanravoContext.getCurrentMatch().getRules()) {
            matchRulesMap.put(rule.getName(), rule.getValue());
        }

        return matchRulesMap;
    }

    @Nullable
    public static MatchInfo getMatchInfo(Activity activity) {
        // Built once and cached; later calls return the same object even if the current match
        // changes, until reportScore or abortMatch reset it.
        if (mMatchInfo == null) {
            LanravoPreferences lanravoPreferences = LanravoPreferences.instance(activity);

            Tournament currentTournament = LanravoContext.getCurrentTournament();
            mMatchInfo = new MatchInfo(currentTournament, LanravoContext.getCurrentMatch());
        }
        return mMatchInfo;
    }

    /**
     * This function is used to send any extra metadata that the game hasn't sent to the backend to Cognito
     * At most 10 entries are sent, and only strings are sent
     *
     * @param extraMeta
     * @param prelaunch
     */
    public static void addMetadataForMatchInProgress(Map<?, ?> extraMeta, boolean prelaunch) {
        // Only HashMap instances are handled, so any other Map type or null sends nothing. Which
        // 10 pairs are kept depends on HashMap iteration order, and prelaunch is not read.
        Map<String, String> metaMap = new HashMap<>();

        // Check if it's a map
        if (extraMeta != null && extraMeta instanceof HashMap) {
            // Loop through the map extracting keys and values
            for (Map.Entry<?, ?> entry : extraMeta.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();

                // Add them to the map if they are both strings and the map has fewer than 10 entries
                if (key instanceof String && value instanceof String && metaMap.size() < 10) {
                    metaMap.put((String) key, (String) value);
                }
            }

            // Send the info
            CognitoTrackManager.instance(null).trackEvent(SKZ_PUBLISHER_ANALYTICS_EVENT, metaMap, null);
        }
    }


    /**
     * Parses a JSON object string and reads each top-level value with getString, so non-string
     * values arrive as text. The result is forwarded as a HashMap, which passes the HashMap check,
     * and the 10-entry cap applies; malformed JSON throws JSONException before anything is sent.
     */
    public static void addMetadataForUnityMatchInProgress(String extraMeta, boolean prelaunch) throws JSONException {
        // Create a new HashMap
        Map<String, String> metaMap = new HashMap<>();

        // Build the JSON object
        JSONObject jObject = new JSONObject(extraMeta);

        // Get all the keys and populate the metaMap.
        Iterator<String> keys = jObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String value = jObject.getString(key);
            metaMap.put(key, value);
        }

        // Send off the metadata
        addMetadataForMatchInProgress(metaMap, prelaunch);
    }

    /**
     * Get the current users screen name
     *
     * @param activity Activity
     * @return User's screen name
     */
    public static String currentUserDisplayName(Activity activity) {
        // Returns an empty string, not null, when no user is stored.
        String result = "";
        LanravoUserPreferences instance = LanravoUserPreferences.instance(activity.getApplicationContext());
        User user = instance.getUser();
        if (user != null) {
            result = user.getUsername();
        }
        return result;
    }

    /**
     * Get the current {@link com.lanravo.model.Player player} details
     *
     * @param activity Activity
     * @return the current player
     */
    public static Player player(Activity activity) {
        LanravoUserPreferences sharedInstance = LanravoUserPreferences.instance(activity);
        User currentUser = sharedInstance.getUser();

        Player currentPlayer = null;
        // Returns null when no match is in progress; otherwise the match looks up the player by
        // the stored user.
        if (LanravoContext.getCurrentMatch() != null) {
            currentPlayer = LanravoContext.getCurrentMatch().getPlayerByUser(currentUser);
        }

        return currentPlayer;
    }

    /**
     * Retrieves the LanravoPlayer for the current user.
     *
     * @param activity The calling activity.
     * @return A LanravoPlayer instance.
     */
    public static LanravoPlayer getPlayerDetails(Activity activity) {
        LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(activity);
        User user = lanravoUserPreferences.getUser();

        // Never null: with no stored user the result has null fields and isCurrentPlayer false.
        return new LanravoPlayer(user);
    }

    private static String getMatchInfoJsonString(Activity activity) {
        // Uses a plain Gson rather than the snake_case GSON above, so field names are written
        // unchanged.
        return new Gson().toJson(getMatchInfo(activity));
    }

    /**
     * Looks in Android metadata for the given key.
     *
     * @param metadataKey Key to look for
     * @param activity    Calling activity, used for context
     * @return Value or null
     */
    private static String getMetadata(String metadataKey, Activity activity) {
        Object metadataValue = null;
        try {
            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(
                            activity.getPackageName(),
                            PackageManager.GET_META_DATA
                    );
            // Any metadata value type is turned into its string form, e.g. a boolean true becomes
            // "true". A missing key, a missing metadata bundle, or a failed lookup gives null.
            if (ai.metaData != null) {
                metadataValue = ai.metaData.get(metadataKey);
                if (metadataValue != null) {
                    metadataValue = String.valueOf(metadataValue);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ContraUtils.log("Lanravo", "e", e, "Could not get metadata with name " + metadataKey);
        }
        return (String) metadataValue;
    }

    /**
     * Get the server URL from {@link LanravoPreferences lanravo preferences}
     * <p>
     * Falls back to the lanravo_production metadata flag if no server URL is stored
     * <p>
     * Defaults to sandbox if not present
     *
     * @param activity Calling activity
     * @return Server URL string
     */
    private static String getServerUrl(Activity activity) {
        LanravoPreferences lanravo = LanravoPreferences.instance(activity);
        String serverUrl = lanravo.getServerUrl();

        // A stored non-empty URL wins. Otherwise the lanravo_production metadata decides:
        // Boolean.parseBoolean is true only for "true" in any case, so "TRUE" picks production
        // while "yes", "1" or a missing key pick sandbox.
        if (serverUrl == null || "".equals(serverUrl)) {
            String lanravoProduction = getMetadata("lanravo_production", activity);
            boolean isProduction = Boolean.parseBoolean(lanravoProduction);
            if (isProduction) {
                serverUrl = "https://production.example";
            } else {
                serverUrl = "https://sandbox.example";
            }
        }

        return serverUrl;
    }

    private static boolean shouldBlockDevice(Activity activity) {
        // True only when the resolved URL equals the production URL exactly, whether it was stored
        // or picked from metadata.
        return getServerUrl(activity).equals("https://production.example");
    }

    private static boolean isDeviceRooted() {
        // The log line evaluates all three checks, and the return then runs them again with
        // short-circuiting, so the checks can run twice per call.
        Log.w("Root", "isEmulator " + AppUtils.isEmulator() + " root1: " + checkRootMethod1() + " root2: " + checkRootMethod2() + " root 3 " + checkRootMethod3());
        // Emulators are never reported as rooted; otherwise any one check is enough.
        return !AppUtils.isEmulator() && (checkRootMethod1() || checkRootMethod2() || checkRootMethod3());
    }

    private static boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;
        Log.w("Root", "Build Tags: " + buildTags);
        // A null tag string counts as not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static void finalizeMatch() {
        // Resets per-match state, so a later updatePlayersCurrentScore builds fresh heartbeat
        // settings.
        LanravoContext.clearCurrentMatch();
        Lanravo.calledStartMatch = false;
        heartbeatPreferences = null;
    }

    private static boolean checkRootMethod2() {
        String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };

        // Stops at the first listed path that exists; this only checks the file system at these
        // fixed paths.
        for (String path : paths) {
            if (new File(path).exists()) {
                Log.w("Root", "checkRootMethod2 failed: " + path);
                return true;
            }
        }

        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            // Runs which at a fixed path, and any output line counts as su being found. Any
            // failure, such as exec throwing, is treated as not rooted, and the process is
            // destroyed in finally if it was started.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            else return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * Returns the version name, which launch also stores as the last known version code.
     */
    public static String SDKVersionShort() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Per-match heartbeat settings plus the time of the last send, read from game settings when
     * constructed.
     */
    private static class HeartbeatPreferences {
        String heartbeatStatus;
        boolean enabled;
        Integer heartbeatSeconds;

        long heartbeatTimestamp;

        HeartbeatPreferences(Activity activity) {
            LanravoPreferences lanravoPreferences = LanravoPreferences.instance(activity);
            this.heartbeatStatus = lanravoPreferences.getSetting(GameSetting.HEARTBEAT_STATUS);
            // Enabled unless the status is OFF, or is CASH while the current tournament isn't
            // cash. E.g. CASH with a cash tournament, or any other status including null, enables
            // it; the tournament is read only for CASH and must exist then.
            this.enabled = !"CASH".equals(heartbeatStatus) || LanravoContext.getCurrentTournament().isCash();
            this.enabled = this.enabled && !"OFF".equals(heartbeatStatus);
            String heartbeatSecondsString = lanravoPreferences.getSetting(GameSetting.HEARTBEAT_SECONDS);
            // The seconds setting must parse as an integer; null or non-numeric text makes
            // parseInt throw NumberFormatException.
            this.heartbeatSeconds = Integer.parseInt(heartbeatSecondsString);
            this.heartbeatTimestamp = 0;
        }

        boolean shouldSendHeartbeat(long currentTimeMillis) {
            // Compares in milliseconds, e.g. a 15-second setting needs 15000 ms since the last
            // send.
            return (currentTimeMillis - heartbeatPreferences.heartbeatTimestamp) >= (heartbeatPreferences.heartbeatSeconds * 1000);
        }
    }
}
