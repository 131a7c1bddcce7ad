package com.lanravo.util;

import com.lanravo.model.Match;

/**
 * One LanravoRandom per match, seeded from the match id so that every player of the match draws
 * the same sequence. A different match gets a new generator.
 */
public class LanravoRandomUtils {
    private static LanravoRandomUtils sInstance;

    private final String mMatchId;
    private final LanravoRandom mRandom;

    private LanravoRandomUtils(Match match) {
        mMatchId = match.getId();
        mRandom = new LanravoRandom(mMatchId.hashCode());
    }

    public static synchronized LanravoRandomUtils getInstance(Match match) {
        if (sInstance == null || !sInstance.mMatchId.equals(match.getId())) {
            sInstance = new LanravoRandomUtils(match);
        }
        return sInstance;
    }

    public LanravoRandom getRandom() {
        return mRandom;
    }
}
