// Stand-in for firebase-jobdispatcher (not served by any registry). Jobs live in memory only.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
