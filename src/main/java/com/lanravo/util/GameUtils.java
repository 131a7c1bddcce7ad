package com.lanravo.util;

import android.app.Activity;
import android.os.Handler;

import com.lanravo.Lanravo;

public class GameUtils {

    /**
     * Closes the SDK's screen and hands control back to the game.
     */
    public static void exitLanravo(Activity activity) {
        Lanravo.mIsLanravoActivityInForeground = false;
        activity.finish();
    }

    public static void exitLanravoWithDelay(final Activity activity, int delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitLanravo(activity);
            }
        }, delayMillis);
    }

    /**
     * Called once the game's view is in place.
     */
    public static void gameIsReady() {
        ContraUtils.log("GameUtils", "d", "Game is ready");
    }
}
