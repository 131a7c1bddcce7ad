package com.lanravo.util;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.lanravo.Lanravo;
import com.lanravo.R;

import java.util.ArrayList;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * @return the game's integration faults: a missing game id and missing permissions
     */
    public static ArrayList<String> checkVariables(Activity activity) {
        ArrayList<String> errors = new ArrayList<>();
        String gameId = LanravoPreferences.instance(activity).getGameId();
        if (gameId == null || gameId.isEmpty()) {
            errors.add("Missing game id: add the lanravo_game_id meta-data");
        }
        errors.addAll(IntegrationVerification.verifyPermissions(activity));
        return errors;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * A session belongs to one server and one game: when either differs from the last launch's,
     * the stored grant and user are dropped so the player signs in again.
     *
     * @return whether the environment changed
     */
    public static boolean checkEnvironment(Activity activity) {
        LanravoPreferences preferences = LanravoPreferences.instance(activity);
        boolean changed = differs(preferences.getLastKnownServerUrl(), preferences.getServerUrl())
                || differs(preferences.getLastKnownGameId(), preferences.getGameId());
        if (changed) {
            ContraUtils.log(TAG, "w", "Server or game changed since the last launch: signing out");
            preferences.setGrant(null);
            LanravoUserPreferences.instance(activity).setUser(null);
        }
        return changed;
    }

    /**
     * @return whether the SDK version differs from the last launch's
     */
    public static boolean checkAppCodeVersion(Activity activity) {
        String lastKnown = LanravoPreferences.instance(activity).getLastKnownVersionCode();
        boolean changed = differs(lastKnown, Lanravo.SDKVersionShort());
        if (changed) {
            ContraUtils.log(TAG, "i", "Lanravo SDK updated from " + lastKnown + " to " + Lanravo.SDKVersionShort());
        }
        return changed;
    }

    /**
     * Nothing known from an earlier launch is no change.
     */
    private static boolean differs(String lastKnown, String current) {
        return lastKnown != null && !lastKnown.equals(current);
    }

    public static void warnIfSandbox(Activity activity) {
        if (LanravoPreferences.instance(activity).isSandboxEnvironment()) {
            Toast.makeText(activity, R.string.skz_sandbox_warning, Toast.LENGTH_SHORT).show();
        }
    }
}
