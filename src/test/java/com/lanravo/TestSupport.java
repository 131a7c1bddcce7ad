/*
 * Static helpers shared by the Robolectric tests: reset empties SDK static state through
 * reflection, and the other methods set manifest meta-data, start the server stub, store a
 * session, set a current match and pump the main looper. Tests call reset first in setUp, then
 * startServer or signIn, because those write into the preferences singletons that reset re-binds
 * to the current test's application. waitFor mixes polling with idle so callbacks that answers
 * from other threads post to the main looper get to run.
 */
package com.lanravo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.modules.core.RCTDeviceEventEmitter;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.server.LanravoServerStub;
import com.lanravo.sync.YojimboClient;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.SyncOverlayView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Shared set-up: the SDK keeps process-wide singletons, which outlive a Robolectric test's
 * application, so each test starts by clearing them.
 */
public final class TestSupport {
    /**
     * No instances; every member is static.
     */
    private TestSupport() {
    }

    public static Context context() {
        // Robolectric gives each test its own application, which is why reset re-binds the
        // preferences to it.
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        // Pairs of class name and static field name, each set to null below. Names must match the
        // declared fields exactly: setStatic looks them up by name and throws NoSuchFieldException
        // or ClassNotFoundException on any mismatch, which fails the test's setUp.
        String[][] singletons = {
                {"com.lanravo.util.LanravoPreferences", "sInstance"},
                {"com.lanravo.util.LanravoUserPreferences", "sInstance"},
                {"com.lanravo.util.LoginUtil", "sInstance"},
                {"com.lanravo.util.LanravoRandomUtils", "sInstance"},
                {"com.lanravo.util.GameActivityDelegate", "sInstance"},
                {"com.lanravo.util.GameActivityDelegate", "mSyncOverlayView"},
                {"com.lanravo.api.ApiClient", "sInstance"},
                {"com.lanravo.sso.AccountAuthController", "sInstance"},
                {"com.lanravo.tracking.CognitoTrackManager", "sInstance"},
                {"com.lanravo.tracking.AnalyticsBackend", "sInstance"},
                {"com.lanravo.activity.HomeActivity", "sHomeActivity"},
                {"com.lanravo.activity.home.HomeActivityHelper", "mActivity"},
                {"com.lanravo.activity.home.PushNotificationHelper", "mShowingNotification"},
                {"com.lanravo.activity.home.PushNotificationHelper", "mPushPendingDeepLink"},
                {"com.lanravo.util.deeplink.DeepLinkHelper", "pendingDeepLinkHost"},
                {"com.lanravo.util.deeplink.DeepLinkHelper", "deepLinkIntent"},
                {"com.lanravo.util.deeplink.DeepLinkHelper", "pendingDeepLinkIntent"},
                {"com.lanravo.util.deeplink.DeepLinkHelper", "mHomeActivity"},
                {"com.lanravo.Lanravo", "heartbeatPreferences"},
                {"com.lanravo.Lanravo", "mMatchInfo"},
        };
        for (String[] singleton : singletons) {
            setStatic(singleton[0], singleton[1], null);
        }
        // The two booleans are set to false rather than null, since Field.set with null throws
        // IllegalArgumentException for a primitive field; the chat room is reset to an empty
        // string.
        setStatic("com.lanravo.util.deeplink.DeepLinkHelper", "isHomeScreenReady", false);
        setStatic("com.lanravo.util.GameActivityDelegate", "mIsSyncMatchInProgress", false);
        setStatic("com.lanravo.activity.home.PushNotificationHelper", "mChatRoom", "");
        ((Queue<?>) getStatic("com.lanravo.activity.home.PushNotificationHelper", "mPushMessages")).clear();
        // Remaining state is reset through the SDK's own public calls rather than reflection.
        LanravoContext.clearCurrentMatch();
        SyncOverlayView.clearInstance();
        RCTDeviceEventEmitter.clear();
        YojimboClient.getInstance().setListener(null);
        // Re-creates both preferences singletons with this test's application, so the context-free
        // instance() calls the tests make find an instance.
        LanravoPreferences.instance(context());
        LanravoUserPreferences.instance(context());
    }

    public static void setStatic(String className, String fieldName, Object value) throws Exception {
        // getDeclaredField searches only the named class, not its superclasses; passing null as
        // the receiver requires a static field, otherwise Field.set throws NullPointerException.
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStatic(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Puts a value in the application's manifest meta-data, as a game's manifest would.
     */
    public static void setMetadata(String key, String value) {
        Context context = context();
        // Edits the package manager's mutable package info for this app, so the SDK reads the
        // value back as manifest meta-data during the same test.
        android.content.pm.ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // An app with no meta-data has a null bundle; it is created on first use, and later keys
        // join the same bundle, as the two keys in WelcomeActivityTest's setUp do.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /**
     * Starts the server stand-in on this machine and points the SDK's server URL at it.
     */
    public static LanravoServerStub startServer() throws Exception {
        // Starts the stub with 0 as its port argument and stores the URL it reports after start as
        // the SDK's server URL, so SDK requests in the test reach it.
        LanravoServerStub server = new LanravoServerStub(0).start();
        LanravoPreferences.instance(context()).setServerUrl(server.getUrl());
        return server;
    }

    /**
     * Stores a signed-in session with the given user, as a sign-in leaves it.
     */
    public static User signIn(String userId, String username) {
        // The grant is "grant-" plus the id, for example grant-user-1, and becomes the token in
        // later Bearer headers.
        User user = new User(userId, username, "https://avatars.example/" + userId, "https://flags.example/us");
        LanravoPreferences.instance(context()).setGrant("grant-" + userId);
        LanravoUserPreferences.instance(context()).setUser(user);
        return user;
    }

    /**
     * A two-player match of user-1 (player 12) and user-2 (player 7), set current.
     */
    public static Match startMatch(Tournament tournament) {
        // The match takes its tournament id from the argument, so it agrees with the tournament
        // passed to setCurrentMatch.
        Match match = new Match("match-1", tournament.getId(), Arrays.asList(
                new Player("12", "user-1", "alice", "https://avatars.example/user-1", "https://flags.example/us"),
                new Player("7", "user-2", "bob", "https://avatars.example/user-2", "https://flags.example/fr")),
                Arrays.asList(new Tournament.Rule("rounds", "3"), new Tournament.Rule("time", "60")));
        LanravoContext.setCurrentMatch(match, tournament);
        return match;
    }

    public static void idle() {
        // Runs the tasks on the main looper that are due now without moving its clock; delayed
        // tasks need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (server answers arrive on other threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline on the wall clock; the condition is checked before any sleep, so an
        // already true one returns after one final idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            // Sleeps 10 ms to let other threads progress, then idles so anything they posted runs
            // before the next check.
            Thread.sleep(10);
            idle();
        }
        // A last idle lets work queued alongside the callback that made the condition true finish
        // before the test asserts.
        idle();
    }
}
