/*
 * Stand-in for the ad service the SDK shows ads through, which is not rebuilt here: it holds no
 * ads, so there is nothing to release.
 */
package com.lanravo.mopub.mobileads;

public class AdProviderMoPub {

    public static void onDestroy() {
    }
}
