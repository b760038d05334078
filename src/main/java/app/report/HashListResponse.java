package app.report;

import java.util.List;

import g6.b_2;

/**
 * ハッシュリストレスポンス
 */
public class HashListResponse {
    @b_2("hashes")
    private List<String> hashes;

    /**
     * ハッシュリストを取得
     */
    public List<String> getHashes() {
        // Returns null if no hashes value was ever assigned.
        return hashes;
    }
}
