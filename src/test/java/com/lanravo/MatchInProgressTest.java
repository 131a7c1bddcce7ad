/*
 * Robolectric tests of what a game can read about the match in progress through Lanravo: its
 * rules, its players, the current player and the shared random generator. Matches are placed
 * either by TestSupport.startMatch or directly with LanravoContext.setCurrentMatch, and the user
 * signed in through TestSupport.signIn decides which player counts as current. The last test
 * resets LanravoRandomUtils to show that the random sequence depends only on the match id.
 */
package com.lanravo;

import static org.junit.Assert.*;

import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.model.Match;
import com.lanravo.model.MatchInfo;
import com.lanravo.model.Tournament;
import com.lanravo.util.LanravoRandom;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MatchInProgressTest {
    private ExampleGameActivity game;
    private final Tournament cup = new Tournament("t-1", "Cup", false, true);

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @Test
    public void gameReadsItsMatch() {
        TestSupport.signIn("user-1", "alice");
        TestSupport.startMatch(cup);

        assertTrue(Lanravo.isMatchInProgress());
        // Copying into a TreeMap sorts the rules, so the string does not depend on map order.
        assertEquals("{rounds=3, time=60}", new TreeMap<>(Lanravo.getMatchRules()).toString());
        MatchInfo info = Lanravo.getMatchInfo(game);
        assertEquals("match-1", info.getId());
        assertEquals("Cup", info.getTournamentName());
        assertTrue(info.isCash());
        assertEquals("7", info.getPlayers().get(0).getPlayerMatchId());
        // Player 7 comes first but is not current; only the entry for the signed-in alice is.
        assertFalse(info.getPlayers().get(0).isCurrentPlayer());
        assertEquals("alice", info.getPlayers().get(1).getUserName());
        assertTrue(info.getPlayers().get(1).isCurrentPlayer());
        assertEquals("12", Lanravo.player(game).getId());
        LanravoPlayer me = Lanravo.getPlayerDetails(game);
        assertEquals("user-1", me.getUserId());
        assertTrue(me.isCurrentPlayer());
        assertEquals("alice", Lanravo.currentUserDisplayName(game));
        // getRandom hands back the same generator while the match stays the same.
        assertSame(Lanravo.getRandom(), Lanravo.getRandom());
    }

    @Test
    public void laterRuleOfTheSameNameWins() {
        // With two rules named rounds, the later value 5 replaces 3.
        LanravoContext.setCurrentMatch(new Match("m", "t-1", Collections.emptyList(), Arrays.asList(
                new Tournament.Rule("rounds", "3"), new Tournament.Rule("rounds", "5"))), cup);
        assertEquals(Collections.singletonMap("rounds", "5"), Lanravo.getMatchRules());
    }

    @Test
    public void noMatchOrNoUser() {
        TestSupport.signIn("user-1", "alice");
        assertFalse(Lanravo.isMatchInProgress());
        assertNull(Lanravo.player(game));
        MatchInfo info = Lanravo.getMatchInfo(game);
        // Without a match, getMatchInfo still returns an object, with a null id and no players.
        assertNull(info.getId());
        assertTrue(info.getPlayers().isEmpty());

        TestSupport.startMatch(cup);
        // Clearing the user while the match continues leaves no current player: player returns
        // null and the display name is empty.
        LanravoUserPreferences.instance(game).setUser(null);
        assertNull(Lanravo.player(game));
        assertEquals("", Lanravo.currentUserDisplayName(game));
        LanravoPlayer nobody = Lanravo.getPlayerDetails(game);
        assertNull(nobody.getUserName());
        assertFalse(nobody.isCurrentPlayer());
    }

    @Test
    public void everyPlayerOfAMatchDrawsTheSameSequence() throws Exception {
        TestSupport.startMatch(cup);
        int[] mine = draw(Lanravo.getRandom());
        // Dropping the cached instance forces a new generator for the same match id, as another
        // device would build.
        TestSupport.setStatic("com.lanravo.util.LanravoRandomUtils", "sInstance", null);
        TestSupport.startMatch(cup);
        assertEquals(Arrays.toString(mine), Arrays.toString(draw(Lanravo.getRandom())));

        LanravoContext.setCurrentMatch(new Match("match-2", "t-1", Collections.emptyList(),
                Collections.emptyList()), cup);
        // A different match id gives a different seed, so the five draws differ here.
        assertNotEquals(Arrays.toString(mine), Arrays.toString(draw(Lanravo.getRandom())));
    }

    private static int[] draw(LanravoRandom random) {
        int[] values = new int[5];
        for (int i = 0; i < values.length; i++) {
            // Each draw is between 0 and 999.
            values[i] = random.nextInt(1000);
        }
        return values;
    }
}
