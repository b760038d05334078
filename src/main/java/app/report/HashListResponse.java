/*
 * Gson model whose getHashes returns the hashes list as stored, or null when absent.
 */
package app.report;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * ハッシュリストレスポンス
 */
public class HashListResponse {
    @SerializedName("hashes")
    private List<String> hashes;

    /**
     * ハッシュリストを取得
     */
    public List<String> getHashes() {
        return hashes;
    }
}
