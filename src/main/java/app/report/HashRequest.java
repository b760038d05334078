/*
 * Gson request body carrying one hash string under the key hash.
 */
package app.report;

import com.google.gson.annotations.SerializedName;

public class HashRequest {
    @SerializedName("hash")
    private final String hash;

    public HashRequest(String hash) {
        this.hash = hash;
    }
}
