/*
 * Robolectric tests of the launch flow that starts when the example game's play button is pressed.
 * Each test sets manifest meta-data and stored state through TestSupport, clicks play, lets the
 * main looper run and checks which SDK screen the game started next: welcome, home, no-network or
 * rooted-device. Together they cover a first launch, waiting for connectivity, a stored sign-in
 * with the welcome flow skipped plus a deep link, rooted and emulated devices, integration faults,
 * and a sign-out when the game id or server URL changed since the previous launch.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import com.facebook.react.modules.core.RCTDeviceEventEmitter;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.NoNetworkActivity;
import com.lanravo.activity.RootedDeviceDetected;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private LanravoPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Every test starts with game id 42 unless it overrides it.
        TestSupport.setMetadata("lanravo_game_id", "42");
        prefs = LanravoPreferences.instance(TestSupport.context());
    }

    private static ExampleGameActivity game(Intent intent) {
        return Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
    }

    private static Intent launch(ExampleGameActivity game) {
        game.findViewById(ExampleGameActivity.PLAY_BUTTON_ID).performClick();
        // Idling runs the work posted during the click, so the next activity has been started
        // before it is read.
        TestSupport.idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call.
        return shadowOf(game).getNextStartedActivity();
    }

    private static String next(ExampleGameActivity game) {
        return launch(game).getComponent().getClassName();
    }

    private static <T extends Activity> T open(Class<T> type, Intent next) {
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Asserts that the intent targets the expected screen before building that screen from it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchWithNetworkOpensWelcome() {
        Intent next = launch(game(null));
        // A clean first launch passes no startup errors.
        assertNull(next.getStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS));
        WelcomeActivity welcome = open(WelcomeActivity.class, next);
        assertEquals("Sign in", text(welcome, R.id.skz_welcome_sign_in_btn));
        // The launch records the SDK version as the last known one.
        assertEquals(Lanravo.SDKVersionShort(), prefs.getLastKnownVersionCode());
    }

    @Test
    public void offlineWaitsForNetworkThenLaunchGoesOn() {
        ConnectivityManager cm = TestSupport.context().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the launch shows NoNetworkActivity and starts nothing else.
        shadowOf(cm).setActiveNetworkInfo(null);
        ExampleGameActivity game = game(null);
        NoNetworkActivity noNetwork = open(NoNetworkActivity.class, launch(game));
        assertEquals("No internet connection", text(noNetwork, R.id.skz_message_title));
        assertNull(shadowOf(game).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast lets the waiting launch resume: the no-network screen
        // finishes and the welcome screen opens.
        TestSupport.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertTrue(noNetwork.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedGrantWithSkipFtueOpensHomeAndFollowsDeepLink() {
        // The skip-FTUE value is lower case here and upper case in a later test, and both open
        // home.
        TestSupport.setMetadata("lanravo_skip_ftue", "yes");
        TestSupport.signIn("user-1", "alice");
        ExampleGameActivity game = game(new Intent(Intent.ACTION_VIEW, Uri.parse("lanravo://x?link=showStore")));
        HomeActivity home = open(HomeActivity.class, launch(game));
        assertTrue(LanravoUserPreferences.instance(home).hasSeenFTUE());
        // The showStore deep link reaches the React layer as a GotoDestination event for Store.
        assertTrue(RCTDeviceEventEmitter.getEvents().toString().contains("GotoDestination {destination=Store}"));
    }

    @Test
    public void rootedDeviceOpensRootedScreenUnlessEmulator() {
        // test-keys in Build.TAGS marks the device as rooted.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        RootedDeviceDetected rooted = open(RootedDeviceDetected.class, launch(game(null)));
        assertEquals("Rooted device detected", text(rooted, R.id.skz_message_title));

        // A generic fingerprint marks an emulator, which still opens welcome but passes an
        // Emulated error.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk/generic");
        Intent next = launch(game(null));
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Emulated", next.getStringExtra(WelcomeActivity.EMULATOR_ERROR));
    }

    @Test
    public void integrationFaultsShowFailureDialogAndSkipEnvironmentCheck() {
        // With the game id meta-data removed and a different last known id stored, the launch
        // would otherwise look like a changed game.
        TestSupport.setMetadata("lanravo_game_id", null);
        prefs.setLastKnownGameId("41");
        TestSupport.signIn("user-1", "alice");
        open(WelcomeActivity.class, launch(game(null)));
        assertEquals("The game is not set up for Lanravo:\nMissing game id: add the lanravo_game_id meta-data",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The grant survives, so the changed-game sign-out did not run while integration faults
        // were found.
        assertEquals("grant-user-1", prefs.getGrant());
    }

    @Test
    public void changedGameIdOrServerUrlSinceLastLaunchSignsOut() {
        // Changing this stored URL between launches is what triggers the second sign-out below.
        prefs.setServerUrl("http://127.0.0.1:1/");
        TestSupport.setMetadata("lanravo_skip_ftue", "YES");
        TestSupport.signIn("user-1", "alice");
        ExampleGameActivity game = game(null);
        assertEquals(HomeActivity.class.getName(), next(game));

        // A game id that differs from the last launch signs the player out and returns to welcome.
        TestSupport.setMetadata("lanravo_game_id", "43");
        assertEquals(WelcomeActivity.class.getName(), next(game));
        assertNull(LanravoUserPreferences.instance(game).getUser());

        TestSupport.signIn("user-1", "alice");
        assertEquals(HomeActivity.class.getName(), next(game));
        prefs.setServerUrl("http://127.0.0.1:2/");
        assertEquals(WelcomeActivity.class.getName(), next(game));
        // Signing out on a changed server URL also clears the grant.
        assertNull(prefs.getGrant());
    }
}
