/*
 * Robolectric tests that drive heartbeats end to end against LanravoServerStub. Each test signs in
 * through LoginUtil so the server's heartbeat_status and heartbeat_seconds settings reach
 * LanravoPreferences, then starts a match, reports scores through
 * Lanravo.updatePlayersCurrentScore and inspects the requests the stub received. Sending is
 * asynchronous, so the assertions first wait with TestSupport.waitFor.
 */
package com.lanravo;

import static org.junit.Assert.*;

import com.lanravo.example.ExampleGameActivity;
import com.lanravo.model.Tournament;
import com.lanravo.server.LanravoServerStub;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private LanravoServerStub server;
    private ExampleGameActivity game;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer();
        server.addAccount("alice", "pw", "user-1");
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void heartbeatReachesTheServer() throws Exception {
        signIn("ON", "30");
        TestSupport.startMatch(new Tournament("t-1", "Cup", false, false));
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal("7.50"));

        TestSupport.waitFor(() -> heartbeats().size() == 1);
        LanravoServerStub.Received sent = heartbeats().get(0);
        // The path is built from the signed-in user id, match-1 and player match id 12.
        assertEquals("/users/user-1/matches/match-1/players/12/heartbeats", sent.path);
        assertEquals("Bearer " + LanravoPreferences.instance().getGrant(), sent.authorization);
        // The BigDecimal keeps its scale, so 7.50 is sent with both decimals.
        assertTrue(sent.body, sent.body.contains("\"score\":7.50"));
        // reported_at must have the millisecond UTC form that DateUtils produces.
        assertTrue(sent.body, sent.body.matches(
                ".*\"reported_at\":\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z\".*"));
    }

    @Test
    public void secondCallWithinTheIntervalSendsNothing() throws Exception {
        signIn("ON", "1");
        TestSupport.startMatch(new Tournament("t-1", "Cup", false, false));
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal("1"));
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal("2"));
        // With a one-second interval, scores 1 and 2 fall in the same window and only 1 is sent.
        // Sleeping past the interval lets 3 through, which makes two heartbeats.
        Thread.sleep(1050);
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal("3"));

        TestSupport.waitFor(() -> heartbeats().size() >= 2 && bodies().contains("\"score\":3"));
        assertEquals(2, heartbeats().size());
        assertTrue(bodies().contains("\"score\":1"));
    }

    @Test
    public void offOrCashInANonCashTournamentSendsNothing() throws Exception {
        signIn("OFF", "30");
        TestSupport.startMatch(new Tournament("t-1", "Free", false, false));
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal("1"));

        // CASH status with a tournament whose last constructor argument is false sends nothing.
        // The third match, with that flag set to true, sends the only heartbeat.
        nextMatch("CASH", new Tournament("t-1", "Free", false, false));
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal("2"));

        nextMatch("CASH", new Tournament("t-2", "Cash", false, true));
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal("3"));

        TestSupport.waitFor(() -> heartbeats().size() >= 1);
        // Waiting after the first heartbeat gives any extra request time to arrive before the
        // count.
        Thread.sleep(200);
        assertEquals(1, heartbeats().size());
        assertTrue(bodies().contains("\"score\":3"));
    }

    private void signIn(String status, String seconds) throws Exception {
        // The stub returns these settings with the session, and LoginUtil stores them under their
        // GameSetting keys.
        server.setSetting("heartbeat_status", status);
        server.setSetting("heartbeat_seconds", seconds);
        final AtomicBoolean done = new AtomicBoolean();
        LoginUtil.getInstance(game).login("alice", "pw", () -> done.set(true), null, false);
        TestSupport.waitFor(done::get);
    }

    private void nextMatch(String status, Tournament tournament) throws Exception {
        Lanravo.abortMatch(game);
        // Overrides the stored heartbeat_status directly, without signing in again.
        LanravoPreferences.instance().setSettings(Collections.singletonMap("heartbeat_status", status));
        TestSupport.startMatch(tournament);
    }

    private List<LanravoServerStub.Received> heartbeats() {
        // Only requests whose path ends in /heartbeats count.
        return server.getReceived().stream().filter(r -> r.path.endsWith("/heartbeats")).collect(Collectors.toList());
    }

    private String bodies() {
        // Score fragments are searched for in the string form of the list.
        return heartbeats().toString();
    }
}
