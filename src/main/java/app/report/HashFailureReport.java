/*
 * Gson model of a hash with the reason its scan failed.
 */
package app.report;

import com.google.gson.annotations.SerializedName;

/**
 * ハッシュ値のスキャンに失敗した場合のレポート
 */
public class HashFailureReport {
    @SerializedName("hash")
    private final String hash;
    @SerializedName("reason")
    private final String reason;

    public HashFailureReport(String hash, String reason) {
        this.hash = hash;
        // Reasons over 512 characters keep their first 512, e.g. 600 becomes 512; a null reason
        // throws NullPointerException.
        this.reason = reason.length() > 512 ? reason.substring(0, 512) : reason;
    }
}
