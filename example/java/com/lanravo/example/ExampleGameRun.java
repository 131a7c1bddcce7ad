/*
 * Runs the example game end to end under Robolectric. It starts a LanravoServerStub with one
 * account, sets the game id metadata and the stored server URL, and then drives the screens: the
 * game, Play, the welcome screen, the sign-in form, and the screen reached after sign-in. next
 * takes each started Intent and builds the activity it names. print walks the view tree through
 * collectTexts and logs the visible texts. idle drains the main looper between steps so that
 * posted work and callbacks run. The finally block stops the server even when a step throws.
 */
package com.lanravo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.server.LanravoServerStub;
import com.lanravo.util.LanravoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example game the way a device would, under Robolectric: the game's Play button starts
 * Lanravo, the player signs in on the welcome screen against the server stand-in on this machine,
 * and the home screen opens. Each screen that opens is printed with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        LanravoServerStub server = new LanravoServerStub(0).start();
        server.addAccount("player1", "secret", "1001");
        try {
            Bundle metaData = new Bundle();
            metaData.putString("lanravo_game_id", "42");
            // The game id metadata is installed on Robolectric's package info before any activity
            // is built, so startup code sees it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData = metaData;
            // Stored before the first request so that ApiClient.getInstance uses this URL instead
            // of its sandbox or production default.
            LanravoPreferences.instance(RuntimeEnvironment.getApplication()).setServerUrl(server.getUrl());
            System.out.println("Server stand-in at " + server.getUrl());

            Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // Lets work posted during setup run before the views are read.
            idle();
            // The game's own view now lives in GameActivityDelegate's holder, not in the window.
            print(game, game.findViewById(ExampleGameActivity.PLAY_BUTTON_ID).getRootView());
            game.findViewById(ExampleGameActivity.PLAY_BUTTON_ID).performClick();
            // next expects the click to have started an activity and consumes that Intent.
            Activity welcome = next(game);

            welcome.findViewById(R.id.skz_welcome_sign_in_btn).performClick();
            idle();
            print(welcome, welcome.getWindow().getDecorView());
            ((EditText) welcome.findViewById(R.id.skz_sign_in_username)).setText("player1");
            ((EditText) welcome.findViewById(R.id.skz_sign_in_password)).setText("secret");
            welcome.findViewById(R.id.skz_sign_in_btn).performClick();
            // The sign-in answer comes back through a network callback, so this loop polls for up
            // to 10000 ms. Each round sleeps 20 ms and drains the looper, until the welcome screen
            // has started another activity. peek leaves that Intent queued for next to take.
            long end = System.currentTimeMillis() + 10000;
            while (shadowOf(welcome).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                idle();
            }
            // If the deadline passes with nothing started, next gets a null Intent and fails
            // inside classOf.
            next(welcome);
            System.out.println("Server received: " + server.getReceived());
        } finally {
            server.stop();
        }
    }

    /**
     * Takes the newest started Intent from the shadow, which removes it from the queue. It builds
     * and sets up the named activity with that same Intent so the extras reach it, idles, then
     * prints the screen.
     */
    private static Activity next(Activity from) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle();
        print(activity, activity.getWindow().getDecorView());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity, View root) {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
    }

    /**
     * Walks depth first. A view that isn't VISIBLE is skipped together with all its children. Any
     * TextView counts, including buttons and EditTexts. Empty text falls back to the hint, so an
     * empty username field prints its hint, and a null hint adds nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null) {
                texts.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
