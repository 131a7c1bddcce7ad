package com.lanravo.util;

import java.util.Random;

/**
 * The random number generator of a match: the same seed gives every player the same sequence.
 */
public class LanravoRandom extends Random {
    LanravoRandom(long seed) {
        super(seed);
    }
}
