/*
 * Tests that drive a match from the example game through the SDK's static reporting calls and
 * check the result against a local server stub. setUp clears SDK state, forces the sync client's
 * connected flag on, starts the stub, signs in alice and then builds the game activity. Each test
 * starts a match with TestSupport.startMatch, reports or aborts, and then either follows the
 * started home activity through openHome or inspects the started activity directly. awaitRequest
 * polls the stub for a request path and then checks the shared end state: the bearer header equals
 * the stored grant, no match is in progress and no pending match is stored.
 */
package com.lanravo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.NoNetworkActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.model.Tournament;
import com.lanravo.server.LanravoServerStub;
import com.lanravo.sync.YojimboClient;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.ReplayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MatchReportTest {
    private LanravoServerStub server;
    private ExampleGameActivity game;
    /**
     * Tournament used by most tests; its third argument is false here and true in the sync-match
     * test, the only case where reporting waits for the client.
     */
    private final Tournament cup = new Tournament("t-1", "Cup", false, true);

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Sets the shared client's private connected flag through reflection, so isConnected is
        // true from the start; the sync test expects it to stay true until onMatchCompleted.
        ReflectionHelpers.setField(YojimboClient.getInstance(), "mConnected", true);
        server = TestSupport.startServer();
        server.addAccount("alice", "pw", "user-1");
        final AtomicBoolean done = new AtomicBoolean();
        // The success callback flips done, and waitFor keeps pumping the main looper until it
        // does, because the stub answers on another thread.
        LoginUtil.getInstance(TestSupport.context()).login("alice", "pw", () -> done.set(true), null, false);
        TestSupport.waitFor(done::get);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reportedScoreReachesTheServer() throws Exception {
        final AtomicBoolean stopped = new AtomicBoolean();
        // Registered before the match starts so a STOP_RECORDING broadcast sent during reportScore
        // or the home launch is caught; the receiver only records that one arrived.
        LocalBroadcastManager.getInstance(game).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopped.set(true);
            }
        }, new IntentFilter(ReplayUtil.STOP_RECORDING));
        TestSupport.startMatch(cup);
        // The score request is awaited only after openHome, which first asserts that reporting
        // started the home activity.
        Lanravo.reportScore(game, new BigDecimal("12.50"));
        openHome();

        // Player 12 is user-1's seat in the match that startMatch builds, and match-1 is its id.
        LanravoServerStub.Received sent = awaitRequest("/matches/match-1/players/12/score");
        // BigDecimal keeps the scale of "12.50", so the JSON must carry the trailing zero; the
        // body doubles as the failure message.
        assertTrue(sent.body, sent.body.contains("\"score\":12.50"));
        assertTrue(stopped.get());
    }

    @Test
    public void abortReachesTheServer() throws Exception {
        TestSupport.startMatch(cup);
        Lanravo.abortMatch(game);
        openHome();

        awaitRequest("/matches/match-1/players/12/abort");
    }

    @Test
    public void offlineReportGoesThroughOnceTheNetworkIsBack() {
        // With the active network disconnected, reportScore is expected to open NoNetworkActivity
        // and leave the match in progress.
        network(NetworkInfo.State.DISCONNECTED);
        TestSupport.startMatch(cup);
        Lanravo.reportScore(game, new BigDecimal("12.50"));
        TestSupport.idle();
        Intent offline = shadowOf(game).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), offline.getComponent().getClassName());
        assertTrue(Lanravo.isMatchInProgress());

        network(NetworkInfo.State.CONNECTED);
        // Sets up NoNetworkActivity from the intent the SDK started, now with the network
        // connected; it is then expected to start home carrying the score as the string extra
        // "12.50".
        Robolectric.buildActivity(NoNetworkActivity.class, offline).setup();
        TestSupport.idle();
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("12.50", home.getStringExtra("score"));
    }

    @Test
    public void syncMatchReportsOnceTheClientCompletesIt() throws Exception {
        // With the third tournament flag true, reportScore starts no activity and the client stays
        // connected until onMatchCompleted is called.
        TestSupport.startMatch(new Tournament("t-2", "Live", true, true));
        Lanravo.reportScore(game, new BigDecimal("3"));
        TestSupport.idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(YojimboClient.getInstance().isConnected());

        // Completing the match on the client is what leads to the home launch and the score
        // request, after which the client must report disconnected.
        YojimboClient.getInstance().onMatchCompleted();
        openHome();
        awaitRequest("/matches/match-1/players/12/score");
        assertFalse(YojimboClient.getInstance().isConnected());
    }

    @Test
    public void matchLeftPendingIsAbortedOnNextLaunch() throws Exception {
        TestSupport.startMatch(cup);
        // Only the in-memory current match is cleared; the next Play click is expected to find the
        // leftover pending match and send an abort for it.
        LanravoContext.clearCurrentMatch();
        game.findViewById(ExampleGameActivity.PLAY_BUTTON_ID).performClick();

        awaitRequest("/matches/match-1/players/12/abort");
    }

    private void network(NetworkInfo.State state) {
        // Gives the context's ConnectivityManager an available wifi network whose connection state
        // is the given one, with no detailed state.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private void openHome() {
        TestSupport.idle();
        // Takes the next activity the game started, asserts it is home, and sets up a home
        // activity from that intent so its launch handling runs.
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    private LanravoServerStub.Received awaitRequest(final String path) throws Exception {
        // Fails after TestSupport's ten-second limit; find runs again afterwards because the
        // lambda's result is not kept.
        TestSupport.waitFor(() -> find(path) != null);
        LanravoServerStub.Received sent = find(path);
        assertEquals("Bearer " + LanravoPreferences.instance().getGrant(), sent.authorization);
        assertFalse(Lanravo.isMatchInProgress());
        assertNull(LanravoPreferences.instance().getPendingMatch());
        return sent;
    }

    private LanravoServerStub.Received find(String path) {
        // The first recorded request with exactly this path, or null; later requests to the same
        // path are ignored.
        return server.getReceived().stream().filter(r -> r.path.equals(path)).findFirst().orElse(null);
    }
}
