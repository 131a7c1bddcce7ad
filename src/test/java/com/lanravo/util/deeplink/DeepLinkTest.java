/*
 * Follows deep links through DeepLinkDispatcherActivity and HomeActivity and checks the React
 * Native events they emit, read from the stubbed RCTDeviceEventEmitter as "name data" strings.
 * setUp signs a user in and marks the first-run flow as seen. tutorial() sets whether the
 * match-stream tutorial was seen, which decides whether a link is followed. dispatch() runs the
 * dispatcher, which must finish itself at once. follow() clears the events, dispatches a link and
 * strips the two events that open every followed link, returning the rest.
 */
package com.lanravo.util.deeplink;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.react.modules.core.RCTDeviceEventEmitter;
import com.lanravo.TestSupport;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.model.Tournament;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.LoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static final String MODAL = "progress_modal_dialog";
    private static final String STORE = "lanravo://home?link=showStore";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("user-1", "alice");
        LanravoUserPreferences.instance(TestSupport.context()).setSeenFTUE(true);
    }

    private static void tutorial(boolean seen) {
        LanravoUserPreferences.instance(TestSupport.context()).setSeenMatchStreamTutorial(seen);
    }

    private static List<String> events() {
        // Each event prints as its name, or as its name plus a space and its data, where map data
        // shows as {key=value}.
        return RCTDeviceEventEmitter.getEvents().stream().map(Object::toString).collect(Collectors.toList());
    }

    private static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestSupport.idle();
        return home;
    }

    private static DeepLinkDispatcherActivity dispatch(Intent intent) {
        // Only create() runs, because the dispatcher must already be finishing once onCreate
        // returns.
        DeepLinkDispatcherActivity activity = Robolectric.buildActivity(DeepLinkDispatcherActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static List<String> follow(String url) {
        RCTDeviceEventEmitter.clear();
        dispatch(view(url));
        List<String> events = events();
        // Every followed link first closes open modals and the side menu drawer.
        assertEquals(Arrays.asList("closeOpenModals", "ToggleSideMenuDrawer close"), events.subList(0, 2));
        return events.subList(2, events.size());
    }

    @Test
    public void viewLinkLaunchesHomeWhichFollowsItOnceMounted() {
        Intent link = view("lanravo://home?link=chat/?roomName=general");
        ResolveInfo resolved = TestSupport.context().getPackageManager().resolveActivity(link, 0);
        // The manifest must route a VIEW intent for a lanravo link to the dispatcher.
        assertEquals(DeepLinkDispatcherActivity.class.getName(), resolved.activityInfo.name);

        // With no home mounted, the dispatcher emits nothing and only starts the next activity.
        Intent next = shadowOf(dispatch(link)).getNextStartedActivity();
        assertTrue(events().isEmpty());
        // The home built from that intent follows the link during setup, and it is destroyed
        // before a second home is built.
        Robolectric.buildActivity(HomeActivity.class, next).setup().destroy();
        List<String> followed = Arrays.asList("closeOpenModals", "ToggleSideMenuDrawer close",
                "ShowChatMenu {chatRoomName=general}");
        assertEquals(followed, events());
        // A fresh home without the link intent must not replay it, so the event list stays the
        // same.
        home(null);
        assertEquals(followed, events());
    }

    @Test
    public void dispatcherIgnoresLinksDuringMatchOrBeforeTutorial() {
        TestSupport.startMatch(new Tournament("t-1", "Cup", false, false));
        // While a match runs, the dispatcher starts no activity.
        assertNull(shadowOf(dispatch(view(STORE))).getNextStartedActivity());

        home(null);
        // Neither case emits an event: a Unity game id with the tutorial seen, or no id with the
        // tutorial not seen.
        LanravoPreferences.setUnityGameId("99");
        tutorial(true);
        dispatch(view(STORE));
        LanravoPreferences.setUnityGameId(null);
        tutorial(false);
        dispatch(view(STORE));
        assertTrue(events().isEmpty());
    }

    @Test
    public void pendingHostIsMappedAfterSignInBehindProgressModal() {
        // Here the link arrives as an extra, not as intent data.
        Intent extra = new Intent().putExtra(DeepLinkDispatcherActivity.EXTRA_DEEP_LINK, "lanravo://showTrophies");
        dispatch(extra);
        // Before the tutorial is seen, nothing is stored. After it is seen, only the host,
        // showTrophies, is kept as pending.
        assertNull(DeepLinkHelper.pendingDeepLinkHost);
        tutorial(true);
        dispatch(extra);
        assertEquals("showTrophies", DeepLinkHelper.pendingDeepLinkHost);

        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // The home is built from the intent this sign-in call starts.
        LoginUtil.launchHomeAfterSignInNoFtue(game, true, false, true);
        HomeActivity home = home(shadowOf(game).getNextStartedActivity());
        // The home first shows a progress modal and holds the pending link back, with no events
        // yet.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(MODAL));
        assertTrue(events().isEmpty());

        // After 3 seconds of main-looper time, the modal is gone and the pending host maps to the
        // Trophies destination.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(home.getSupportFragmentManager().findFragmentByTag(MODAL));
        assertEquals(Arrays.asList("popToHome", "GotoDestination {destination=Trophies}"), events());
    }

    @Test
    public void tournamentPromoAndChatRoomLinks() {
        tutorial(true);
        home(null);
        // URL-encoded text is decoded (%20 becomes a space, %26 becomes &), and both the
        // tournament/? and tournament? forms are parsed.
        assertEquals(Arrays.asList("HighlightTournamentFromDeepLink {id=17, text=Win big & more}"),
                follow("lanravo://home?link=tournament/?templateId=17&text=Win%20big%20%26%20more"));
        assertEquals(Arrays.asList("HighlightTournamentFromDeepLink {id=4, text=Hi}"),
                follow("lanravo://home?link=tournament?templateId=4&text=Hi"));
        assertEquals(Arrays.asList("applyPromoCode SPRING5"), follow("lanravo://home?link=applyPromoCode/?code=SPRING5"));
        assertEquals(Arrays.asList("ShowChatMenu {chatRoomName=general}"), follow("lanravo://home?link=chat/?roomName=general"));
    }

    @Test
    public void webLinkNames() {
        tutorial(true);
        home(null);
        // Each row gives a link name, then the events expected after the two opening events. An
        // unknown name only pops to home.
        String[][] cases = {
                {"showTrophies", "popToHome", "GotoDestination {destination=Trophies}"},
                {"showInviteFriend", "popToHome", "GotoDestination {destination=Friends}"},
                {"showLeaderboards", "PopMainNavigatorToRoot", "SwitchToTab LEAGUES"},
                {"showChat", "ShowChatMenu {}"},
                {"showChatFriends", "ShowChatFriends {}"},
                {"matchSelect", "popToHome", "GotoDestination {destination=Play}"},
                {"showStore", "popToHome", "GotoDestination {destination=Store}"},
                {"nowhere", "popToHome"},
        };
        for (String[] c : cases) {
            // The link name serves as the assertion message, so a failure names the row.
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), follow("lanravo://home?link=" + c[0]));
        }
    }
}
