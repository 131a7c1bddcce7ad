/*
 * Checks that Lanravo.setUnityGameId and setUnityGameEnvironment override the game id and
 * environment LanravoPreferences starts from, with manifest metadata lanravo_game_id set to 42.
 */
package com.lanravo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanravo.Lanravo;
import com.lanravo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityGameTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.setMetadata("lanravo_game_id", "42");
    }

    @Test
    public void unityIdAndEnvironmentOverrideTheManifest() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LanravoPreferences prefs = LanravoPreferences.instance();
        // With no Unity call yet, the game is not Unity and the environment is sandbox.
        assertFalse(prefs.isUnity());
        assertTrue(prefs.isSandboxEnvironment());

        Lanravo.setUnityGameId(game, "77");
        // "Production" turns sandbox off, and the lowercase "sandbox" below turns it back on.
        Lanravo.setUnityGameEnvironment(game, "Production");
        assertTrue(prefs.isUnity());
        assertEquals("77", prefs.getGameId());
        assertFalse(prefs.isSandboxEnvironment());

        Lanravo.setUnityGameEnvironment(game, "sandbox");
        assertTrue(prefs.isSandboxEnvironment());
    }
}
