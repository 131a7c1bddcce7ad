/*
 * Drives the example game activity under Robolectric and checks how GameActivityDelegate
 * rearranges its views. The game's GLSurfaceView is wrapped under the activity's content view,
 * recording turns on and off with local broadcasts, one LG model keeps the view directly in the
 * layout, and a sync match adds a stats overlay. play() builds the activity and returns its play
 * button, and content() finds the content root from any view. Private delegate state is read by
 * reflection through TestSupport and ReflectionHelpers.
 */
package com.lanravo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.model.Tournament;
import com.lanravo.sync.YojimboClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameActivityDelegateTest {
    /**
     * Prefix of both broadcast actions used below; the suffix names the action.
     */
    private static final String RECORDING = "com.lanravo.replay.recording.";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static View play() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        TestSupport.idle();
        View play = game.findViewById(ExampleGameActivity.PLAY_BUTTON_ID);
        // The delegate looks views up in the same tree as the activity, so both lookups must
        // return the same button.
        assertSame(play, GameActivityDelegate.getInstance(game).findViewById(ExampleGameActivity.PLAY_BUTTON_ID));
        return play;
    }

    private static ViewGroup content(View view) {
        return (ViewGroup) ((Activity) view.getContext()).findViewById(android.R.id.content);
    }

    private static void waitForRecording(boolean recording) throws Exception {
        Object delegate = TestSupport.getStatic(GameActivityDelegate.class.getName(), "sInstance");
        // Polls the singleton's private mIsRecording until it matches, so the check does not
        // depend on exactly when the broadcast is handled.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(delegate, "mIsRecording").equals(recording));
    }

    @Test
    public void gameViewMovesIntoDelegateAndRecordingFollowsBroadcasts() throws Exception {
        View play = play();
        // Expected tree: content view, then a wrapper group at index 0, then the GLSurfaceView at
        // index 0 of that group.
        assertTrue(((ViewGroup) content(play).getChildAt(0)).getChildAt(0) instanceof GLSurfaceView);

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(play.getContext());
        // A new surface (on texture 1) with a 720x1280 size must switch recording on, and the stop
        // action must switch it off.
        broadcasts.sendBroadcast(new Intent(RECORDING + "new_recording_surface")
                .putExtra("surface", new Surface(new SurfaceTexture(1)))
                .putExtra("surface_size", new Point(720, 1280)));
        waitForRecording(true);
        broadcasts.sendBroadcast(new Intent(RECORDING + "stop_recording_service"));
        waitForRecording(false);
    }

    @Test
    public void lgH9SetsGameViewDirectly() {
        // Overwriting Build's static fields makes the device look like an LGE LG-H930. On that
        // model the button's grandparent is the content view itself, with no wrapper in between.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "LGE");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "LG-H930");
        View play = play();
        assertSame(content(play), play.getParent().getParent());
    }

    @Test
    public void syncMatchShowsOverlayWithAverages() {
        // The setting value "1" turns on the sync stats overlay for the match started next.
        LanravoPreferences.instance().setSettings(Collections.singletonMap("sync_analytics_status", "1"));
        TestSupport.startMatch(new Tournament("t-1", "Sync", true, false));
        // The stub hands out one shared Stats object, so setting its fields here feeds the
        // overlay's first sample.
        YojimboClient.Stats stats = YojimboClient.getInstance().getStats();
        stats.lastTickRate = 10;
        stats.lastRoundTrip = 40;
        ViewGroup holder = (ViewGroup) play().getParent().getParent();
        // The overlay is the holder's child at index 1 and holds 7 views.
        assertEquals(7, ((ViewGroup) holder.getChildAt(1)).getChildCount());

        stats.lastTickRate = 20;
        stats.lastRoundTrip = 0;
        // One second of main-looper time lets the overlay take a second sample. Tick rate averages
        // (10+20)/2 = 15.0 with the latest value 20 in parentheses. The round trip stays 40.0
        // (40), so the expected text leaves the zero sample out.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Tick Rate: 15.0ms (20ms)", ((TextView) holder.findViewById(R.id.tvTickRate)).getText().toString());
        assertEquals("RoundTrip: 40.0ms (40ms)", ((TextView) holder.findViewById(R.id.tvRoundTrip)).getText().toString());
    }
}
