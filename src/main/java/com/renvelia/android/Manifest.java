/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.renvelia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renvelia.android.permission.C2D_MESSAGE";
    }
}
