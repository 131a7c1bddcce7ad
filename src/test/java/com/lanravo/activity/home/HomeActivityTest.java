/*
 * Tests of HomeActivity: registration of the running instance, push-token upload, push
 * notifications shown as in-app banners, deep links followed on tap, and system UI visibility by
 * device model and orientation. Pushes are sent as broadcasts of the C2DM receive action with
 * message, deep_link_url and navigation extras; banners are read from the fragment tagged
 * InAppNotification.TAG, and React events from RCTDeviceEventEmitter as strings. Queued banners
 * come up one per DISPLAY_INTERVAL, so advance moves the main looper clock to reach each one.
 */
package com.lanravo.activity.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.modules.core.RCTDeviceEventEmitter;
import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.server.LanravoServerStub;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.LoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final String MODAL = "progress_modal_dialog";
    /**
     * Event name that the visibility tests expect, followed by a space and true or false.
     */
    private static final String SYS_UI = SystemUiVisibilityHelper.SYS_UI_VISIBILITY_CHANGE;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static List<String> events() {
        // Events in emit order; reset clears the list at the start of each test.
        return RCTDeviceEventEmitter.getEvents().stream().map(Object::toString).collect(Collectors.toList());
    }

    private static String shown(HomeActivity home) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(InAppNotification.TAG);
        // Null when no banner fragment is attached; otherwise the banner's root view must be a
        // TextView for its text to be read.
        return f == null ? null : ((TextView) f.getView()).getText().toString();
    }

    private static void tap(HomeActivity home) {
        // Requires a banner to be shown; otherwise the lookup returns null and the call throws.
        home.getSupportFragmentManager().findFragmentByTag(InAppNotification.TAG).getView().performClick();
        TestSupport.idle();
    }

    private static void push(String message, String link, String navigation) {
        // Sent through the application context; the idle lets the receiver handle it before the
        // next step.
        TestSupport.context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message).putExtra("deep_link_url", link).putExtra("navigation", navigation));
        TestSupport.idle();
    }

    private static void advance(int millis) {
        // idleFor runs the tasks due within the span and advances the looper clock by it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchOpensHomeWithInjectedController() {
        // Signed in with FTUE already seen, so Play is expected to start home directly.
        TestSupport.signIn("user-1", "alice");
        LanravoUserPreferences.instance(TestSupport.context()).setSeenFTUE(true);
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.findViewById(ExampleGameActivity.PLAY_BUTTON_ID).performClick();
        TestSupport.idle();
        Intent next = shadowOf(game).getNextStartedActivity();

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        HomeActivity home = controller.get();
        // Home registers itself statically while alive; destroy must clear it.
        assertSame(home, HomeActivity.getHomeActivity());
        assertTrue(home.mController instanceof HomeActivityControllerImpl);
        assertNotNull(home.findViewById(R.id.in_app_notification_container));
        controller.destroy();
        assertNull(HomeActivity.getHomeActivity());
    }

    @Test
    public void registerPushTokenReachesServer() throws Exception {
        LanravoServerStub server = TestSupport.startServer();
        server.addAccount("alice", "secret", "user-1");
        boolean[] signedIn = {false};
        // Sign-in is the first request the stub records and the push token the second, hence
        // waiting for two and reading index 1.
        LoginUtil.getInstance(TestSupport.context()).login("alice", "secret", () -> signedIn[0] = true, () -> { }, false);
        TestSupport.waitFor(() -> signedIn[0]);

        Lanravo.registerPushToken(TestSupport.context(), "token-9");
        TestSupport.waitFor(() -> server.getReceived().size() == 2);
        LanravoServerStub.Received received = server.getReceived().get(1);
        // There is no tearDown in this class, so this test stops its own stub.
        server.stop();
        assertEquals("/users/user-1/push_tokens", received.path);
        assertEquals("Bearer " + LanravoPreferences.instance().getGrant(), received.authorization);
        assertEquals("{\"token\":\"token-9\"}", received.body);
    }

    @Test
    public void pushesWhileHomeClosedShowOneAtATimeOnOpenAndTapFollowsLink() {
        // Both pushes arrive before any home exists; on open only the first is shown, and the
        // second comes up one DISPLAY_INTERVAL after the tap.
        push("first", "lanravo://home?link=showStore", null);
        push("second", null, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("first", shown(home));

        tap(home);
        assertNull(shown(home));
        // Tapping hides the banner and emits a GotoDestination event derived from the link value
        // showStore, here destination Store.
        assertTrue(events().contains("GotoDestination {destination=Store}"));

        advance(InAppNotification.DISPLAY_INTERVAL);
        assertEquals("second", shown(home));
    }

    @Test
    public void pushWhileHomeOpenShowsAtOnce() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        push("now", null, null);
        assertEquals("now", shown(home));
    }

    @Test
    public void chatMessageForCurrentRoomIsSkipped() {
        // With the current chat room set to general, the chat push for general is dropped; the
        // pushes for vip and for no room after roomName= are still shown, in order.
        HomeActivityControllerImpl.setChatRoom("general");
        push("in room", "lanravo://home?link=chat/?roomName=general", "chat");
        push("other room", "lanravo://home?link=chat/?roomName=vip", "chat");
        push("no room", "lanravo://home?link=chat/?roomName=", "chat");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        // Nothing is shown at first; the vip push appears only after one interval and the next one
        // after another.
        assertNull(shown(home));
        advance(InAppNotification.DISPLAY_INTERVAL);
        assertEquals("other room", shown(home));
        advance(InAppNotification.DISPLAY_INTERVAL);
        assertEquals("no room", shown(home));
    }

    @Test
    public void pushLinkTappedBeforeMountIsFollowedOnMount() {
        push("trophies", "lanravo://home?link=showTrophies", null);
        // Created, started and resumed but not made visible, so the home screen is not mounted
        // yet.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        HomeActivity home = controller.get();
        TestSupport.idle();
        assertFalse(home.isHomeScreenMounted());
        // A tap before mounting emits no event and shows the progress modal instead; visible()
        // then mounts the screen, emits the event and removes the modal.
        tap(home);
        assertFalse(events().contains("GotoDestination {destination=Trophies}"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(MODAL));

        controller.visible();
        TestSupport.idle();
        assertTrue(events().contains("GotoDestination {destination=Trophies}"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag(MODAL));
    }

    @Test
    public void s8InPortraitHidesNavigationBarAndReportsVisibility() {
        // The model is set before the activity is built; in the default portrait orientation the
        // navigation bar is hidden and the first event reports false.
        ShadowBuild.setModel("SM-G950F");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View decor = controller.get().getWindow().getDecorView();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility());
        assertEquals(SYS_UI + " false", events().get(0));

        // After focus, the events are cleared so only the two dispatched changes count: visible
        // reports true, hidden navigation reports false.
        controller.windowFocusChanged(true);
        RCTDeviceEventEmitter.clear();
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertEquals(Arrays.asList(SYS_UI + " true", SYS_UI + " false"), events());
    }

    @Test
    public void otherModelsAndLandscapeKeepNavigationBar() {
        // One activity is built under a model with no special handling, the other under a second
        // model but with landscape stored as the previous orientation; both keep their flags at 0
        // and emit no visibility event.
        ShadowBuild.setModel("Pixel 7");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowBuild.setModel("SM-G955U");
        LanravoPreferences.instance().sendPreviousOrientation(Configuration.ORIENTATION_LANDSCAPE);
        HomeActivity landscape = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(0, home.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(0, landscape.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(events().stream().anyMatch(e -> e.startsWith(SYS_UI)));
    }
}
