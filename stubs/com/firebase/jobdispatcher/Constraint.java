// Stand-in for firebase-jobdispatcher (not served by any registry): the constraint flags the SDK uses.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 1 << 1;
    public static final int DEVICE_CHARGING = 1 << 2;

    private Constraint() {
    }
}
