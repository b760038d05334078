package app.report;

import g6.b_2;

/**
 * Carries a single hash under the key hash; it cannot change after construction.
 */
public class HashRequest {
    @b_2("hash")
    private final String hash;

    public HashRequest(String hash) {
        this.hash = hash;
    }
}
