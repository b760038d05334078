package app.report;

import g6.b_2;

/**
 * ハッシュ値のスキャンに失敗した場合のレポート
 */
public class HashFailureReport {
    @b_2("hash")
    private final String hash;
    @b_2("reason")
    private final String reason;

    public HashFailureReport(String hash, String reason) {
        this.hash = hash;
        // The reason is capped at 512 characters, and a null reason throws here.
        this.reason = reason.length() > 512 ? reason.substring(0, 512) : reason;
    }
}
