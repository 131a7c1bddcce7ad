/*
 * Holds this package's cloud-to-device message permission name as a constant.
 */
package com.telvonor.skillzgame;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telvonor.skillzgame.permission.C2D_MESSAGE";
    }
}
