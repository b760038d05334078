/*
 * Gson model used in two shapes: one built from detected and non-stored hash lists, the other from
 * a capped list of hashes; each constructor leaves the other shape's fields null.
 */
package app.report;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * ハッシュスキャン結果
 */
public class HashScanResult {
    @SerializedName("hashes")
    private List<String> hashes;

    @SerializedName("detected")
    private List<String> detected;
    /**
     * 保存されていないハッシュ値のリスト
     */
    @SerializedName("non_stored")
    private List<String> nonStored;

    public HashScanResult(List<String> detectedHashes, List<String> nonStoredHashes) {
        this.detected = detectedHashes;
        this.nonStored = nonStoredHashes;
    }

    public HashScanResult(List<String> hashes) {
        // Lists over 2000 entries keep the first 2000, e.g. 2500 gives 2000; subList is a view
        // backed by the caller's list, not a copy. A null list throws.
        this.hashes = hashes.size() > 2000 ? hashes.subList(0, 2000) : hashes;
    }

    /**
     * 検知されたハッシュ値のリストを取得
     */
    public List<String> getDetected() {
        return this.detected;
    }

    /**
     * 保存されていないハッシュ値のリストを取得
     */
    public List<String> getNonStored() {
        return this.nonStored;
    }
}
