package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.ExampleGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.setMetadata("lanravo_game_id", "42");
    }

    @Test
    public void firstLaunchWithNetworkOpensWelcome() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.findViewById(ExampleGameActivity.PLAY_BUTTON_ID).performClick();
        TestSupport.idle();

        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS));
    }
}
