/*
 * Compares the permissions the game's package requests against a fixed list of required ones and
 * reports each one that is absent. verifyPermissions reads the requested list from PackageManager;
 * if that lookup fails, or the manifest requests nothing, every required permission counts as
 * missing.
 */
package com.lanravo.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Checks that the game's manifest asks for the permissions the SDK uses.
 */
public class IntegrationVerification {
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.GET_ACCOUNTS
    };

    /**
     * @return one message for each missing permission, each also logged
     */
    public static ArrayList<String> verifyPermissions(Activity activity) {
        ArrayList<String> missing = new ArrayList<>();
        String[] requested = null;
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions, and the loop
            // below treats that the same as a failed lookup.
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            ContraUtils.log("IntegrationVerification", "e", e, "Could not read the package's permissions");
        }
        // With all three permissions present the returned list is empty, so callers can test
        // isEmpty.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (requested == null || !Arrays.asList(requested).contains(permission)) {
                String message = "Missing permission " + permission;
                ContraUtils.log("IntegrationVerification", "w", message);
                missing.add(message);
            }
        }
        return missing;
    }
}
